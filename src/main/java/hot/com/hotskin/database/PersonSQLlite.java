/*
 * Maps Person objects to and from one SQLite table: writes turn a Person into ContentValues
 * through values, and every read goes through query, which walks a cursor into a list.
 */
package hot.com.hotskin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The members, table person of person.db. _id is chosen by the caller; lists come in the order the
 * members were added.
 */
public class PersonSQLlite extends SQLiteOpenHelper {
	private static final String TABLE = "person";

	public PersonSQLlite(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is UNIQUE but not a primary key, so SQLite keeps its own rowid beside it; inserting
		// a taken _id makes insert return -1 without throwing.
		db.execSQL("CREATE TABLE person (_id INTEGER NOT NULL UNIQUE, name TEXT, age TEXT, sex TEXT, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Members whose name contains the given text; empty list when none. */
	public List<Person> queryPerson(String name) {
		// The text is bound as an argument, not spliced into SQL; % and _ inside it still act as
		// LIKE wildcards, and an empty name gives "%%", matching every non-null name.
		return query("name LIKE ?", new String[] { "%" + name + "%" });
	}

	public List<Person> queryAllPerson() {
		return query(null, null);
	}

	/** The member with this id, or null when there is none. */
	public Person queryPersonById(int id) {
		// With _id UNIQUE the list holds at most one row.
		List<Person> list = query("_id = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public void addPerson(Person p) {
		getWritableDatabase().insert(TABLE, null, values(p));
	}

	public void updatePerson(Person p) {
		getWritableDatabase().update(TABLE, values(p), "_id = ?", new String[] { String.valueOf(p.get_id()) });
	}

	public void deletePerson(int id) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	private ContentValues values(Person p) {
		ContentValues values = new ContentValues();
		values.put("_id", p.get_id());
		values.put("name", p.getName());
		values.put("age", p.getAge());
		values.put("sex", p.getSex());
		values.put("phone", p.getPhone());
		return values;
	}

	private List<Person> query(String selection, String[] args) {
		List<Person> list = new ArrayList<Person>();
		// Ordering by the hidden rowid gives insertion order; updatePerson keeps a row's rowid.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "_id", "name", "age", "sex", "phone" },
				selection, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				Person p = new Person();
				// Column indexes follow the projection array above, so both must change together.
				p.set_id(c.getInt(0));
				p.setName(c.getString(1));
				p.setAge(c.getString(2));
				p.setSex(c.getString(3));
				p.setPhone(c.getString(4));
				list.add(p);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
