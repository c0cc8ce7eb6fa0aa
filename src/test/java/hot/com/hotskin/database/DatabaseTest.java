/*
 * Checks that ProductSQLlite keeps a product's stored photo when an update carries no new photo,
 * and that querying the product writes the photo file again after the file has been deleted.
 */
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

	/**
	 * A 4x3 bitmap of one colour, so the single pixel that pixel() reads at (1,1) carries that
	 * colour; pixel() first checks the width of 4 to confirm the file really holds this picture.
	 */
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
		// The fixed id -7 lets the query, the update and the delete all address the same row.
		v.put("_id", -7);
		v.put("name", name);
		v.put("type", "t");
		v.put("price", "9");
		v.put("effect", "e");
		v.put("photo", db.bmpToByteArray(photo));
		return v;
	}

	@Test
	public void photoKeptWithoutNewOneAndFileMadeAgainWhenGone() {
		ProductSQLlite db = new ProductSQLlite(ctx, "product.db", null, 1);
		db.insert(values(db, "Rose cream", pic(Color.RED)));
		Product p = db.queryProductById(-7);
		// The update passes bmpToByteArray(null) as its photo, yet the test still expects the red
		// picture afterwards.
		db.updateProduct(values(db, "Rose gel", null), "-7");
		// Deleting the file forces the next query to produce it again from the database.
		new File(p.getBitmapUri()).delete();
		p = db.queryProductById(-7);
		assertEquals("Rose gel", p.getName());
		assertEquals(Color.RED, pixel(p));
		db.deleteProduct(-7);
		assertNull(db.queryProductById(-7));
	}
}
