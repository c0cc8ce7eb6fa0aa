/*
 * Collects a new member's name, age, sex and phone and returns them to the calling activity as a
 * Person under the intent extra "person". onCreate and onConfigurationChanged each choose a
 * landscape or portrait layout and then call initView to bind the widgets again. The rotation
 * handler carries the typed text and the sex choice across the layout swap. Sex counts as man
 * until the woman image is tapped. confirm requires a name and an age, while cancel returns with
 * no data.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Person;
import hot.com.hotskin.util.PreferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class mem_add_Activity extends Activity implements View.OnClickListener {

	/**
	 * Used as the result code by both confirm and cancel; the caller can tell them apart only by
	 * whether the intent carries "person".
	 */
	private static final int INSERT_REQUESTCODE = 1;
	private EditText nameView;
	private EditText ageView;
	private EditText phoneView;
	private ImageView imageMan;
	private ImageView imageWomen;

	private Button btnAdd;
	private Button btnCancel;

	private TextView textName;
	private TextView textAge;
	private TextView textSex;
	private TextView textphone;

	/**
	 * true means woman and false means man; confirm stores these as sex "1" and "0".
	 */
	private Boolean mbWomanSelect = false;

	private PreferenceUtil preferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 屏幕常亮并隐藏状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		preferenceUtil = new PreferenceUtil(getApplicationContext());

		// The layout is chosen by the orientation at creation; later rotations are handled in
		// onConfigurationChanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 当前为横向传入横屏的布局
			setContentView(R.layout.activity_add_member);
		} else {
			setContentView(R.layout.activity_add_member_port);
		}

		initView();
	}

	// 初始化组件
	private void initView() {

		// Looks up every widget by id in the current content view, so it must run after each
		// setContentView; listeners, hints and labels are all set again each time.
		btnAdd = (Button) findViewById(R.id.btn_confirm);
		btnAdd.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		nameView = (EditText) findViewById(R.id.insert_edit_name);
		ageView = (EditText) findViewById(R.id.insert_edit_age);
		ageView.setHint(getString(R.string.str_input) + getString(R.string.str_age));
		phoneView = (EditText) findViewById(R.id.insert_edit_phone);
		phoneView.setHint(getString(R.string.str_input) + getString(R.string.str_phone));

		imageWomen = (ImageView) findViewById(R.id.sex_woman);
		imageWomen.setOnClickListener(this);
		imageMan = (ImageView) findViewById(R.id.sex_man);
		imageMan.setOnClickListener(this);

		textName = (TextView) findViewById(R.id.insert_text_name);
		textAge = (TextView) findViewById(R.id.insert_text_age);
		textSex = (TextView) findViewById(R.id.insert_text_sex);
		textphone = (TextView) findViewById(R.id.insert_text_phone);

		// 根据条件设置界面
		textName.setText(R.string.str_name);
		textAge.setText(R.string.str_age);
		textphone.setText(R.string.str_phone);
		textSex.setText(R.string.str_sex);

		btnAdd.setText(R.string.str_add);
		btnCancel.setText(R.string.str_cancel);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:// 确定
			confirm();
			break;
		case R.id.btn_cancel:
			cancel();
			break;
		case R.id.sex_woman:// 女性

			// Tapping only flips the flag and swaps both icons; nothing is saved until confirm.
			mbWomanSelect = true;
			imageWomen.setImageResource(R.drawable.women_sel);
			imageMan.setImageResource(R.drawable.man_unsel);

			break;
		case R.id.sex_man:// 男性
			mbWomanSelect = false;
			imageWomen.setImageResource(R.drawable.women_unsel);
			imageMan.setImageResource(R.drawable.man_sel);
			break;

		default:
			break;
		}
	}

	/**
	 * An empty name or age shows a toast and keeps the screen open; the phone may be empty and is
	 * not checked here.
	 */
	private void confirm() {// 确认添加
		String name = String.valueOf(nameView.getText());
		String age = String.valueOf(ageView.getText());
		String phone = String.valueOf(phoneView.getText());

		if (name.equals("")) {
			Toast.makeText(this, R.string.str_name_not_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (age.equals("")) {
			Toast.makeText(this, R.string.str_age_not_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		Person person = new Person();
		person.setName(name);
		if (mbWomanSelect) {
			person.setSex("1");
		} else {
			person.setSex("0");
		}

		person.setAge(age);
		person.setPhone(phone);
		// The cast keeps only the low 32 bits of the millisecond clock as the id.
		person.set_id((int) System.currentTimeMillis());

		Intent intent = new Intent();
		intent.putExtra("person", person);
		setResult(INSERT_REQUESTCODE, intent);
		finish();

	}

	/**
	 * Returns true only for exactly 11 ISO digits that also match the prefix pattern; a 10-digit
	 * string fails the length check before the pattern is compiled.
	 */
	public boolean isPhoneNumber(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;

		if (mobiles.length() == 11) {
			for (int i = 0; i < 11; i++) {
				if (!PhoneNumberUtils.isISODigit(mobiles.charAt(i))) {
					return false;
				}
			}
		} else {
			return false;
		}

		// Anchored at both ends: one of the listed three-digit prefix alternatives, then exactly
		// eight more digits.
		Pattern p = Pattern
				.compile("^((13[^4,\\D])|(134(?!9))|(14[5,7])|(15[^4,\\D])|(17[3,6-8])|(18[0-9]))\\d{8}$"); // 验证手机号

		Matcher m = p.matcher(mobiles);

		return m.matches();
	}

	/**
	 * Finishes with no intent, so the caller receives no "person" extra.
	 */
	private void cancel() {
		setResult(INSERT_REQUESTCODE);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 当横竖屏切换的时候调用此方法进行布局的切换
		super.onConfigurationChanged(newConfig);

		// The old EditText references stay valid after setContentView swaps the layout, so the
		// text below is read from them before initView rebinds the fields to the new views.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			setContentView(R.layout.activity_add_member);

		} else {
			// 竖屏
			setContentView(R.layout.activity_add_member_port);
		}

		// 保存当前视图为内部变量
		String strName = nameView.getText().toString();
		String strAge = ageView.getText().toString();
		String strPhone = phoneView.getText().toString();

		initView();// 重新初始化控件

		// The new fields start empty, so the saved text is written back into them.
		nameView.setText(strName);
		ageView.setText(strAge);
		phoneView.setText(strPhone);
		// The new layout shows the default icons, so both icons are redrawn from the kept flag.
		if (mbWomanSelect) {
			imageWomen.setImageResource(R.drawable.women_sel);
			imageMan.setImageResource(R.drawable.man_unsel);
		} else {
			imageWomen.setImageResource(R.drawable.women_unsel);
			imageMan.setImageResource(R.drawable.man_sel);
		}

	}

}
