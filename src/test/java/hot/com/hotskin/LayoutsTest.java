/*
 * Inflates each listed layout with the app's theme under the orientation qualifier that each test
 * configures, and collects the ids of every view in the tree. For the layouts in PAIRS, the
 * landscape and portrait variants must produce equal id sets. The layouts in SINGLE only have to
 * inflate without throwing. Both tests run the same inflateAll; only the qualifier differs.
 */
package hot.com.hotskin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout the screens use inflates in both orientations, and each landscape/portrait pair holds the same ids. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Each row holds the landscape layout first and the portrait layout second; the first one
	 * names the pair in the failure message.
	 */
	private static final int[][] PAIRS = {
		{R.layout.activity_home, R.layout.activity_home_port},
		{R.layout.activity_main, R.layout.activity_main_port},
		{R.layout.member_layout, R.layout.member_layout_port},
		{R.layout.activity_add_member, R.layout.activity_add_member_port},
		{R.layout.activity_detail_member, R.layout.activity_detail_member_port},
		{R.layout.products_layout, R.layout.products_layout_port},
		{R.layout.activity_add_product, R.layout.activity_add_product_port},
		{R.layout.activity_detail_product, R.layout.activity_detail_product_port},
		{R.layout.report_layout, R.layout.report_layout_port},
		{R.layout.single_layout, R.layout.single_layout_port},
		{R.layout.preview, R.layout.preview_port},
	};
	private static final int[] SINGLE = {
		R.layout.setting_layout, R.layout.layout_suggestion, R.layout.activity_face_detect,
		R.layout.imageviewer_layout, R.layout.bitmapshow_realtime_layout, R.layout.loading_layout,
		R.layout.download_apk, R.layout.member_item, R.layout.product_item, R.layout.report_item,
		R.layout.horizontal_list_item,
	};

	private Context context;

	private Set<Integer> inflateIds(int layout) {
		// A sorted set makes the comparison ignore the order of views and count an id repeated
		// within one layout only once.
		Set<Integer> ids = new TreeSet<>();
		// Inflates with no parent, so no root layout params apply, then walks the whole tree.
		collect(LayoutInflater.from(context).inflate(layout, null), ids);
		return ids;
	}

	private static void collect(View view, Set<Integer> ids) {
		// Views without an id are skipped, so unnamed views may differ between the two variants.
		if (view.getId() != View.NO_ID)
			ids.add(view.getId());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), ids);
	}

	private void inflateAll() {
		// Uses AppTheme so that theme attributes in the layouts resolve; the context is made
		// inside each test, after its qualifiers have been applied.
		context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		for (int[] pair : PAIRS)
			assertEquals(context.getResources().getResourceEntryName(pair[0]), inflateIds(pair[0]), inflateIds(pair[1]));
		for (int layout : SINGLE)
			inflateIds(layout);
	}

	@Test
	@Config(qualifiers = "land")
	public void layoutsInflateInLandscape() {
		inflateAll();
	}

	@Test
	@Config(qualifiers = "port")
	public void layoutsInflateInPortrait() {
		inflateAll();
	}
}
