/*
 * Robolectric tests of the product list screen and its add and detail screens, driven through the
 * screen helpers statically imported from MemberActivityTest. Each test seeds or reads rows
 * through its own ProductSQLlite on product.db, then checks the list rows, the toasts and the
 * stored photo files. Picking a photo runs through a fake gallery: pick writes the bitmap as a PNG
 * to the cache folder and stores its path in the static picked. It then delivers the picker
 * result, and the fake media provider answers every query with that path. picked must therefore be
 * set before each result is delivered.
 */
package hot.com.hotskin.ui;

import static hot.com.hotskin.ui.MemberActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Product;
import hot.com.hotskin.database.ProductSQLlite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {
	/**
	 * The tests seed and read back through this handle on product.db, so photo() and seed only see
	 * the screens' work when the screens use that same database.
	 */
	private final ProductSQLlite db = new ProductSQLlite(RuntimeEnvironment.getApplication(), "product.db", null, 1);
	/**
	 * Static because the anonymous provider built in the static rows method reads it. Each pick
	 * sets it, and every query of a rows provider returns it, so only the latest pick is visible.
	 */
	private static String picked;

	/**
	 * Runs after every test, so other test classes get Robolectric's default spinner selection
	 * again.
	 */
	@After
	public void spinnerAsShadowed() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The gallery: any MediaStore image row holds the path of the picture last picked. */
	@Before
	public void gallery() {
		// Spinner.setSelection as on a device: the listener gets the row view after layout
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ShadowContentResolver.registerProviderInternal("media", rows(MediaStore.Images.Media.DATA));
	}

	/** A provider whose every query gives one row: the picture last picked, in the given column. */
	static ContentProvider rows(String column) {
		// query ignores the uri, projection, selection and sort, and always returns one row with
		// the single given column. That value is null until a pick has happened.
		return new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
				MatrixCursor row = new MatrixCursor(new String[] { column });
				row.addRow(new Object[] { picked });
				return row;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
	}

	/** A picture of one colour. */
	static Bitmap pic(int w, int h, int color) {
		// ARGB_8888 at w by h; eraseColor then fills every pixel. The tests check pixel (9, 9), so
		// stored photos must be at least 10 by 10.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Chooses a picture in the picker the screen opens. */
	private void pick(Activity a, Bitmap b) throws IOException {
		pick(a, b, Uri.parse("content://media/external/images/media/" + b.getWidth()));
	}

	/** Chooses the picture as the given uri; it is saved in the cache folder, named by its width. */
	private void pick(Activity a, Bitmap b, Uri uri) throws IOException {
		click(a, R.id.btn_choose);
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("image/*", ask.getType());
		// The file is named by width, e.g. 80.png, so a test can build a downloads uri for this
		// same path before or after the pick.
		File f = new File(a.getCacheDir(), b.getWidth() + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument has no effect and the colours read back
			// exactly.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Set before receiveResult, because the screen looks up the uri while it handles the
		// result.
		picked = f.getPath();
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** A picture in the downloads provider, by the id newer systems give it: "raw:" and its path. */
	static Uri download(String path) {
		// Registers a downloads documents provider in the shadow package manager with the
		// DocumentsContract.PROVIDER_INTERFACE filter. The returned uri then belongs to a known
		// provider that declares the documents interface.
		ProviderInfo info = new ProviderInfo();
		info.authority = "com.android.providers.downloads.documents";
		info.packageName = "com.android.providers.downloads";
		info.name = "Documents";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
				new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		// The document id is "raw:" followed by the file path, so the screen can take the path
		// straight from the id.
		return DocumentsContract.buildDocumentUri(info.authority, "raw:" + path);
	}

	/**
	 * Inserts a product with _id 5 and type Whitening. photo may be null, as in the first test;
	 * each test calls this at most once.
	 */
	private void seed(String name, Bitmap photo) {
		ContentValues v = new ContentValues();
		v.put("_id", 5);
		v.put("name", name);
		v.put("type", "Whitening");
		v.put("photo", db.bmpToByteArray(photo));
		db.insert(v);
	}

	/**
	 * setup runs create, start and resume, so the list is filled from the database before the test
	 * touches it.
	 */
	private ProductsActivity start() {
		return Robolectric.buildActivity(ProductsActivity.class).setup().get();
	}

	private Bitmap photo(int i) {
		// Products keep their photo as a file path, and getBitmapUri returns it. Index i follows
		// the order queryAllProduct returns, with the seeded product first.
		return BitmapFactory.decodeFile(db.queryAllProduct().get(i).getBitmapUri());
	}

	@Test
	public void addWithPickedPhotoSearchAndRestart() throws IOException {
		// The seeded product takes row 0, so the new one is expected at row 1.
		seed("Aloe gel", null);
		ProductsActivity p = start();
		click(p, R.id.btn_product_add);
		product_add_activity add = child(p, product_add_activity.class);
		// The order of checks matters: empty name first, then a missing picture. The screen must
		// stay open after both.
		click(add, R.id.insert_product_confirm);
		assertEquals("Name must not be empty", toast());
		type(add, R.id.insert_edit_product_name, "Rose cream");
		click(add, R.id.insert_product_confirm);
		assertEquals("Please choose a picture", toast());
		assertFalse(add.isFinishing());
		((Spinner) add.findViewById(R.id.spinner_type)).setSelection(1);
		type(add, R.id.insert_edit_product_price, "9");
		type(add, R.id.insert_edit_product_effect, "soft");
		pick(add, pic(1280, 720, Color.RED));
		click(add, R.id.insert_product_confirm);
		back(p, add);
		assertEquals("Added", toast());
		assertEquals("Rose cream|Oil control|9|soft|", row(p, R.id.list_product, 1));
		// 1280x720 is stored as 640x360, half on each side, with the aspect ratio kept.
		assertEquals(640, photo(1).getWidth());
		assertEquals(360, photo(1).getHeight());
		assertEquals(Color.RED, photo(1).getPixel(9, 9));

		// "ROSE" finds "Rose cream", so the search ignores case, and row 1 becomes empty since
		// only one product matches.
		type(p, R.id.edit_product_find, "ROSE");
		click(p, R.id.btn_product_find);
		assertEquals("Rose cream|Oil control|9|soft|", row(p, R.id.list_product, 0));
		assertNull(row(p, R.id.list_product, 1));
		// No product matches "lotion", so a toast is shown. The list keeps the earlier result,
		// which is why item 0 is still Rose cream.
		type(p, R.id.edit_product_find, "lotion");
		click(p, R.id.btn_product_find);
		assertEquals("Product not found", toast());
		((ListView) p.findViewById(R.id.list_product)).performItemClick(null, 0, 0);
		// The detail screen is started with the tapped Product as the serializable extra
		// "product".
		assertEquals("Rose cream", ((Product) shadowOf(p).getNextStartedActivityForResult().intent.getSerializableExtra("product")).getName());

		// A fresh screen reads the database again, which shows the new product was stored.
		assertEquals("Rose cream|Oil control|9|soft|", row(start(), R.id.list_product, 1));
	}

	@Test
	public void photoPickedFromDownloadsOrAProviderWithoutPaths() throws IOException {
		// a provider that gives names but no file paths
		ShadowContentResolver.registerProviderInternal("photos", rows("_display_name"));
		Uri noPath = Uri.parse("content://photos/7");
		ProductsActivity p = start();
		click(p, R.id.btn_product_add);
		product_add_activity add = child(p, product_add_activity.class);
		type(add, R.id.insert_edit_product_name, "Rose cream");
		pick(add, pic(50, 40, Color.BLUE), noPath);
		// The cache file 80.png is written by this same pick; the downloads uri carries its path
		// after "raw:".
		pick(add, pic(80, 60, Color.RED), download(new File(add.getCacheDir(), "80.png").getPath()));
		click(add, R.id.insert_product_confirm);
		back(p, add);
		// Width 80 means the later, downloads pick is the one saved. A picture this small is
		// stored unscaled.
		assertEquals(80, photo(0).getWidth());

		((ListView) p.findViewById(R.id.list_product)).performItemClick(null, 0, 0);
		product_detail_activity d = child(p, product_detail_activity.class);
		pick(d, pic(50, 40, Color.BLUE), noPath);
		// Same sequence on the detail screen; green at (9, 9) shows the downloads pick replaced
		// the stored photo.
		pick(d, pic(90, 60, Color.GREEN), download(new File(d.getCacheDir(), "90.png").getPath()));
		click(d, R.id.btn_confirm);
		back(p, d);
		assertEquals(Color.GREEN, photo(0).getPixel(9, 9));
	}

	@Test
	public void editWithNewPhotoThenDeleteAfterConfirm() throws IOException {
		seed("Aloe gel", pic(40, 30, Color.RED));
		ProductsActivity p = start();
		((ListView) p.findViewById(R.id.list_product)).performItemClick(null, 0, 0);
		product_detail_activity d = child(p, product_detail_activity.class);
		((Spinner) d.findViewById(R.id.spinner_type)).setSelection(2);
		type(d, R.id.detail_edit_product_price, "12");
		type(d, R.id.detail_edit_product_effect, "firm");
		pick(d, pic(60, 45, Color.BLUE));
		click(d, R.id.btn_confirm);
		back(p, d);
		assertEquals("Changes saved", toast());
		assertEquals("Aloe gel|Anti-wrinkle|12|firm|", row(p, R.id.list_product, 0));
		// The blue 60x45 pick replaced the red seeded photo.
		assertEquals(Color.BLUE, photo(0).getPixel(9, 9));

		((ListView) p.findViewById(R.id.list_product)).performItemClick(null, 0, 0);
		d = child(p, product_detail_activity.class);
		// Deleting asks for confirmation first; nothing is removed until the positive button is
		// pressed.
		answer(d, R.id.detail_product_delete, AlertDialog.BUTTON_POSITIVE);
		back(p, d);
		assertEquals("Deleted", toast());
		// After the delete the list has no row 0.
		assertNull(row(p, R.id.list_product, 0));
	}
}
