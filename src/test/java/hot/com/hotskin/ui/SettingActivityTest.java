/*
 * Robolectric tests of the settings screen that edits the advice texts kept in
 * hotskin_en.properties on external storage. There are six pages of ten fields, and field k of
 * page t holds key result[t][k]. The first test checks that saving writes every field plus the
 * organization, that a report screen then shows the saved text, and that the default button
 * restores the shipped asset only after confirmation. The second shows empty fields when the
 * settings path cannot be opened as a file.
 */
package hot.com.hotskin.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import hot.com.hotskin.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	static Properties load(java.io.InputStream in) throws Exception {
		Properties p = new Properties();
		// Read as UTF-8; Properties.load on a raw stream would use ISO-8859-1.
		p.load(new InputStreamReader(in, "UTF-8"));
		return p;
	}

	/** Field k (0-9) of page t (0-5): the text of advice key result[t][k]. */
	static EditText field(SettingActivity s, int t, int k) throws Exception {
		SingleSuggestion[] pages = { s.suggestion1, s.suggestion2, s.suggestion3, s.suggestion4, s.suggestion5, s.suggestion6 };
		// Private fields editText1 to editText10 by reflection, so k = 0 is editText1.
		return (EditText) ReportActivityTest.get(pages[t], "editText" + (k + 1));
	}

	/** Every field of the six pages against the advice texts. */
	static void assertPages(SettingActivity s, Properties advice) throws Exception {
		for (int t = 0; t < 6; t++)
			for (int k = 0; k < 10; k++)
				assertEquals(advice.getProperty("result[" + t + "][" + k + "]"), field(s, t, k).getText().toString());
	}

	@Test
	public void saveWritesEveryFieldAndDefaultRestoresTheShippedFile() throws Exception {
		Properties shipped = load(RuntimeEnvironment.getApplication().getAssets().open("hotskin_en.properties"));
		File file = new File(Environment.getExternalStorageDirectory(), "hotskin_en.properties");
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		// On first launch every field shows the shipped text.
		assertPages(s, shipped);

		// The expected file maps each shipped key to "new " + key. Equality with what is saved
		// means the shipped keys are exactly the 60 advice keys plus one named organization.
		Properties edited = new Properties();
		for (String key : shipped.stringPropertyNames())
			edited.setProperty(key, "new " + key);
		for (int t = 0; t < 6; t++)
			for (int k = 0; k < 10; k++)
				field(s, t, k).setText("new result[" + t + "][" + k + "]");
		((EditText) s.findViewById(R.id.edit_organization)).setText("new organization");
		// Calls the save button's handler directly; it ignores its view argument here.
		s.OnbtnSaveConfigs(null);
		assertEquals(edited, load(new FileInputStream(file)));

		// a report (no saved scores: 0, the lowest level) shows the saved text
		ReportActivity r = Robolectric.buildActivity(ReportActivity.class,
				new Intent().putExtra("folder", file.getParent() + "/none")).setup().get();
		r.mTabLayout.getTabAt(1).select();
		assertEquals("new result[0][4]", ((TextView) ReportActivityTest.page(r, 1).findViewById(R.id.single_result)).getText().toString());

		s.OnbtnDefault(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog alone must not touch the file; only the positive button restores it.
		assertEquals(edited, load(new FileInputStream(file)));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the restore and the refilling of the fields finish on the main looper before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shipped, load(new FileInputStream(file)));
		assertPages(s, shipped);
	}

	@Test
	public void settingsFileThatCannotBeOpenedShowsEmptyFields() throws Exception {
		// a folder where the settings file goes
		new File(Environment.getExternalStorageDirectory(), "hotskin_en.properties").mkdir();
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("", field(s, 0, 0).getText().toString());
		assertEquals("", ((EditText) s.findViewById(R.id.edit_organization)).getText().toString());
	}
}
