/*
 * Drives the member list screen through its child screens for adding, viewing, editing and
 * deleting members. Each started-for-result intent is built into a child screen, and the child's
 * result is handed back by hand. The static asked field links child() or tapped() to back() and
 * receiveResult, so each reply answers the most recently read intent. Rows are read through the
 * list adapter as the user sees them, and some tests seed a member straight into person.db before
 * starting the screen.
 */
package hot.com.hotskin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Person;
import hot.com.hotskin.database.PersonSQLlite;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {
	/**
	 * Intent of the last screen started for a result; back() and the direct receiveResult calls
	 * reply to it.
	 */
	static Intent asked;

	/** The screen the parent started for a result, made from its intent. */
	static <T extends Activity> T child(Activity parent, Class<T> c) {
		// Consumes the next pending started-for-result entry, so successive calls step through the
		// screens the parent opened.
		asked = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(c, asked).setup().get();
	}

	/** Hands the finished child's result back to the parent. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to the parent as if the child had returned.
		// This only works once the child has called finish.
		shadowOf(parent).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view, then the given button of the dialog it shows. */
	static void answer(Activity a, int id, int button) {
		click(a, id);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs work posted by the dialog button before the test inspects the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row i of the list as the user reads it: its texts joined by "|"; null past the end. */
	static String row(Activity a, int list, int i) {
		ListView lv = a.findViewById(list);
		// An index at or past getCount gives null, which lets a test assert that no further row
		// exists.
		if (i >= lv.getCount())
			return null;
		// Builds the row view fresh from the adapter, so it works for rows not laid out yet. Every
		// child must be a TextView or the cast fails.
		ViewGroup r = (ViewGroup) lv.getAdapter().getView(i, null, lv);
		String s = "";
		for (int k = 0; k < r.getChildCount(); k++)
			s += ((TextView) r.getChildAt(k)).getText() + "|";
		return s;
	}

	private MemberActivity start() {
		return Robolectric.buildActivity(MemberActivity.class).setup().get();
	}

	private mem_detail_activity open(MemberActivity m) {
		((ListView) m.findViewById(R.id.list_member)).performItemClick(null, 0, 0);
		return child(m, mem_detail_activity.class);
	}

	/** The name of the member whose details a tap on the first row opens. */
	private String tapped(MemberActivity m) {
		((ListView) m.findViewById(R.id.list_member)).performItemClick(null, 0, 0);
		// Reads the member from the details intent's person extra without building that screen.
		asked = shadowOf(m).getNextStartedActivityForResult().intent;
		return ((Person) asked.getSerializableExtra("person")).getName();
	}

	private void anna() {
		Person p = new Person();
		p.set_id(7);
		p.setName("Anna");
		p.setAge("30");
		p.setSex("1");
		// Stores Anna with id 7 in the database the screen reads, before the screen starts. Her
		// sex "1" shows as Woman in the rows below.
		new PersonSQLlite(RuntimeEnvironment.getApplication(), "person.db", null, 1).addPerson(p);
	}

	@Test
	public void addSearchAndRestart() {
		MemberActivity m = start();
		for (String name : new String[] { "Anna Li", "Bob" }) {
			click(m, R.id.btn_member_add);
			mem_add_Activity add = child(m, mem_add_Activity.class);
			// Confirming with no name, and then with a name but no age, must each be refused with
			// a toast while the add screen stays open.
			click(add, R.id.btn_confirm);
			assertEquals("Name must not be empty", toast());
			type(add, R.id.insert_edit_name, name);
			click(add, R.id.btn_confirm);
			assertEquals("Age must not be empty", toast());
			assertFalse(add.isFinishing());
			type(add, R.id.insert_edit_age, "31");
			type(add, R.id.insert_edit_phone, "555");
			click(add, R.id.sex_woman);
			click(add, R.id.btn_confirm);
			back(m, add);
		}
		// Only the latest toast is checked, after both adds.
		assertEquals("Added", toast());
		// Bob was added second and appears at index 1.
		assertEquals("Bob|31|Woman|555|", row(m, R.id.list_member, 1));

		// The search matches inside names, so "na L" finds Anna Li and nothing else.
		type(m, R.id.edit_member_find, "na L");
		click(m, R.id.btn_member_find);
		assertEquals("Anna Li|31|Woman|555|", row(m, R.id.list_member, 0));
		assertNull(row(m, R.id.list_member, 1));
		type(m, R.id.edit_member_find, "Zoe");
		click(m, R.id.btn_member_find);
		// A search with no match only toasts; the list keeps showing Anna Li first, as the tap
		// below proves.
		assertEquals("Member not found", toast());
		assertEquals("Anna Li", tapped(m));
		// the same search handed back by the details screen
		Person zoe = new Person();
		zoe.setName("Zoe");
		// Result code 4 with a person extra runs the same search by that name. Since there is no
		// Zoe, the list stays unchanged.
		shadowOf(m).receiveResult(asked, 4, new Intent().putExtra("person", zoe));
		assertEquals("Anna Li", tapped(m));

		// A freshly started screen still lists Bob second, so the added members were stored in the
		// database.
		assertEquals("Bob|31|Woman|555|", row(start(), R.id.list_member, 1));
	}

	@Test
	public void editKeepsSexThenDeleteAfterConfirm() {
		anna();
		MemberActivity m = start();
		mem_detail_activity d = open(m);
		// Only the age is changed; the seeded sex and the empty phone must survive the save.
		type(d, R.id.detail_edit_member_age, "31");
		click(d, R.id.btn_modify);
		back(m, d);
		assertEquals("Changes saved", toast());
		assertEquals("Anna|31|Woman||", row(m, R.id.list_member, 0));

		d = open(m);
		// Cancelling the delete dialog keeps the details screen open; confirming finishes it with
		// a delete result.
		answer(d, R.id.detail_member_delete, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isFinishing());
		answer(d, R.id.detail_member_delete, AlertDialog.BUTTON_POSITIVE);
		back(m, d);
		assertEquals("Deleted", toast());
		assertNull(row(m, R.id.list_member, 0));
		// the same delete from a second screen on the gone member
		back(m, d);
		assertEquals("Member ID:7 does not exist", toast());
	}

	@Test
	public void startDetectionAndOpenSavedReport() {
		anna();
		// A folder under hotskin_report/<member name>/ is what the details screen lists in its
		// report grid.
		File report = new File(Environment.getExternalStorageDirectory(), "hotskin_report/Anna/2024-05-06 101112");
		report.mkdirs();
		MemberActivity m = start();
		mem_detail_activity d = open(m);
		click(d, R.id.btn_startdetect);
		back(m, d);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
		// Start detection opens the report screen with an empty folder extra and makes Anna the
		// application's current person.
		assertEquals("", next.getStringExtra("folder"));
		assertEquals("Anna", ((HotApplication) m.getApplication()).getPerson().getName());

		d = open(m);
		GridView grid = d.findViewById(R.id.report_view);
		// The grid item is the folder's name. Tapping it reopens the report screen with that
		// folder's absolute path.
		assertEquals("2024-05-06 101112", grid.getAdapter().getItem(0));
		grid.performItemClick(null, 0, 0);
		back(m, d);
		assertEquals(report.getAbsolutePath(), shadowOf(m).getNextStartedActivity().getStringExtra("folder"));
	}
}
