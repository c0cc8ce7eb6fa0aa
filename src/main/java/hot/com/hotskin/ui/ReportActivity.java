/*
 * Shows a skin-analysis report in a seven-page swipeable pager: a summary page, then one page for
 * each of six measured metrics, with each page wrapped by a Report or SingleReport helper.
 * onCreate chooses a layout for the orientation, loads the product list from SQLite and builds the
 * pages. If the "folder" extra is empty, it launches a preview activity for a new capture and
 * fills the report when that activity returns result 3. Otherwise it reads six scores and image
 * pairs from the saved folder. Results live in static fields, tab selection fills each page the
 * first time it is shown, and a rotation rebuilds the pages and keeps the current tab.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

import hot.com.hotskin.R;
import hot.com.hotskin.controls.MyViewPager;
import hot.com.hotskin.database.Product;
import hot.com.hotskin.database.ProductSQLlite;
import hot.com.hotskin.util.ReportData;
import hot.com.hotskin.util.ReportFileRW;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportActivity extends Activity implements SurfaceHolder.Callback,View.OnClickListener{
	private final static String TAG = "ReportActivity";
	private LayoutInflater mInflater;
	private List<String> mTitleList = new ArrayList<String>();
	private List<View> mViewList = new ArrayList<View>();
	private View reportView,skincolorview,waterview,textureview,redbloodview,sebanview,maokongview;
	private ImageButton btn_home = null;
    /**
     * True when the activity starts with an empty "folder" extra, which means a fresh capture
     * whose source bitmaps go into m_BitmapSrc. False when a saved record is reopened. onDestroy
     * touches m_BitmapSrc only when this is true.
     */
    public boolean mbNewRecord = true;
	public SingleReport m_skinColorView = null;
	public SingleReport m_waterView= null;
	public SingleReport m_textureView = null;
	public SingleReport m_sebanView = null;
	public SingleReport m_redbloodView = null;
	public SingleReport m_maokongView = null;
	public Report m_reportView = null;

	/**
	 * Static, so these values outlive this instance and can be reached without a reference to it.
	 * m_BitmapSrc gets six empty slots for each new capture. The six data_* entries hold detect
	 * types 0 to 5, which are shown on pages 1 to 6.
	 */
	public static Bitmap[] m_BitmapSrc = null;
	public static ReportData data_skincolor,data_water,data_texture,data_redblood,data_seban,data_maokong;
	/**
	 * Gates the lazy page filling in the tab listener. It is set here for saved records and reset
	 * in onDestroy, so each new instance starts with it false.
	 */
	public static boolean bAnalysisFinished = false;
	/**
	 * Used both as the request code that starts the preview activity and as the only result code
	 * onActivityResult accepts as success.
	 */
	private final static int AnalysisDone = 3;
	private ProductSQLlite db = null;

	public TabLayout mTabLayout;
	public MyViewPager mViewPager;


	public List<Product> AllproductList = null;
	public List<Product> suggestion_product = null;

	public Handler handler = null;
	/**
	 * The six ReportData objects in page order. The list is rebuilt, not mutated, each time the
	 * summary is filled, and onConfigurationChanged reuses it to refill the rebuilt summary page.
	 */
	ArrayList<ReportData> items = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getResources().getConfiguration().orientation==
				Configuration.ORIENTATION_LANDSCAPE){//横屏
			setContentView(R.layout.activity_main);
		} else {//竖屏
			setContentView(R.layout.activity_main_port);
		}

		// Becomes true only when an attached USB accessory reports exactly the expected model and
		// manufacturer strings. It decides which preview activity captures a new record.
		boolean bHasDevice = false;
		UsbManager manager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
		UsbAccessory[] accessoryList = manager.getAccessoryList();
		// getAccessoryList returns null when no accessory is attached, so the loop is skipped in
		// that case.
		if(accessoryList != null){
			for(int i=0; i<accessoryList.length; i++)
			{
				if (accessoryList[i].getModel().equals("ns1085uvc")
				&& accessoryList[i].getManufacturer().equals("Norelsys")) {
					bHasDevice = true;
					break;
				}
			}
		}

		suggestion_product = new ArrayList<Product>();

		mTitleList.add(getString(R.string.str_page_report));
		mTitleList.add(getString(R.string.str_page_skincolor));
		mTitleList.add(getString(R.string.str_page_wateroil));
		mTitleList.add(getString(R.string.str_page_textture));
		mTitleList.add(getString(R.string.str_page_redblood));
		mTitleList.add(getString(R.string.str_page_seban));
		mTitleList.add(getString(R.string.str_page_maokong));
	// Opens the product database at version 1 and queries every product up front into
	// AllproductList.
	db = new ProductSQLlite(this, "product.db", null, 1);
	AllproductList = db.queryAllProduct();

		// Must run before the branch below, because the saved-record path uses mViewPager and
		// m_reportView, and initView creates both.
		initView();


		Intent intent = getIntent();
		String fileLocation = intent.getStringExtra("folder");
		String fwversion = intent.getStringExtra("fwversion");
		String fwserver = intent.getStringExtra("fwserver");
		// The "folder" extra must be present, since equals is called on it. An empty value starts
		// a new capture; any other value is treated as the directory of a saved record.
		if(fileLocation.equals("")) {
			mbNewRecord = true;
			m_BitmapSrc = new Bitmap[6];
			Intent intent_Analysis = null;
			// Only the accessory-based preview receives the firmware extras; the other preview
			// gets none. Either preview's result arrives in onActivityResult under request code
			// AnalysisDone.
			if(bHasDevice) {
				intent_Analysis = new Intent(ReportActivity.this, PreviewActivity.class);
				intent_Analysis.putExtra("fwversion",fwversion);
				intent_Analysis.putExtra("fwserver",fwserver);
			}
			else
				intent_Analysis = new Intent(ReportActivity.this, PreviewActivityOTG.class);
			startActivityForResult(intent_Analysis,AnalysisDone);
		}
		else {
			// For a saved record the analysis counts as finished at once, so the tab listener can
			// fill pages from the data_* objects built below.
			mbNewRecord = false;
			mViewPager.setCurrentItem(0);
			bAnalysisFinished = true;
			ReportFileRW m_ReprotRW = new ReportFileRW(this,fileLocation);
			if(items != null)
			{
				items.clear();
				items = null;
			}
			items = new ArrayList<ReportData>();
			// Each metric takes its score from the properties key equal to its detecttype ("0" to
			// "5") and two images from the folder: the source "<xx>.jpg" and the processed
			// "<xx>_0.jpg". decodeFile yields null for a missing or unreadable file.
			data_skincolor = new ReportData();
			data_skincolor.TypeName = getString(R.string.str_meibai);
			data_skincolor.detecttype = 0;
			data_skincolor.score = m_ReprotRW.getConfigProperties("0");
			data_skincolor.bmpSrc = BitmapFactory.decodeFile(fileLocation+"/fs.jpg");
			data_skincolor.bmpProcessed = BitmapFactory.decodeFile(fileLocation+"/fs_0.jpg");
			data_water = new ReportData();
			data_water.TypeName = getString(R.string.str_kongyou);
			data_water.detecttype = 1;
			data_water.score = m_ReprotRW.getConfigProperties("1");
			data_water.bmpSrc = BitmapFactory.decodeFile(fileLocation+"/yf.jpg");
			data_water.bmpProcessed = BitmapFactory.decodeFile(fileLocation+"/yf_0.jpg");
			data_texture = new ReportData();
			data_texture.TypeName = getString(R.string.str_quzhou);
			data_texture.detecttype = 2;
			data_texture.score = m_ReprotRW.getConfigProperties("2");
			data_texture.bmpSrc = BitmapFactory.decodeFile(fileLocation+"/xw.jpg");
			data_texture.bmpProcessed = BitmapFactory.decodeFile(fileLocation + "/xw_0.jpg");
			data_redblood = new ReportData();
			data_redblood.TypeName =getString(R.string.str_xiaoyan);
			data_redblood.detecttype = 3;
			data_redblood.score = m_ReprotRW.getConfigProperties("3");
			data_redblood.bmpSrc = BitmapFactory.decodeFile(fileLocation+"/yz.jpg");
			data_redblood.bmpProcessed = BitmapFactory.decodeFile(fileLocation+"/yz_0.jpg");
			data_seban = new ReportData();
			data_seban.TypeName = getString(R.string.str_quban);
			data_seban.detecttype = 4;
			data_seban.score = m_ReprotRW.getConfigProperties("4");
			data_seban.bmpSrc = BitmapFactory.decodeFile(fileLocation+"/sb.jpg");
			data_seban.bmpProcessed = BitmapFactory.decodeFile(fileLocation+"/sb_0.jpg");
			data_maokong = new ReportData();
			data_maokong.TypeName = getString(R.string.str_quheitou);
			data_maokong.detecttype = 5;
			data_maokong.score = m_ReprotRW.getConfigProperties("5");
			data_maokong.bmpSrc = BitmapFactory.decodeFile(fileLocation+"/mk.jpg");
			data_maokong.bmpProcessed = BitmapFactory.decodeFile(fileLocation+"/mk_0.jpg");

			// The order must match the tab order, because page n+1 shows detecttype n.
			items.add(data_skincolor);
			items.add(data_water);
			items.add(data_texture);
			items.add(data_redblood);
			items.add(data_seban);
			items.add(data_maokong);
			m_reportView.setScore(items,true);
		}
	}

	/**
	 * Walks all networks and returns the dotted address of the first connected Wi-Fi one, or null
	 * when none is connected.
	 */
	public String getIPAddress(Context context) {
		for (NetworkInfo info : ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			if (info.getState() == NetworkInfo.State.CONNECTED
					&& info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
				return intIP2StringIP(ipAddress);
			}
		}
		return null;
	}

	/**
	 * ip地址的转换。
	 */
	public static String intIP2StringIP(int ip) {
		return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "."
				+ (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

    /**
     * Inflates seven new page views for the current orientation, wraps them in fresh
     * Report/SingleReport helpers and attaches them to the pager and tabs. It runs from onCreate
     * and again on every configuration change, so each call replaces the helpers and their filled
     * state.
     */
    public void initView(){

		mViewPager = findViewById(R.id.vp_view);
		mTabLayout = findViewById(R.id.tabs);
		mInflater = LayoutInflater.from(this);
		btn_home = findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		if (getResources().getConfiguration().orientation==
				Configuration.ORIENTATION_LANDSCAPE){//横屏
			reportView = mInflater.inflate(R.layout.report_layout, null);
			skincolorview = mInflater.inflate(R.layout.single_layout, null);
			waterview = mInflater.inflate(R.layout.single_layout, null);
			textureview = mInflater.inflate(R.layout.single_layout, null);
			redbloodview = mInflater.inflate(R.layout.single_layout, null);
			sebanview = mInflater.inflate(R.layout.single_layout, null);
			maokongview = mInflater.inflate(R.layout.single_layout, null);
		} else {//竖屏

			reportView = mInflater.inflate(R.layout.report_layout_port, null);
			skincolorview = mInflater.inflate(R.layout.single_layout_port, null);
			waterview = mInflater.inflate(R.layout.single_layout_port, null);
			textureview = mInflater.inflate(R.layout.single_layout_port, null);
			redbloodview = mInflater.inflate(R.layout.single_layout_port, null);
			sebanview = mInflater.inflate(R.layout.single_layout_port, null);
			maokongview = mInflater.inflate(R.layout.single_layout_port, null);
		}
		// Cleared because a second call after rotation would otherwise keep the stale views ahead
		// of the new ones, and the pages would not match the titles.
		mViewList.clear();
		mViewList.add(reportView);
		mViewList.add(skincolorview);
		mViewList.add(waterview);
		mViewList.add(textureview);
		mViewList.add(redbloodview);
		mViewList.add(sebanview);
		mViewList.add(maokongview);
		// These seven tabs are replaced when setupWithViewPager below rebuilds the tab strip from
		// the adapter, whose titles come from mTitleList.
		final TabLayout.Tab report = mTabLayout.newTab();
		final TabLayout.Tab singtable1 = mTabLayout.newTab();
		final TabLayout.Tab singtable2 = mTabLayout.newTab();
		final TabLayout.Tab singtable3 = mTabLayout.newTab();
		final TabLayout.Tab singtable4 = mTabLayout.newTab();
		final TabLayout.Tab singtable5 = mTabLayout.newTab();
		final TabLayout.Tab singtable6 = mTabLayout.newTab();
		mTabLayout.addTab(report);
		mTabLayout.addTab(singtable1);
		mTabLayout.addTab(singtable2);
		mTabLayout.addTab(singtable3);
		mTabLayout.addTab(singtable4);
		mTabLayout.addTab(singtable5);
		mTabLayout.addTab(singtable6);
		m_reportView = new Report(this,reportView);
		m_skinColorView = new SingleReport(this,skincolorview);
		m_waterView = new SingleReport(this,waterview);
		m_textureView = new SingleReport(this,textureview);
		m_redbloodView = new SingleReport(this,redbloodview);
		m_sebanView = new SingleReport(this,sebanview);
		m_maokongView = new SingleReport(this,maokongview);

		// Fills pages lazily. Nothing happens until bAnalysisFinished is true. After that, each
		// page is filled at most once: it is skipped when its helper's flag (bDataInit or
		// bShowInited) is already set or when its data object is null.
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// 选中页卡时，若该页尚未显示数据则加载分析结果

				if (bAnalysisFinished && (tab.getPosition() == 0)) {
					if(m_reportView.bDataInit)
						return;
					// The summary rebuilds items from the current static data each time, so it
					// reflects whichever data_* objects exist at that moment.
					if(items != null)
					{
						items.clear();
						items = null;
					}
					items = new ArrayList<ReportData>();
					items.add(data_skincolor);
					items.add(data_water);
					items.add(data_texture);
					items.add(data_redblood);
					items.add(data_seban);
					items.add(data_maokong);
					m_reportView.setScore(items,false);
				} else if (bAnalysisFinished && (tab.getPosition() == 1)) {
					if (data_skincolor == null)
						return;
					if(m_skinColorView.bShowInited)
						return;
					m_skinColorView.setReport(data_skincolor);

				} else if (bAnalysisFinished && (tab.getPosition() == 2)) {

					if (data_water == null)
						return;
					if(m_waterView.bShowInited)
						return;
					m_waterView.setReport(data_water);
				} else if (bAnalysisFinished && (tab.getPosition() == 3)) {
					if (data_texture == null)
						return;
					if(m_textureView.bShowInited)
						return;
					m_textureView.setReport(data_texture);
				} else if (bAnalysisFinished && (tab.getPosition() == 4)) {
					if (data_redblood == null)
						return;
					if(m_redbloodView.bShowInited)
						return;
					m_redbloodView.setReport(data_redblood);
				} else if (bAnalysisFinished && (tab.getPosition() == 5)) {
					if (data_seban == null)
						return;
					if(m_sebanView.bShowInited)
						return;
					m_sebanView.setReport(data_seban);
				} else if (bAnalysisFinished && (tab.getPosition() == 6)) {
					if (data_maokong == null)
						return;
					if(m_maokongView.bShowInited)
						return;
					m_maokongView.setReport(data_maokong);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {


			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {


			}
		});

		// The listener is registered before setupWithViewPager, so it also fires for tab changes
		// that come from swiping the pager.
		MyPagerAdapter adapter = new MyPagerAdapter(mViewList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabsFromPagerAdapter(adapter);



	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume:");

	}

	@Override
	public void onDestroy() {
		// Reopened records skip the bitmap loop, because m_BitmapSrc is allocated only on the
		// new-capture path.
		Log.v(TAG, "onDestroy:");
		if(mbNewRecord) {
			for(int i=0; i < 6; i++)
				if(m_BitmapSrc[i] != null && m_BitmapSrc[i].isRecycled()) {
					m_BitmapSrc[i].recycle();
					m_BitmapSrc[i] = null;
				}
		}
		// Reset so the next instance does not fill pages from old static data before its own
		// analysis finishes.
		bAnalysisFinished = false;
		m_reportView=null;
		super.onDestroy();
	}

    @Override
    public void onClick(View v) {
        // btn_home is the only view given this listener, and it closes the report.
        if(v == btn_home) {
            finish();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than AnalysisDone closes the report, including a cancelled preview,
		// which returns 0. On success the summary is filled from the static data_* fields, which
		// this path reads but does not assign.
		if(resultCode != AnalysisDone)
			finish();
		else {
			mViewPager.setCurrentItem(0);
			if(items != null)
			{
				items.clear();
				items = null;
			}
			items = new ArrayList<ReportData>();
			items.add(data_skincolor);
			items.add(data_water);
			items.add(data_texture);
			items.add(data_redblood);
			items.add(data_seban);
			items.add(data_maokong);
			m_reportView.setScore(items,true);
		}
	}

	public Date getCurrentTime()
	{
		// Formats the current time to millisecond text and parses it back. Returns null if parsing
		// fails.
		SimpleDateFormat format =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS");
		String t = format.format(   new Date());
		Date date = null;
		try {
			date = format.parse(t);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		// Sets the layout for the new orientation, which replaces the pager and tab views that
		// initView then looks up again.
		if (getResources().getConfiguration().orientation==
				Configuration.ORIENTATION_LANDSCAPE){//横屏
			setContentView(R.layout.activity_main);
		} else {//竖屏
			setContentView(R.layout.activity_main_port);
		}
		// Read before initView, because the rebuilt pager starts at page 0. Restoring the index
		// afterwards keeps the user on the same tab.
		int tabIndex = mViewPager.getCurrentItem();
		initView();
		if(items != null)
			m_reportView.setScore(items,false);
		mViewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

	/**
	 * Serves prebuilt views from a fixed list. Each page's key object is its own view, so
	 * isViewFromObject compares identity. Titles come from the outer mTitleList by position, so
	 * both lists must have the same length (seven here).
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
			// A view can have only one parent, so destroyItem must remove it before it is added
			// again. The same instance is reused, which keeps whatever it already displays.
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
