package hot.com.hotskin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The care products, table product of product.db; columns are the ContentValues keys of the callers
 * (_id, name, type, price, effect, photo). The photo is stored as a BLOB; readers get it as a file,
 * <filesDir>/product_photo/<_id>.png, written when the photo is stored (or read while the file is
 * missing) and removed with the product.
 */
public class ProductSQLlite extends SQLiteOpenHelper {
	private static final String TABLE = "product";
	private final File photoDir;

	public ProductSQLlite(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		photoDir = new File(context.getFilesDir(), "product_photo");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE product (_id INTEGER NOT NULL UNIQUE, name TEXT, type TEXT, price TEXT, effect TEXT, photo BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** PNG bytes of the picture, or null for no picture. */
	public byte[] bmpToByteArray(Bitmap bmp) {
		if (bmp == null)
			return null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}

	public void insert(ContentValues values) {
		if (getWritableDatabase().insert(TABLE, null, values) != -1)
			writePhoto(values.getAsInteger("_id"), values.getAsByteArray("photo"));
	}

	/** Updates the product with this id; a null or absent photo keeps the stored one. */
	public void updateProduct(ContentValues values, String id) {
		byte[] photo = values.getAsByteArray("photo");
		values.remove("photo");
		if (photo != null)
			values.put("photo", photo);
		if (getWritableDatabase().update(TABLE, values, "_id = ?", new String[] { id }) > 0 && photo != null)
			writePhoto(Integer.parseInt(id), photo);
	}

	public void deleteProduct(int id) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
		photoFile(id).delete();
	}

	/** Products whose name contains the given text; empty list when none. */
	public List<Product> queryProduct(String name) {
		return query("name LIKE ?", new String[] { "%" + name + "%" });
	}

	public List<Product> queryAllProduct() {
		return query(null, null);
	}

	/** The product with this id, or null when there is none. */
	public Product queryProductById(int id) {
		List<Product> list = query("_id = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Product> query(String selection, String[] args) {
		List<Product> list = new ArrayList<Product>();
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "_id", "name", "type", "price", "effect" },
				selection, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				Product p = new Product();
				p.set_id(c.getInt(0));
				p.setName(c.getString(1));
				p.setType(c.getString(2));
				p.setPrice(c.getString(3));
				p.setEffect(c.getString(4));
				p.setBitmapUri(photoPath(p.get_id()));
				list.add(p);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Path of the product's photo file, written from the BLOB when missing; null when it has no photo. */
	private String photoPath(int id) {
		File file = photoFile(id);
		if (!file.exists()) {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "photo" }, "_id = ?",
					new String[] { String.valueOf(id) }, null, null, null);
			try {
				if (c.moveToFirst())
					writePhoto(id, c.getBlob(0));
			} finally {
				c.close();
			}
		}
		return file.exists() ? file.getPath() : null;
	}

	private File photoFile(int id) {
		return new File(photoDir, id + ".png");
	}

	private void writePhoto(int id, byte[] photo) {
		File file = photoFile(id);
		file.delete();
		if (photo == null)
			return;
		photoDir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(photo);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file.delete();
		}
	}
}
