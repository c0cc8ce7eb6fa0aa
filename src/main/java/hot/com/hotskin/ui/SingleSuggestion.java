/*
 * Lets the user edit the ten texts stored for one detection type. The constructor binds ten edit
 * fields and fills each from the ConfigUtil key result[type][0] through result[type][9].
 * SaveConfig writes every field back under the same key, and reloadConfig reads them again,
 * dropping unsaved edits. SingleReport reads columns 0 to 4 of a row as per-level result texts and
 * columns 5 to 9 as the matching suggestions, so edits saved here change what reports show.
 */
package hot.com.hotskin.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import hot.com.hotskin.R;
import hot.com.hotskin.util.ConfigUtil;

public class SingleSuggestion {
	Context mContext = null;
	View mView = null;
	ConfigUtil config = null;

	/**
	 * editText1 to editText10 map in order to columns 0 to 9 of the type's row.
	 */
	EditText editText1;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	EditText editText5;
	EditText editText6;
	EditText editText7;
	EditText editText8;
	EditText editText9;
	EditText editText10;

	/**
	 * Row of the result keys; nothing here changes it after construction, so one object always
	 * edits the same row.
	 */
	int mDetectType = 0;

	public SingleSuggestion(Context context, View formview, int detectType) {
		mContext = context;
		mView = formview;

		config = new ConfigUtil(context);

		editText1 = (EditText) formview.findViewById(R.id.edit_1);
		editText2 = (EditText) formview.findViewById(R.id.edit_2);
		editText3 = (EditText) formview.findViewById(R.id.edit_3);
		editText4 = (EditText) formview.findViewById(R.id.edit_4);
		editText5 = (EditText) formview.findViewById(R.id.edit_5);
		editText6 = (EditText) formview.findViewById(R.id.edit_6);
		editText7 = (EditText) formview.findViewById(R.id.edit_7);
		editText8 = (EditText) formview.findViewById(R.id.edit_8);
		editText9 = (EditText) formview.findViewById(R.id.edit_9);
		editText10 = (EditText) formview.findViewById(R.id.edit_10);

		// This must be assigned before the keys below are built, because every key embeds it.
		mDetectType = detectType;

		// 初始化数据
		String condition1 = String.format("result[%d][0]", mDetectType);
		String strCondition1 = config.getConfigProperties(condition1);
		editText1.setText(strCondition1);

		String condition2 = String.format("result[%d][1]", mDetectType);
		String strCondition2 = config.getConfigProperties(condition2);
		editText2.setText(strCondition2);

		String condition3 = String.format("result[%d][2]", mDetectType);
		String strCondition3 = config.getConfigProperties(condition3);
		editText3.setText(strCondition3);

		String condition4 = String.format("result[%d][3]", mDetectType);
		String strCondition4 = config.getConfigProperties(condition4);
		editText4.setText(strCondition4);

		String condition5 = String.format("result[%d][4]", mDetectType);
		String strCondition5 = config.getConfigProperties(condition5);
		editText5.setText(strCondition5);

		String condition6 = String.format("result[%d][5]", mDetectType);
		String strCondition6 = config.getConfigProperties(condition6);
		editText6.setText(strCondition6);

		String condition7 = String.format("result[%d][6]", mDetectType);
		String strCondition7 = config.getConfigProperties(condition7);
		editText7.setText(strCondition7);

		String condition8 = String.format("result[%d][7]", mDetectType);
		String strCondition8 = config.getConfigProperties(condition8);
		editText8.setText(strCondition8);

		String condition9 = String.format("result[%d][8]", mDetectType);
		String strCondition9 = config.getConfigProperties(condition9);
		editText9.setText(strCondition9);

		String condition10 = String.format("result[%d][9]", mDetectType);
		String strCondition10 = config.getConfigProperties(condition10);
		editText10.setText(strCondition10);
	}

	/**
	 * Writes all ten fields in column order with one write per key. Appending "" turns each
	 * field's text into a String, so an empty field stores an empty string.
	 */
	public void SaveConfig() {
		String condition1 = String.format("result[%d][0]", mDetectType);
		config.writeDateToLocalFile(condition1, editText1.getText() + "");

		String condition2 = String.format("result[%d][1]", mDetectType);
		config.writeDateToLocalFile(condition2, editText2.getText() + "");

		String condition3 = String.format("result[%d][2]", mDetectType);
		config.writeDateToLocalFile(condition3, editText3.getText() + "");

		String condition4 = String.format("result[%d][3]", mDetectType);
		config.writeDateToLocalFile(condition4, editText4.getText() + "");

		String condition5 = String.format("result[%d][4]", mDetectType);
		config.writeDateToLocalFile(condition5, editText5.getText() + "");

		String condition6 = String.format("result[%d][5]", mDetectType);
		config.writeDateToLocalFile(condition6, editText6.getText() + "");

		String condition7 = String.format("result[%d][6]", mDetectType);
		config.writeDateToLocalFile(condition7, editText7.getText() + "");

		String condition8 = String.format("result[%d][7]", mDetectType);
		config.writeDateToLocalFile(condition8, editText8.getText() + "");

		String condition9 = String.format("result[%d][8]", mDetectType);
		config.writeDateToLocalFile(condition9, editText9.getText() + "");

		String condition10 = String.format("result[%d][9]", mDetectType);
		config.writeDateToLocalFile(condition10, editText10.getText() + "");
	}

	/**
	 * Repeats the constructor's reads. Calling it without a preceding SaveConfig brings back the
	 * stored values and discards what was typed.
	 */
	public void reloadConfig() {
		// 初始化数据
		String condition1 = String.format("result[%d][0]", mDetectType);
		String strCondition1 = config.getConfigProperties(condition1);
		editText1.setText(strCondition1);

		String condition2 = String.format("result[%d][1]", mDetectType);
		String strCondition2 = config.getConfigProperties(condition2);
		editText2.setText(strCondition2);

		String condition3 = String.format("result[%d][2]", mDetectType);
		String strCondition3 = config.getConfigProperties(condition3);
		editText3.setText(strCondition3);

		String condition4 = String.format("result[%d][3]", mDetectType);
		String strCondition4 = config.getConfigProperties(condition4);
		editText4.setText(strCondition4);

		String condition5 = String.format("result[%d][4]", mDetectType);
		String strCondition5 = config.getConfigProperties(condition5);
		editText5.setText(strCondition5);

		String condition6 = String.format("result[%d][5]", mDetectType);
		String strCondition6 = config.getConfigProperties(condition6);
		editText6.setText(strCondition6);

		String condition7 = String.format("result[%d][6]", mDetectType);
		String strCondition7 = config.getConfigProperties(condition7);
		editText7.setText(strCondition7);

		String condition8 = String.format("result[%d][7]", mDetectType);
		String strCondition8 = config.getConfigProperties(condition8);
		editText8.setText(strCondition8);

		String condition9 = String.format("result[%d][8]", mDetectType);
		String strCondition9 = config.getConfigProperties(condition9);
		editText9.setText(strCondition9);

		String condition10 = String.format("result[%d][9]", mDetectType);
		String strCondition10 = config.getConfigProperties(condition10);
		editText10.setText(strCondition10);
	}

}
