/*
 * Robolectric tests of the report screen opened on a saved report folder. setUp writes the folder
 * as the capture screen does: an original and a processed JPEG per trait, told apart by width, and
 * score.properties holding SCORES. It also inserts six products whose type strings map them to
 * traits. The tests check the overview charts, advice and suggested products, then each trait
 * tab's page, and finally the image dialog's save and the product photo taps. Private fields are
 * read by reflection through get, which the other report tests reuse.
 */
package hot.com.hotskin.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import hot.com.hotskin.R;
import hot.com.hotskin.controls.HorizontalListView;
import hot.com.hotskin.database.Product;
import hot.com.hotskin.database.ProductSQLlite;
import hot.com.hotskin.util.ReportData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
	/**
	 * Scores by trait index 0 to 5, in the order written to score.properties under keys "0" to
	 * "5".
	 */
	static final int[] SCORES = { 90, 49, 85, 60, 84, 70 };
	/**
	 * The level expected for each score, used as the advice key index: 90 gives 0, 85 and 84 give
	 * 1, 70 gives 2, 60 gives 3, 49 gives 4.
	 */
	static final int[] LEVELS = { 0, 4, 1, 3, 1, 2 };
	/**
	 * The score ring expected on each trait page, by trait index.
	 */
	static final int[] RINGS = { R.drawable.circle_good, R.drawable.circle_bad, R.drawable.circle_good,
			R.drawable.circle_normal, R.drawable.circle_normal, R.drawable.circle_normal };
	/**
	 * The reference picture expected on each trait page, by trait index.
	 */
	static final int[] REFS = { R.drawable.fs, R.drawable.yf, R.drawable.xw, R.drawable.hxs, R.drawable.sb, R.drawable.mk };
	/**
	 * Type string for each trait index; products store the string, not the index.
	 */
	static final int[] TYPES = { R.string.str_meibai, R.string.str_kongyou, R.string.str_quzhou, R.string.str_xiaoyan,
			R.string.str_quban, R.string.str_quheitou };
	/** Products 1..6 by type: two of water/oil (1), none of texture (2). */
	static final int[] PRODUCT_TYPES = { 0, 1, 1, 3, 4, 5 };
	Application app;
	String folder;

	/** A saved report and the products. */
	@Before
	public void setUp() throws Exception {
		// The products' photo widths are 20 + id, so a dialog picture 24 wide is p4 and one 21
		// wide is p1.
		app = RuntimeEnvironment.getApplication();
		folder = savedReport();
		ProductSQLlite db = new ProductSQLlite(app, "product.db", null, 1);
		for (int id = 1; id <= 6; id++) {
			ContentValues v = new ContentValues();
			v.put("_id", id);
			v.put("name", "p" + id);
			// e.g. id 2 has PRODUCT_TYPES 1, so it is stored with the str_kongyou string.
			v.put("type", app.getString(TYPES[PRODUCT_TYPES[id - 1]]));
			v.put("photo", db.bmpToByteArray(Bitmap.createBitmap(20 + id, 20, Bitmap.Config.ARGB_8888)));
			db.insert(v);
		}
		db.close();
	}

	/** A saved report as the capture screen writes it (picture widths tell them apart); its folder. */
	static String savedReport() throws Exception {
		// The folder lies under external storage, at hotskin_report/Guest/ and a timestamp-style
		// name; mkdirs creates every missing parent.
		File dir = new File(Environment.getExternalStorageDirectory(), "hotskin_report/Guest/2024-01-02 030405");
		dir.mkdirs();
		String[] names = { "fs", "yf", "xw", "yz", "sb", "mk" };
		Properties p = new Properties();
		for (int t = 0; t < 6; t++) {
			// Originals are 40 + t wide and processed pictures 60 + t, so trait 3's page must show
			// widths 43 and 63.
			jpg(new File(dir, names[t] + ".jpg"), 40 + t);
			jpg(new File(dir, names[t] + "_0.jpg"), 60 + t);
			// Keys are the trait index as text, values the score as text.
			p.setProperty("" + t, "" + SCORES[t]);
		}
		p.store(new FileOutputStream(new File(dir, "score.properties")), null);
		return dir.getPath();
	}

	static void jpg(File f, int width) throws Exception {
		// A 30-pixel-high picture of one colour, compressed at full quality; only its width
		// matters to the tests.
		ProductsActivityTest.pic(width, 30, 0xFF808080 + width).compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(f));
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	ReportActivity open(String folder) {
		// The screen finds its report through the "folder" extra.
		return Robolectric.buildActivity(ReportActivity.class,
				new Intent(app, ReportActivity.class).putExtra("folder", folder)).setup().get();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static Bitmap bitmap(View page, int id) {
		return ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
	}

	static List<String> names(HorizontalListView list) {
		// With no adapter set the list counts as empty.
		String[] n = new String[list.getAdapter() == null ? 0 : list.getAdapter().getCount()];
		for (int i = 0; i < n.length; i++)
			n[i] = ((Product) list.getAdapter().getItem(i)).getName();
		return Arrays.asList(n);
	}

	static View page(ReportActivity a, int i) throws Exception {
		// mViewList holds the pages in order: 0 is the overview, 1 to 6 the trait pages.
		return ((List<View>) get(a, "mViewList")).get(i);
	}

	@Test
	public void overviewShowsScoresLowestTraitAndItsProducts() throws Exception {
		ReportActivity a = open(folder);
		// Both charts get the scores in file order.
		assertArrayEquals(SCORES, (int[]) get(a.m_reportView.zhuzhuangview, "mData"));
		assertArrayEquals(SCORES, (int[]) get(a.m_reportView.netView, "mData"));
		View page = page(a, 0);
		// The lowest score, 49, is trait 1, so the overview shows its water/oil text and
		// suggestion.
		assertEquals(app.getString(R.string.str_wateroil_bad), text(page, R.id.result_string));
		assertEquals(app.getString(R.string.str_suggestion2), text(page, R.id.report_suggestion));
		// lowest three: water/oil 49 (first of its two products), redness 60, pores 70
		assertEquals(Arrays.asList("p2", "p4", "p6"), names(page.findViewById(R.id.product_list)));
	}

	@Test
	public void eachTraitTabFillsItsPageOnce() throws Exception {
		ReportActivity a = open(folder);
		Properties advice = new Properties();
		advice.load(app.getAssets().open("hotskin_en.properties"));
		for (int t = 0; t < 6; t++) {
			// Tab t + 1 shows trait t. Idling two seconds of main-looper time lets the page finish
			// filling before it is read.
			a.mTabLayout.getTabAt(t + 1).select();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			View page = page(a, t + 1);
			assertEquals("" + SCORES[t], text(page, R.id.text_score));
			assertTrue(bitmap(page, R.id.img_score_bg).sameAs(BitmapFactory.decodeResource(app.getResources(), RINGS[t])));
			// The seek bar's shown value must reach the score within 0.01.
			assertEquals((float) SCORES[t], (Float) get(page.findViewById(R.id.bubbleseekbar), "mShown"), 0.01);
			assertEquals(40 + t, bitmap(page, R.id.imagesrc).getWidth());
			assertEquals(60 + t, bitmap(page, R.id.imageprocessed).getWidth());
			assertTrue(bitmap(page, R.id.imagenormal).sameAs(BitmapFactory.decodeResource(app.getResources(), REFS[t])));
			// Advice key result[t][level] gives the result text and result[t][level + 5] the
			// suggestion, e.g. trait 1 at level 4 uses result[1][4] and result[1][9].
			assertEquals(advice.getProperty("result[" + t + "][" + LEVELS[t] + "]"), text(page, R.id.single_result));
			assertEquals(advice.getProperty("result[" + t + "][" + (LEVELS[t] + 5) + "]"), text(page, R.id.single_suggestion));
			// The expected names are every product of trait t in id order; trait 2 has none, which
			// gives an empty list.
			List<String> expected = new java.util.ArrayList<>();
			for (int id = 1; id <= 6; id++)
				if (PRODUCT_TYPES[id - 1] == t)
					expected.add("p" + id);
			assertEquals(expected, names(page.findViewById(R.id.single_productlist)));
		}
		((TextView) page(a, 1).findViewById(R.id.text_score)).setText("");
		a.mTabLayout.getTabAt(1).select();
		assertEquals("", text(page(a, 1), R.id.text_score));
	}

	@Test
	public void imageDialogClosesSavesAndShowsProductPhoto() throws Exception {
		ReportActivity a = open(folder);
		a.mTabLayout.getTabAt(1).select();
		// The original picture of trait 0 is 40 wide, and the dialog must show it at that size.
		page(a, 1).findViewById(R.id.imagesrc).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(40, bitmap(d.getWindow().getDecorView(), R.id.image_show).getWidth());
		d.findViewById(R.id.image_show).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { app.getString(R.string.send_friend), app.getString(R.string.save_local) },
				shadowOf(menu).getItems());
		// a mounted card, and a media store that takes _data as it does for this targetSdk-28 app
		// (Robolectric's fake refuses _data for every app)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		// Item 1 is save_local.
		shadowOf(menu).clickOnItem(1);
		// Exactly one file must be saved, named IMG_, eight digits, _, six digits, .jpg, and
		// keeping the 40-pixel width.
		File[] saved = new File(LoadingDialog.CAMERA_IMAGE_BUCKET_NAME).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(40, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		// The save must also insert a row into the external images table whose DATA is the saved
		// file's path.
		ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(saved[0].getPath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals(app.getString(R.string.str_save_done), ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.img_close).performClick();
		assertFalse(d.isShowing());

		// a tap on the second suggested product (p4)
		tap(page(a, 0).findViewById(R.id.product_list), 1);
		// 24 = 20 + 4, so the tap opened p4's photo.
		assertEquals(24, bitmap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.image_show).getWidth());

		// the skin-tone page given again a result of a type with no products keeps showing p1
		ReportData texture = new ReportData();
		texture.detecttype = 2;
		a.m_skinColorView.setReport(texture);
		shadowOf(Looper.getMainLooper()).idle();
		tap(page(a, 1).findViewById(R.id.single_productlist), 0);
		// Width 21 = 20 + 1, so p1's photo is still shown.
		assertEquals(21, bitmap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.image_show).getWidth());
	}

	/** A tap on the cell at index i of the product row. */
	static void tap(View list, int i) {
		// Down then up, 50 ms apart, five pixels inside the cell's left edge, reads as a tap on
		// that cell.
		View cell = ((HorizontalListView) list).getChildAt(i);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, cell.getLeft() + 5, 5, 0));
	}
}
