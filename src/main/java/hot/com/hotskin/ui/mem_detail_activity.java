/*
 * Shows one Person handed over in the "person" extra and lets the user edit its name, age, phone
 * and sex. It also lists the report folders stored for that person's name on external storage.
 * Every exit except cancel reports back through setResult, and the result code names the action: 2
 * for delete (with "_id"), 3 for update (with the edited person) and 5 for start (with the person
 * and a "folder" path, which is empty when no report was chosen). curperson, the sex flag and the
 * full-path report list are set up in onCreate and then read by the click handlers.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import hot.com.hotskin.R;
import hot.com.hotskin.adapter.ReportListAdapter;
import hot.com.hotskin.database.Person;
import hot.com.hotskin.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class mem_detail_activity extends Activity implements View.OnClickListener {

    private Button btn_modify;
    private Button btnDelete;
    private Button btnCancel;
    private Button btnStart;

    private EditText nameView;
    private EditText ageView;
    private EditText phoneView;

    private ImageView img_women;
    private ImageView img_man;

    private TextView textName;
    private TextView textAge;
    private TextView textSex;
    private TextView textphone;

    /**
     * These values go to setResult as result codes, not as request codes, so the caller must tell
     * the actions apart by resultCode.
     */
    private static final int DELETE_REQUESTCODE = 2;
    private static final int START_REQUESTCODE = 5;
    private static final int UPDATE_REQUESTCODE = 3;

    /**
     * Copied once from the incoming person, so delete always returns the id the screen was opened
     * with.
     */
    private int id;
    private Person curperson;
    private ImageView imageWomen;
    private ImageView imageMan;

    private GridView reportView;
    private TextView textreportnull;

    /**
     * True means sex "1" and false means "0"; it starts from the person's value, the sex images
     * flip it, and only modify reads it.
     */
    private Boolean mbWomanSelect = false;

    private PreferenceUtil preferenceUtil;

    /**
     * Kept parallel to mFulleNameReportlist: index i in both lists describes the same folder,
     * which lets a grid position pick the full path.
     */
    List<String> mReportlist;
    List<String> mFulleNameReportlist;
    ReportListAdapter reportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_detail_member);
        } else {
            setContentView(R.layout.activity_detail_member_port);
        }

        preferenceUtil = new PreferenceUtil(getApplicationContext());

        btnDelete = (Button) findViewById(R.id.detail_member_delete);
        btnDelete.setOnClickListener(this);

        btnStart = (Button) findViewById(R.id.btn_startdetect);
        btnStart.setOnClickListener(this);

        btnCancel = (Button) findViewById(R.id.detail_member_cancel);
        btnCancel.setOnClickListener(this);

        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_modify.setOnClickListener(this);

        reportView = (GridView) findViewById(R.id.report_view);
        textreportnull = (TextView) findViewById(R.id.report_null);

        nameView = (EditText) findViewById(R.id.detail_edit_member_name);
        ageView = (EditText) findViewById(R.id.detail_edit_member_age);
        phoneView = (EditText) findViewById(R.id.detail_edit_product_phone);

        // These two fields look up the same ids as imageWomen and imageMan below, so each pair
        // refers to one view.
        img_women = (ImageView) findViewById(R.id.sex_woman);
        img_man = (ImageView) findViewById(R.id.sex_man);

        textName = (TextView) findViewById(R.id.detail_text_member_name);
        textAge = (TextView) findViewById(R.id.detail_text_product_age);
        textSex = (TextView) findViewById(R.id.detail_text_product_sex);
        textphone = (TextView) findViewById(R.id.detail_text_product_phone);

        textName.setText(R.string.str_name);
        textAge.setText(R.string.str_age);
        textphone.setText(R.string.str_phone);
        textSex.setText(R.string.str_sex);

        btnStart.setText(R.string.str_startdetect);
        btnCancel.setText(R.string.str_cancel);

        imageWomen = (ImageView) findViewById(R.id.sex_woman);
        imageWomen.setOnClickListener(this);
        imageMan = (ImageView) findViewById(R.id.sex_man);
        imageMan.setOnClickListener(this);

        Intent intent = getIntent();
        // onCreate uses the person at once, so the caller must always supply this extra.
        curperson = (Person) intent.getSerializableExtra("person");

        id = curperson.get_id();
        nameView.setText(curperson.getName());
        ageView.setText(curperson.getAge());
        phoneView.setText(curperson.getPhone());
        // Only "0" selects man; any other value shows woman as selected.
        if ((curperson.getSex()).equals("0")) {
            img_man.setImageResource(R.drawable.man_sel);
            img_women.setImageResource(R.drawable.women_unsel);
        } else {
            img_man.setImageResource(R.drawable.man_unsel);
            img_women.setImageResource(R.drawable.women_sel);
        }
        // Same test as above, so a later modify writes "1" for any non-"0" sex; for example a
        // stored "2" is saved back as "1".
        mbWomanSelect = !(curperson.getSex()).equals("0");

        // A null list means there are no report folders, and the placeholder text replaces the
        // grid.
        mReportlist = GetReportList();
        if (mReportlist != null) {
            reportAdapter = new ReportListAdapter(mem_detail_activity.this, mReportlist);
            reportView.setAdapter(reportAdapter);
            reportView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("person", curperson);
                    // The position indexes the full-path list that GetReportList filled alongside
                    // the display names.
                    intent.putExtra("folder", mFulleNameReportlist.get(position));
                    setResult(START_REQUESTCODE, intent);
                    mem_detail_activity.this.finish();
                }
            });
        }else
        {
            textreportnull.setVisibility(View.VISIBLE);
            reportView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks in <external storage>/hotskin_report/<person name> and collects the immediate
     * subdirectories, returning their last path segments and storing their absolute paths in
     * mFulleNameReportlist. It returns null if either folder is missing or if no subdirectory
     * exists. The full-path list is replaced only once the person folder is known to exist.
     */
    public List<String> GetReportList() {
        File checklib = new File(Environment.getExternalStorageDirectory(), "hotskin_report");
        if (!checklib.exists()) {
            return null;
        }
        File preport = new File(Environment.getExternalStorageDirectory() + "/hotskin_report", curperson.getName());
        if (!preport.exists()) {
            return null;
        }
        List<String> name = new ArrayList<String>();
        mFulleNameReportlist = new ArrayList<String>();

        File[] dirs = preport.listFiles();
        // File.listFiles promises no order, so the grid order follows whatever the file system
        // returns.
        for (int i = 0; i < dirs.length; i++) {
            if (dirs[i].isDirectory()) {
                String fullename = dirs[i].getAbsolutePath();
                // For example, ".../hotskin_report/NAME/r1" yields "r1".
                name.add(fullename.substring(fullename.lastIndexOf("/") + 1));
                mFulleNameReportlist.add(fullename);
            }
        }
        if (name.size() > 0) {
            return name;
        } else {
            return null;
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.detail_member_delete: {
                // The result is set only from the positive button; the negative button has no
                // listener, so it just dismisses the dialog and the screen stays open.
                AlertDialog.Builder builder = new AlertDialog.Builder(mem_detail_activity.this,
                        android.R.style.Theme_Material_Light_Dialog_Alert);

                builder.setTitle(R.string.str_delete_member_confirm);
                builder.setMessage(R.string.str_delete_member_confirm);
                builder.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.putExtra("_id", id);
                        setResult(DELETE_REQUESTCODE, intent);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.show();
            }
            break;

            case R.id.detail_member_cancel:
                // No result is set here, so the caller receives the default canceled result with
                // no data.
                finish();
                break;

            case R.id.btn_modify:
                // The edited text is stored exactly as entered, and curperson is changed in place
                // before it is returned with code 3.
                curperson.setName((nameView.getText()).toString());
                if (mbWomanSelect) {
                    curperson.setSex("1");
                } else {
                    curperson.setSex("0");
                }
                curperson.setAge((ageView.getText().toString()));
                curperson.setPhone((phoneView.getText()).toString());
                Intent intent = new Intent();
                intent.putExtra("person", curperson);
                setResult(UPDATE_REQUESTCODE, intent);
                finish();
                break;
            case R.id.sex_woman:
                // Only the flag and the images change here; the person is not updated until modify
                // runs.
                mbWomanSelect = true;
                imageWomen.setImageResource(R.drawable.women_sel);
                imageMan.setImageResource(R.drawable.man_unsel);
                break;
            case R.id.sex_man:
                mbWomanSelect = false;
                imageWomen.setImageResource(R.drawable.women_unsel);
                imageMan.setImageResource(R.drawable.man_sel);
                break;
            case R.id.btn_startdetect:
                Intent startintent = new Intent();
                startintent.putExtra("person", curperson);
                // The empty folder marks a new detection, unlike a grid click, which passes an
                // existing report path under the same code.
                startintent.putExtra("folder", "");
                setResult(START_REQUESTCODE, startintent);
                mem_detail_activity.this.finish();
                break;
            default:
                break;
        }
    }
}
