/*
 * Shows the home screen and drives the app's update checks. It picks a landscape or portrait
 * layout, swaps the button images by locale, shows the app version, and copies a bundled asset
 * folder onto external storage. TimeThread posts a tick to mHandler every second, and mHandler
 * redraws the date and time. UpdateThread pings the update host and fetches APK and firmware
 * version JSON; if the APK is newer it posts to handler, whose dialog can start a download thread.
 * The download runnables report progress and completion back through handler, which installs the
 * APK after a signature check or runs the firmware step and shows a result dialog. Threads share
 * state through fields such as progress, intercept, updateAPKServer, updateFWServer and
 * strFW_Online.
 */
package hot.com.hotskin.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import hot.com.hotskin.R;
import hot.com.hotskin.database.Person;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick below does nothing; navigation goes through the public pressBtn methods, each of which
 * takes the clicked View.
 */
public class HomeActivity extends Activity implements View.OnClickListener{
    private TextView timeView = null;
    /**
     * Assigned in onCreate before the worker threads start, because those threads call
     * handler.obtainMessage and sendMessage on it.
     */
    public Handler handler = null;
    /**
     * These are message codes for handler. mHandler also uses CMD_NET_CONNECT, but there it means
     * a clock tick. handler has no case for DOWN_UPDATE_FW, so those messages fall to its default
     * branch.
     */
    public final int CMD_NET_CONNECT = 1;
    public final int CMD_NET_CONNECT_VERSON_SAME = 2;
    public final int CMD_NET_CONNECT_VERSON_UNSAME = 3;
    public final int DOWN_UPDATE = 4;
    public final int DOWN_OVER = 5;
    public final int CMD_NET_FW_VERSON_UNSAME = 6;
    public final int DOWN_UPDATE_FW = 7;
    public final int DOWN_OVER_FW = 8;
    public final int Update_FW_DONE = 9;
    public final int Update_VERSION = 16;
    /**
     * Written by a download thread and read on the main thread when DOWN_UPDATE arrives; it holds
     * a percentage computed from bytes read and the content length.
     */
    private int progress;
    private ProgressBar mProgress = null;
    /**
     * Filled from the "update" JSON field by getAPKVersionOnline and getFWVersionOnline. The
     * download runnables open these URLs, and the firmware one is also passed to ReportActivity.
     */
    private String updateAPKServer = null;
    private String updateFWServer = null;
    /**
     * The base URL comes from a system property, with a fallback. The version files are fetched
     * relative to it, and ping uses its host.
     */
    private String mUpdateUrl = System.getProperty("hotskin.update.url", "https://update.example");
    private Thread downLoadThread = null;
    /**
     * Set by the download dialog's cancel button. Once it is true, both download loops exit at
     * their next check.
     */
    private boolean intercept = false;
    private boolean bNewVersion = false;
    private boolean bConectNet = false;
    private ImageView btnMember = null;
    private ImageView btnStart = null;
    private ImageView btnProduct = null;
    private ImageView btnFace = null;
    private Button btnSettings = null;
    /**
     * The firmware dialogs are kept as fields so that later handler cases can dismiss them.
     */
    boolean mbAccessoryOpened = false;
    AlertDialog.Builder UpdateDialog= null;
    AlertDialog.Builder UpdateFWDialog= null;
    AlertDialog downloadingFWdlg= null;
    AlertDialog updattingFWdlg= null;
    AlertDialog updateresultFWdlg= null;
    AlertDialog mPermissionDialog;
    /**
     * All three are requested together by initPermission whenever any one of them is missing.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * installAPK reads the downloaded APK from this path, and UpdateFireWare reads the firmware
     * image from the next one.
     */
    private String mStrUpdatePath = Environment.getExternalStorageDirectory()+"/hotskin_update.apk";
    private String mStrUpdateFirewarePath = Environment.getExternalStorageDirectory()+"/hotskin_fireware.img";
    /**
     * Holds the firmware "code" string from getFWVersionOnline. It is forwarded as the "fwversion"
     * extra and stays null until UpdateThread has fetched it.
     */
    private String strFW_Online = null;
    /**
     * Only its size is used, to decide whether a permission request is needed.
     */
    List<String> mPermissionList = new ArrayList<>();
    private TextView text_version=null;


    /**
     * Order matters here: the layout must be set before initView looks up views, and handler must
     * exist before the threads start. InitModelFiles runs at once, even though the permission
     * request is still pending. If it fails here its errors are only printed, and it runs again
     * after the permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // onConfigurationChanged makes the same layout choice again.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.activity_home);
        else
            setContentView(R.layout.activity_home_port);

        // Runtime permission checks apply only from API 23 on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            initPermission();

        initView();
        InitModelFiles();

        // Created on the main thread, so handleMessage runs on the UI thread, where it may touch
        // views and show dialogs posted from worker threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strTip = null;
                switch (msg.what) {
                    case CMD_NET_CONNECT:{
                        Toast.makeText(HomeActivity.this, R.string.btn_net_fail, Toast.LENGTH_LONG).show();
                        bConectNet = false;
                    }break;
                    case CMD_NET_CONNECT_VERSON_SAME:{
                        Toast.makeText(HomeActivity.this, R.string.btn_version_lastest, Toast.LENGTH_LONG).show();
                        bConectNet = true;
                    }break;
                    // msg.obj carries the online version string from UpdateThread. When it is null
                    // the update dialog is skipped.
                    case CMD_NET_CONNECT_VERSON_UNSAME:{
                        if (msg.obj == null) {
                            break;
                        }
                        showUpdataDialog(msg.obj.toString());
                        bConectNet = true;
                        bNewVersion = true;
                        // showUpdataDialog only fills in the builder; the dialog is shown here.
                        if( UpdateDialog != null)
                            UpdateDialog.show();
                    }break;
                    case DOWN_UPDATE:{
                        // mProgress is assigned in showDownloadDialog before the download thread
                        // starts, so it is set by the time this message arrives.
                        mProgress.setProgress(progress);
                    }break;
                    case DOWN_OVER:{
                        // installAPK runs here on the main thread, after the download loop has
                        // seen the end of the stream.
                        installAPK();
                    }break;
                    case CMD_NET_FW_VERSON_UNSAME:{
                        if (msg.obj == null) {
                            break;
                        }
                        showUpdataFireWareDialog(msg.obj.toString());
                        bConectNet = true;
                        if( UpdateFWDialog != null)
                            UpdateFWDialog.show();
                    }break;
                    // When the firmware download ends, the downloading dialog is swapped for a
                    // non-cancelable one. UpdateFWThread then reports back with Update_FW_DONE.
                    case DOWN_OVER_FW:{
                        if(downloadingFWdlg != null) downloadingFWdlg.dismiss();
                        AlertDialog.Builder builder=new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("正在升级，请稍候");
                        builder.setMessage("此过程大约需要20秒，请勿拔出手机！！！");
                        builder.setCancelable(false);
                        builder.create();
                        updattingFWdlg = builder.show();
                        new UpdateFWThread().start();
                    }break;
                    case Update_FW_DONE:{
                        // obj is a Boolean, sent either by UpdateFWThread or as false by the
                        // firmware download's catch block. It is unboxed here.
                        boolean bResult = (boolean)msg.obj;
                        // Both dialogs are dismissed because a failure can arrive while the
                        // download dialog is still showing, before the updating dialog exists.
                        if(downloadingFWdlg != null) downloadingFWdlg.dismiss();
                        if(updattingFWdlg != null) updattingFWdlg.dismiss();
                        AlertDialog.Builder builder=new AlertDialog.Builder(HomeActivity.this);
                        if(bResult){
                            builder.setTitle("升级完成。");
                            builder.setMessage("请重启设备开关");
                            // The listener is empty; the positive button dismisses the dialog by
                            // itself.
                            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                        else {
                            builder.setTitle("升级失败！");
                            builder.setMessage("请确保设备已连接，然后重试。");
                            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        }
                        builder.create();
                        updateresultFWdlg = builder.show();
                    }break;
                    case Update_VERSION:{
                        // This needs a non-null obj. It appends " fw:<value> " to the app version
                        // text.
                        strTip = msg.obj.toString();
                        text_version.setText(text_version.getText() + " " + "fw:"+strTip + " ");
                    }break;
                    default:
                        break;
                }
            }
        };

        new TimeThread().start();
        new UpdateThread().start();

    }

    /**
     * Runs again after every configuration change, because setContentView replaces all views and
     * the fields must be looked up again.
     */
    private void initView() {
        btnMember = (ImageView)findViewById(R.id.btn_member);
        btnStart = (ImageView)findViewById(R.id.btn_start);
        btnProduct = (ImageView)findViewById(R.id.btn_products);
        btnFace = (ImageView)findViewById(R.id.btn_face);
        btnSettings = (Button)findViewById(R.id.btn_setting);
        Configuration config = getResources().getConfiguration();
        // The country is taken from the older locale field, while the language comes from
        // getLocales on API 24 and later. zh-TW, zh-HK or zh-SG select the _zh images, zh-CN
        // selects _ch, and en-US selects _en.
        String strCountry = config.locale.getCountry();
        Locale mLocale = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            mLocale = getResources().getConfiguration().getLocales().get(0);
        else
            mLocale = getResources().getConfiguration().locale;

        if(mLocale.getLanguage().equals("zh")) {//中文
            if(strCountry.equals("TW")
                || strCountry.equals("HK")
                || strCountry.equals("SG")
            ){//繁体
                btnMember.setImageResource(R.drawable.home_btn_member_selector_zh);
                btnStart.setImageResource(R.drawable.home_btn_start_selector_zh);
                btnProduct.setImageResource(R.drawable.home_btn_product_selector_zh);
                btnFace.setImageResource(R.drawable.home_btn_setting_selector_zh);
            }
            else {
                btnMember.setImageResource(R.drawable.home_btn_member_selector_ch);
                btnStart.setImageResource(R.drawable.home_btn_start_selector_ch);
                btnProduct.setImageResource(R.drawable.home_btn_product_selector_ch);
                btnFace.setImageResource(R.drawable.home_btn_setting_selector_ch);
            }
        }
        else{
            btnMember.setImageResource(R.drawable.home_btn_member_selector_en);
            btnStart.setImageResource(R.drawable.home_btn_start_selector_en);
            btnProduct.setImageResource(R.drawable.home_btn_product_selector_en);
            btnFace.setImageResource(R.drawable.home_btn_setting_selector_en);
        }

        timeView = (TextView) findViewById(R.id.home_time);
        text_version = (TextView) findViewById(R.id.text_version);
        // getVersionCode throws if the package is not found. The exception is only printed, and
        // the text keeps its layout default.
        try{
            text_version.setText("app:"+getVersionCode());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and logs an error when the downloaded image is missing. UpdateFWThread
     * delivers the result to handler as Update_FW_DONE.
     */
    private Boolean UpdateFireWare() {
        boolean bResult = false;

        File file = new File(mStrUpdateFirewarePath);
        if(file.exists() == false) {
           Log.e("HomeActivity", "can not find update.img");
            return bResult;
        }

        return bResult;
    }

    /**
     * The array is sized from available() once the stream opens. If opening fails, null is
     * returned. Errors while closing are ignored.
     */
    public  byte[] readFileByBytes(String fileName) {
        byte[] bytes = null;
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            int length = in.available();
            bytes = new byte[length];
            Log.e("==", "length inavailable: " + length);
            int byteread = 0;
            while ((byteread = in.read(bytes)) != -1) {
            }
            Log.e("==", "byteread: " + byteread);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }
        }
        return bytes;
    }

    /**
     * Marks the session as a guest login before starting ReportActivity. The firmware extras are
     * null if UpdateThread has not fetched them yet.
     */
    public void pressBtnStart(View v) {
        HotApplication currapp = (HotApplication)this.getApplication();
        currapp.setLoginstatus(false);
        Person user = new Person();
        user.setName("Guest");
        currapp.setPerson(user);

        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, ReportActivity.class);
        intent.putExtra("folder", "");
        intent.putExtra("fwversion", strFW_Online);
        intent.putExtra("fwserver", updateFWServer);
        startActivity(intent);
    }
    public void pressBtnMember(View v) {
        Intent intent=new Intent(this, MemberActivity.class);
        startActivity(intent);
    }
    public void pressBtnProduct(View v) {
        Intent intent=new Intent(this, ProductsActivity.class);
        startActivity(intent);
    }
    public void pressBtnSetting(View v) {
        Intent intent=new Intent(this, SettingActivity.class);
        startActivity(intent);
    }
    public void pressBtnFace(View v) {
        Intent intent=new Intent(this, FaceDetectActivity.class);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Splits both strings on dots and compares segment by segment: first by length, then by text.
     * For example, "1.10.2" vs "1.9" gives equal at segment 0, then lengths 2 vs 1, so 1
     * (greater). "1.2" vs "1.2.0" matches over 2 segments, then 2-3 gives -1. Only the sign is
     * meaningful. A null argument throws.
     */
    public int compareVersion(String version1, String version2) throws Exception {
        if (version1 == null || version2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);//取最小长度值
        int diff = 0;
        // diff is assigned inside the condition. When the loop stops, diff holds the deciding
        // length difference or compareTo result, or 0 if every shared segment matched.
        while (idx < minLength
                && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0//先比较长度
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {//再比较字符
            ++idx;
        }
        //如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        return diff;
    }
    /**
     * Returns the installed package's versionName. This is the string that UpdateThread compares
     * with the online code.
     */
    private String getVersionCode() throws Exception {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
        String version = info.versionName;
        return version;
    }
    /**
     * Runs the system ping twice with a 64-byte payload to the host of mUpdateUrl, and blocks
     * until the process exits. It returns true only on exit status 0, so call it off the main
     * thread, as UpdateThread does.
     */
    public boolean ping() {
        try {
            String ip = Uri.parse(mUpdateUrl).getHost();// ping 的地址，可以换成任何一种可靠的外网
            Process p = Runtime.getRuntime().exec("ping " + "-c" + " 2 " + " -s" + " 64" + " " + ip);// ping 2次
            int status = p.waitFor();
            if (status == 0) {
                return true;
            }
        } catch (IOException | InterruptedException e) {
        }
        return false;
    }
    /**
     * Sends a GET with 5-second connect and read timeouts and reads only the first line of the
     * reply as JSON. It returns its "code" field and stores "update" into updateAPKServer as a
     * side effect. A non-200 status returns null, and a missing key throws JSONException.
     */
    private String getAPKVersionOnline() throws IOException, JSONException {
        URL url = new URL(mUpdateUrl + "/hot/hotskinversion.v");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //设置请求方法
        conn.setRequestMethod("GET");
        //设置连接超时时间
        conn.setConnectTimeout(5000);
        //设置读取超时时间
        conn.setReadTimeout(5000);

        // 获取服务器端响应码
        String retCode;
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // 获取输入流
            InputStream is = conn.getInputStream();
            // 写回字符串
            retCode = (new BufferedReader(new InputStreamReader(is))).readLine();
            JSONObject rtnObj = new JSONObject(retCode);
            retCode = rtnObj.getString("code");
            updateAPKServer = rtnObj.getString("update");
        } else {
            retCode = null;
        }
        conn.disconnect();
        return retCode;
    }
    /**
     * Has no status check, so a failed request shows up as an exception from getInputStream. It
     * reads one JSON line, returns "code", and stores "update" in updateFWServer.
     */
    private String getFWVersionOnline() throws IOException, JSONException {
        URL url = new URL(mUpdateUrl + "/hot/ds02/ds02_fireware.v");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        //设置读取超时时间
        conn.setReadTimeout(8000);

        // 获取输入流
        InputStream is = conn.getInputStream();
        // 写回字符串
        String retCode = (new BufferedReader(new InputStreamReader(is))).readLine();
        JSONObject rtnObj = new JSONObject(retCode);
        retCode = rtnObj.getString("code");
        updateFWServer = rtnObj.getString("update");
        conn.disconnect();

        return retCode;
    }

    /**
     * Only builds the dialog; the caller shows it. The download button opens the progress dialog,
     * which starts the download.
     */
    protected void showUpdataDialog(String  strVersion) {
        UpdateDialog= new AlertDialog.Builder(this);
        UpdateDialog.setTitle(getString(R.string.str_version_new));
        UpdateDialog.setMessage(getString(R.string.str_version_update) + strVersion);
        UpdateDialog.setPositiveButton(R.string.str_download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog();
            }
        });
        UpdateDialog.setNegativeButton(R.string.str_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        UpdateDialog.create();
    }

    /**
     * The confirm button dismisses this dialog and then starts the firmware download through
     * showUpdateFireWareDialog.
     */
    protected void showUpdataFireWareDialog(String  strVersion) {
        UpdateFWDialog= new AlertDialog.Builder(this);
        UpdateFWDialog.setTitle("发现新固件，建议您更新~("+ strVersion + ")");
        UpdateFWDialog.setMessage("更新过程中请勿拔出手机直至更新完成！！！否则设备可能无法使用，此过程大约需要30秒钟。");
        UpdateFWDialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showUpdateFireWareDialog();
            }
        });
        UpdateFWDialog.setNegativeButton(R.string.str_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        UpdateFWDialog.create();
    }

    /**
     * The progress bar is taken from the inflated view before download is called, so DOWN_UPDATE
     * always has a bar to update. Cancel only sets intercept; the loop stops at its next check.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.str_version_new));
        final LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.download_apk, null);
        mProgress = (ProgressBar)v.findViewById(R.id.progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 设置取消状态
                intercept = true;
            }
        });
        builder.show();
        // 下载文件
        download(mdownApkRunnable);
    }

    /**
     * This dialog is non-cancelable and kept in downloadingFWdlg, so only DOWN_OVER_FW or
     * Update_FW_DONE can dismiss it.
     */
    private void showUpdateFireWareDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("正在下载固件...");
        builder.setMessage("请稍候");
        builder.setCancelable(false);
        builder.create();
        downloadingFWdlg = builder.show();
        download(mdownFWRunnable);
    }

    /**
     * Runs on the thread created by download. Each 1 KB chunk updates progress: with a length of
     * 2048000, after 1024000 bytes it is 50. At the end of the stream, DOWN_OVER is posted.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(updateAPKServer);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                int length = conn.getContentLength();
                File file = new File(mStrUpdatePath);
                try (InputStream is = conn.getInputStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    while (!intercept) {
                        int numread = is.read(buffer);
                        // The end-of-stream read returns -1, and Math.max keeps that from lowering
                        // count.
                        count += Math.max(numread, 0);
                        //计算进度条的当前位置
                        progress = (int) (((float) count / length) * 100);
                        //更新进度条
                        handler.sendEmptyMessage(DOWN_UPDATE);
                        if (numread <= 0) {
                            //下载完成通知安装
                            handler.sendEmptyMessage(DOWN_OVER);
                            break;
                        }
                        fos.write(buffer, 0, numread);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same loop as the APK download, but it writes to the firmware path and posts DOWN_UPDATE_FW
     * and then DOWN_OVER_FW.
     */
    private Runnable mdownFWRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(updateFWServer);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                int length = conn.getContentLength();
                File file = new File(mStrUpdateFirewarePath);
                try (InputStream is = conn.getInputStream();
                     FileOutputStream fos = new FileOutputStream(file)) {
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    while (!intercept) {
                        int numread = is.read(buffer);
                        count += numread;
                        //计算进度条的当前位置
                        progress = (int) (((float) count / length) * 100);
                        //更新进度条
                        handler.sendEmptyMessage(DOWN_UPDATE_FW);
                        if (numread <= 0) {
                            //下载完成通知升级
                            handler.sendEmptyMessage(DOWN_OVER_FW);
                            break;
                        }
                        fos.write(buffer, 0, numread);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reports failure through Update_FW_DONE, so the handler dismisses the
                // non-cancelable download dialog and shows the failure result.
                handler.sendMessage(handler.obtainMessage(Update_FW_DONE, false));
            }
        }
    };

    /**
     * Each call starts a new thread, and the field keeps only the most recent one.
     */
    private void download(Runnable runnable) {
        downLoadThread = new Thread(runnable);
        downLoadThread.start();
    }

    // 下载完成后自动安装
    private void installAPK() {
        // Exits silently if the file is missing. A package that fails hasMatchingSignature is
        // deleted and not installed.
        File apkfile = new File(mStrUpdatePath);
        Uri uri = Uri.fromFile(apkfile);
        if (!apkfile.exists()) {
            return;
        }
        if (!hasMatchingSignature(apkfile)) {
            Log.e("HomeActivity", "update package signature does not match installed app");
            apkfile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 on, the file is exposed through a FileProvider content URI with a read
        // grant. The authority must match a FileProvider registered for this package. Earlier
        // versions use the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri =
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        else {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * getPackageArchiveInfo returns null if the file cannot be parsed. The archive must carry
     * signatures and this app's package name, and its signature array must equal the installed one
     * element by element, in order.
     */
    private boolean hasMatchingSignature(File apkfile) {
        PackageManager manager = getPackageManager();
        PackageInfo archive = manager.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Collects the permissions not yet granted. If any are missing, it requests all three under
     * code 321, which onRequestPermissionsResult checks.
     */
    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }

        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, 321);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A single denied result is enough to show the dialog. Its settings button opens the
        // details page for the hard-coded package name.
        if (321 == requestCode) {
            boolean hasPermissionDismiss = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }

            if (hasPermissionDismiss) {
                mPermissionDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.PermissDiss))
                        .setPositiveButton(getString(R.string.setup), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPermissionDialog.cancel();
                                //返回原生设置界面
                                Uri uri = Uri.parse("package:hot.com.hotskin");
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPermissionDialog.cancel();
                            }
                        })
                        .create();
                mPermissionDialog.show();
            } else {
                //全部权限通过，可以进行下一步操作。。。
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        InitModelFiles();
                    }
                }.start();

            }
        }
    }

    /**
     * Copies the asset folder to a folder of the same name at the root of external storage.
     */
    void InitModelFiles(){
        copyFilesFromAssets(this, "ZeuseesFaceTracking", Environment.getExternalStorageDirectory() + File.separator+ "ZeuseesFaceTracking");
    }

    /**
     * Recurses through the asset tree. An empty listing is treated as a file and copied in 1 KB
     * chunks; otherwise the folder is created and each child is copied. Each call catches its own
     * exceptions, so one failed file does not stop its siblings. mkdir also fails when the folder
     * already exists, and the copy continues anyway.
     */
    public void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);
            if (fileNames.length <= 0) {
                //here.txt is not a folder,means it is a file
                File file = new File(newPath);
                //if file name contains some special character, like ":", will thrown out exception:couldn't create
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取字节序列
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            } else {
                //here.txt is a folder
                File dirFile = new File(newPath);
                if (!dirFile.mkdir()) {
                    //if the folder exists or create failed ,will enter the branch
                    Log.d("mkdir", "can't make folder");
                }
                for (String fileName : fileNames) {
                    // For example, "ZeuseesFaceTracking/a.bin" is copied to
                    // "<external>/ZeuseesFaceTracking/a.bin".
                    copyFilesFromAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These lifecycle overrides only call through to super.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called only when the activity handles configuration changes itself; otherwise it is
     * recreated. The version text is rebuilt by initView with only the app version.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(R.layout.activity_home);
        else
            setContentView(R.layout.activity_home_port);
        initView();
    }

    /**
     * Reads the local version, then pings. If the host is unreachable it stops without posting
     * anything. Both fetches share one try, so if the APK fetch fails, the firmware fetch is
     * skipped. If compareVersion throws, for example on a null online version, c stays 0 and
     * nothing is posted. Only c < 0 (online newer) triggers the update dialog.
     */
    class UpdateThread extends Thread {
        @Override
        public void run() {
            String strVersion = null;
            String strVersionOnline = null;
            try {
                strVersion = getVersionCode();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            bConectNet = ping();
            if(!bConectNet){
                return;
            }
            try {
                strVersionOnline = getAPKVersionOnline();
                strFW_Online = getFWVersionOnline();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int c = 0;
            try {
                c = compareVersion(strVersion, strVersionOnline);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if(c==0){
                return;
            }
            else if(c<0){
                Message msg = handler.obtainMessage();
                msg.obj = strVersionOnline;
                msg.what = CMD_NET_CONNECT_VERSON_UNSAME;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs UpdateFireWare off the main thread and posts its result to handler as Update_FW_DONE.
     */
    class UpdateFWThread extends Thread {
        @Override
        public void run() {
            Boolean bResult = false;
            bResult = UpdateFireWare();
            Message msg = handler.obtainMessage();
            msg.obj = bResult;
            msg.what = Update_FW_DONE;
            handler.sendMessage(msg);
        }
    }

    //每隔一秒通知刷新页面上的时间显示
    class TimeThread extends Thread {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = CMD_NET_CONNECT;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!isDestroyed());
        }
    }

    /**
     * Created during construction on the main thread, so ticks are handled on the UI thread.
     * Calendar.MONTH starts at 0, hence the +1. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
     * Month and day are not zero-padded; only the HH:mm:ss part is always two digits per field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CMD_NET_CONNECT:
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getDefault());
                    String strYear = String.valueOf(calendar.get(Calendar.YEAR));
                    String strMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    String strDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                    String strW = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
                    String strWeek=null;
                    if ("1".equals(strW)) {strWeek = getResources().getString(R.string.str_sunday);}
                    else if ("2".equals(strW)) {strWeek = getResources().getString(R.string.str_monday);}
                    else if ("3".equals(strW)) {strWeek = getResources().getString(R.string.str_tuesday);}
                    else if ("4".equals(strW)) {strWeek = getResources().getString(R.string.str_wednesday);}
                    else if ("5".equals(strW)) {strWeek = getResources().getString(R.string.str_thuesday);}
                    else if ("6".equals(strW)) {strWeek = getResources().getString(R.string.str_friday);}
                    else if ("7".equals(strW)) {strWeek = getResources().getString(R.string.str_satuday);}
                    //时间与2位时间判断补零
                    CharSequence sysTime = DateFormat.format("HH:mm:ss", System.currentTimeMillis());
                    timeView.setText(getString(R.string.str_time) + ": " + strYear +"-"
                            + strMonth +"-" + strDay + " " + strWeek+ "  " + sysTime);
                    break;
            }
        }
    };
}
