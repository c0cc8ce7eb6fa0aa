package hot.com.hotskin.database;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static Bitmap pic(int color) {
		Bitmap b = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	private static int pixel(Product p) {
		Bitmap b = BitmapFactory.decodeFile(p.getBitmapUri());
		assertEquals(4, b.getWidth());
		return b.getPixel(1, 1);
	}

	private ContentValues values(ProductSQLlite db, String name, Bitmap photo) {
		ContentValues v = new ContentValues();
		v.put("_id", -7);
		v.put("name", name);
		v.put("type", "t");
		v.put("price", "9");
		v.put("effect", "e");
		v.put("photo", db.bmpToByteArray(photo));
		return v;
	}

	@Test
	public void productPhotoRoundTripSearchAndDelete() {
		ProductSQLlite db = new ProductSQLlite(ctx, "product.db", null, 1);
		db.insert(values(db, "Rose cream", pic(Color.RED)));
		Product p = db.queryProductById(-7);
		assertEquals("Rose cream", p.getName());
		assertEquals(Color.RED, pixel(p));
		assertEquals(p.getBitmapUri(), db.queryAllProduct().get(0).getBitmapUri());

		// no new photo keeps the stored one, and its file is made again from it when gone
		db.updateProduct(values(db, "Rose gel", null), "-7");
		new File(p.getBitmapUri()).delete();
		p = db.queryProduct("se g").get(0);
		assertEquals("Rose gel", p.getName());
		assertEquals(Color.RED, pixel(p));
		assertTrue(db.queryProduct("lotion").isEmpty());
		db.updateProduct(values(db, "Rose gel", pic(Color.BLUE)), "-7");
		assertEquals(Color.BLUE, pixel(db.queryAllProduct().get(0)));

		db.deleteProduct(-7);
		assertNull(db.queryProductById(-7));
		assertTrue(db.queryAllProduct().isEmpty());
		assertFalse(new File(p.getBitmapUri()).exists());
	}

	@Test
	public void personSearchUpdateDeleteAndMissing() {
		PersonSQLlite db = new PersonSQLlite(ctx, "person.db", null, 1);
		for (String name : new String[] { "Anna Li", "Bob" }) {
			Person p = new Person();
			p.set_id(name.length());
			p.setName(name);
			p.setSex("1");
			db.addPerson(p);
		}
		assertEquals("Anna Li", db.queryPerson("na L").get(0).getName());
		assertEquals(1, db.queryPerson("na L").size());
		assertTrue(db.queryPerson("Zoe").isEmpty());
		assertEquals(2, db.queryAllPerson().size());

		Person p = db.queryPersonById(3);
		p.setAge("30");
		db.updatePerson(p);
		assertEquals("30", db.queryPersonById(3).getAge());
		assertEquals("1", db.queryPersonById(3).getSex());

		db.deletePerson(3);
		assertNull(db.queryPersonById(3));
		assertEquals("Anna Li", db.queryAllPerson().get(0).getName());
	}
}
