/*
 * Holds process-wide state: static identifiers and a debug flag, the current Person and login
 * flag, and a static application context that getContext returns once onCreate has run. onCreate
 * sets that context, starts TCAgent with uncaught-exception reporting, then initialises
 * ExceptionCrashHandler.
 */
package hot.com.hotskin.ui;

import android.app.Application;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import hot.com.hotskin.database.Person;
import hot.com.hotskin.util.ExceptionCrashHandler;

public class HotApplication extends Application {
	//应用全局变量
	
	public static String oemid="";
	public static String uid = "";
	public static String hid = "";
	public static boolean isDebug=false;

	public Person thePerson = new Person();

	public Person getPerson(){
		return  thePerson;
	}

	public void setPerson(Person param){
		thePerson = param;
	}


	public boolean m_bLogined = false;
	public boolean getLoginstatus(){
		return  m_bLogined;
	}
	public void setLoginstatus(boolean param){
		m_bLogined = param;
	}

	public boolean m_bMainExit = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getContext works for everything initialised below; before onCreate it
		// returns null.
		appcontext = getApplicationContext();
		//TalkingData
		TCAgent.init(getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", "HotFtp");
		TCAgent.setReportUncaughtExceptions(true);
		initImageLoader(getApplicationContext());
		//异常捕获
		ExceptionCrashHandler handler = ExceptionCrashHandler.getInstance();
		handler.init(this);
	}

	public static void initImageLoader(Context context) {
	}

	private static Context appcontext;
	public static Context getContext(){
		return appcontext;
	}

}
