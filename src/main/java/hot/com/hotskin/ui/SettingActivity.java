/*
 * Edits per-metric suggestion settings and an organization name. Six copies of the suggestion
 * layout appear in a tabbed pager, each bound to a SingleSuggestion with index 0 to 5 in metric
 * order, and the organization field is filled from ConfigUtil when the screen is created. The save
 * handler asks each page to save, writes the organization under the "organization" key and shows a
 * toast. The defaults handler, after confirmation, calls ConfigUtil's export and then makes each
 * page reload. Both handlers depend on onCreate having built the six pages and the config object.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hot.com.hotskin.R;
import hot.com.hotskin.util.ConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {

    private final static String TAG = "SettingActivity";
    private ViewPager mViewPager;
    private LayoutInflater mInflater;
    private List<String> mTitleList = new ArrayList<String>();
    private List<View> mViewList = new ArrayList<View>();

    private View view1,view2,view3,view4,view5,view6;

    private TabLayout mTabLayout;
    /**
     * Each helper is bound to one page view and a fixed index. The index order 0 to 5 matches the
     * title order below.
     */
    SingleSuggestion suggestion1 = null;
    SingleSuggestion suggestion2 = null;
    SingleSuggestion suggestion3 = null;
    SingleSuggestion suggestion4 = null;
    SingleSuggestion suggestion5 = null;
    SingleSuggestion suggestion6 = null;
	ConfigUtil config = null;
    private EditText edit_organization = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //使页面可以常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting_layout);

        mViewPager = (ViewPager) findViewById(R.id.setting_vp_view);
        mTabLayout = (TabLayout) findViewById(R.id.setting_tabs);


        //LayoutInflater 用于将xml文件转换为对应的view
        mInflater = LayoutInflater.from(this);
        edit_organization = (EditText) findViewById(R.id.edit_organization);

		// Six separate inflations are needed because a view can sit in only one pager page.
		view1 = mInflater.inflate(R.layout.layout_suggestion, null);
		view2 = mInflater.inflate(R.layout.layout_suggestion, null);
		view3 = mInflater.inflate(R.layout.layout_suggestion, null);
		view4 = mInflater.inflate(R.layout.layout_suggestion, null);
		view5 = mInflater.inflate(R.layout.layout_suggestion, null);
		view6 = mInflater.inflate(R.layout.layout_suggestion, null);
        //将view装入数组中
        mViewList.add(view1);
        mViewList.add(view2);
        mViewList.add(view3);
		mViewList.add(view4);
		mViewList.add(view5);
		mViewList.add(view6);

        //添加页卡标题
        mTitleList.add(getString(R.string.str_page_skincolor));
        mTitleList.add(getString(R.string.str_page_wateroil));
        mTitleList.add(getString(R.string.str_page_textture));
        mTitleList.add(getString(R.string.str_page_redblood));
        mTitleList.add(getString(R.string.str_page_seban));
        mTitleList.add(getString(R.string.str_page_maokong));

		// These tabs are replaced when setupWithViewPager rebuilds the strip from the adapter's
		// titles, which are the same mTitleList entries.
		TabLayout.Tab singtable1 = mTabLayout.newTab();
        singtable1.setText(mTitleList.get(0));
		TabLayout.Tab singtable2 = mTabLayout.newTab();
        singtable2.setText(mTitleList.get(1));
		TabLayout.Tab singtable3 = mTabLayout.newTab();
        singtable3.setText(mTitleList.get(2));
		TabLayout.Tab singtable4 = mTabLayout.newTab();
		singtable4.setText(mTitleList.get(3));
		TabLayout.Tab singtable5 = mTabLayout.newTab();
		singtable5.setText(mTitleList.get(4));
		TabLayout.Tab singtable6 = mTabLayout.newTab();
		singtable6.setText(mTitleList.get(5));

        mTabLayout.addTab(singtable1);
        mTabLayout.addTab(singtable2);
        mTabLayout.addTab(singtable3);
		mTabLayout.addTab(singtable4);
		mTabLayout.addTab(singtable5);
		mTabLayout.addTab(singtable6);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == singtable1) {

                } else if (tab == singtable2) {


                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        });

        MyPagerAdapter adapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(adapter);

        // Index i matches page i and title i, and each helper reads and writes only through its
        // own view.
        suggestion1 = new SingleSuggestion(this,view1,0);
        suggestion2 = new SingleSuggestion(this,view2,1);
        suggestion3 = new SingleSuggestion(this,view3,2);
		suggestion4 = new SingleSuggestion(this,view4,3);
		suggestion5 = new SingleSuggestion(this,view5,4);
		suggestion6 = new SingleSuggestion(this,view6,5);
		// Must exist before the organization field is read on the next line and before either
		// button handler runs.
		config = new ConfigUtil(this);
		edit_organization.setText(config.getConfigProperties("organization"));
    }



    /**
     * Saves the pages in index order, then stores the organization text exactly as typed,
     * including an empty string. The View argument is not read.
     */
    public void OnbtnSaveConfigs(View view) {
        suggestion1.SaveConfig();
        suggestion2.SaveConfig();
        suggestion3.SaveConfig();
		suggestion4.SaveConfig();
		suggestion5.SaveConfig();
		suggestion6.SaveConfig();
		String strOrganization = edit_organization.getText().toString();
		config.writeDateToLocalFile("organization",strOrganization);
		Toast.makeText(this,R.string.str_save_done,Toast.LENGTH_SHORT).show();
    }


	/**
	 * Nothing changes until the confirm button is pressed. The cancel handler does nothing, and
	 * the dialog closes on either button.
	 */
	public void OnbtnDefault(View view) {
		new AlertDialog.Builder(SettingActivity.this)
				.setTitle(getString(R.string.str_default_confirm))

				.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// exporttofile runs first so that each page's reloadConfig then reads the
						// configuration it leaves behind. Only the six pages are reloaded; the
						// organization field keeps its current text.
						config.exporttofile();
						suggestion1.reloadConfig();
						suggestion2.reloadConfig();
						suggestion3.reloadConfig();
						suggestion4.reloadConfig();
						suggestion5.reloadConfig();
						suggestion6.reloadConfig();
					}
				})
				.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				})
				.create().show();
	}
    /**
     * Serves the six prebuilt views in list order. Each view is its own page key, so
     * isViewFromObject compares identity. Titles come from the outer mTitleList at the same index.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<View> mViewList;

        public MyPagerAdapter(List<View> list) {
            this.mViewList = list;

        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // destroyItem removes the view before it can be added again, because a view can have
            // only one parent. The same instance returns with its edited contents intact.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
