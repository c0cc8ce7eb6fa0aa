/*
 * Wraps an accessory-attached camera device so an app can initialise it, open and stop the
 * preview, change the light mode, read the battery level and update firmware. The caller passes a
 * Context and a parent Handler. An internal Handler turns device messages into permission state
 * and decoded frames, then forwards each message to the parent. A background thread retries until
 * the camera reports formats and then starts a connection thread that streams data. The expected
 * order is HTInitDev, then HTOpenCam after permission is granted, then HTStopCam before
 * HTUninitDev, and onDestory at the end.
 */
package com.sysazo.htds02sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import norelsys.com.ns108xalib.Model.UvcSupportFormat;
import norelsys.com.ns108xalib.NS108XAccDevice;

public class HotDS02Dev {
    public interface HTFrameCB{
        void OnFramecb(Bitmap bitmap);
    }
    public static final int Message_SHOWLOG = 4097;
    public static final int Message_OPENCAM = 4098;
    public static final int Message_StillCap = 4099;
    public static final int Message_FRAME = 4100;
    private String TAG ="HotDS02DevClass";

    private Context mContext = null;
    private Handler mhParentHandler = null;
    private NS108XAccDevice mNSDevice = null;

    private HTFrameCB mframeCB = null;

    // 相机是否正在打开中 / 外设是否已打开
    private volatile boolean NSStartingState = false;
    private boolean m_bOpenAccessoryed = false;

    private ConnectThread2 connectThread = null;

    private Thread openCamThread = null;

    /**
     * Set while HTStopCam runs, so that a second stop or an uninit during a stop returns
     * S_DeviceBusy.
     */
    private boolean mbStopstatus = false;

    /**
     * Holds at most the last five positive battery readings, which are averaged in closeReceiver.
     */
    private ArrayList<Float> mBattery =null;
    /**
     * Starts at 1.0; closeReceiver lowers it only when a new average is smaller.
     */
    private Float mCurretBattery = 1.0f;

    private Handler m_handler = null;

    private boolean mbPerMission = false;
    EnumInitCode emInitCode = EnumInitCode.S_Init_Failed;
    boolean emCameraStatus = false;

    EnumLightType emLightType = EnumLightType.ENUM_LIGHT_OFF;
    // 构造函数，传入上下文环境
    public HotDS02Dev(Context context,Handler hParent) {
        mContext = context;
        mhParentHandler = hParent;


        // The no-argument Handler is bound to the Looper of the constructing thread, so frame
        // decoding and the frame callback run on that thread.
        m_handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    // A device message whose obj is an int result code for the accessory
                    // permission request; it updates the state that HTOpenCam and HTgetInitStatsus
                    // read.
                    case 99:{
                        int result = (int) msg.obj;
                        switch (result) {
                            case 1:
                                // Accessory request permission results: OK
                                mbPerMission = true;
                                emInitCode = EnumInitCode.S_Init_OK;
                                break;

                            case 2:
                                // Accessory request authorization results: failed
                                m_bOpenAccessoryed = false;
                                if (connectThread != null) {
                                    connectThread.stopConnect();
                                }
                                connectThread = null;
                                emInitCode = EnumInitCode.S_Init_Failed;
                                emCameraStatus = false;
                                break;

                            case 3:
                                // Accessory request authorization results: deny
                                mbPerMission = false;
                                emInitCode = EnumInitCode.S_Init_User_deny;
                                break;
                        }
                    }break;

                    case Message_FRAME:{
                            byte[] jpeg1 = (byte[]) msg.obj;

                            // Each frame arrives as JPEG bytes; if decoding returns null, the
                            // callback is skipped.
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg1, 0, jpeg1.length);

                            if(bitmap != null && mframeCB != null){
                                mframeCB.OnFramecb(bitmap);
                            }
                    }break;
                }

                // Every message, handled here or not, is copied into a new Message and forwarded
                // to the parent with the same what and obj.
                Message hmsg = new Message();
                hmsg.what = msg.what;
                hmsg.obj = msg.obj;
                mhParentHandler.sendMessage(hmsg);
            }
        };

        // The context must be an Activity, or this cast throws ClassCastException.
        mNSDevice = new NS108XAccDevice((Activity) mContext, m_handler);

        mBattery = new ArrayList<Float>();

        // 注册断开、拍照和电量事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norelsys.accessory.action.ACCESSORY_CLOSED");
        intentFilter.addAction("com.norelsys.uvc.action.UVC_SNAPSHOT");
        intentFilter.addAction("com.norelsys.uvc.action.UVC_CHARGE");

        // The receiver stays registered until onDestory unregisters it.
        mContext.registerReceiver(closeReceiver, intentFilter);
    }


    public EnumCode HTInitDev(){
        // A running device is reported as busy rather than reopened.
        if(mNSDevice.isRunning()){
            return EnumCode.S_DeviceBusy;
        }
        // The status stays at this value until a result code 99 message sets OK, failed or denied.
        emInitCode = EnumInitCode.S_Init_WaitFor_Allow;

        m_bOpenAccessoryed = mNSDevice.openAccessory();                              //初始化外置外设

        if(m_bOpenAccessoryed){
            return EnumCode.S_OK;
        }else{
            return EnumCode.S_AccessoryFailed;
        }
    }

    public EnumInitCode HTgetInitStatsus(){
        return emInitCode;
    }

    public boolean HTgetCameraStatsus(){
        return emCameraStatus;
    }

    public EnumCode HTOpenCam(HTFrameCB frameCallback, EnumLightType value){
        // The callback is stored before any check, so it replaces the previous one even when the
        // call is refused.
        mframeCB = frameCallback;
        // Both the accessory open and the granted permission are needed; either missing gives
        // S_AccessoryFailed.
        if(m_bOpenAccessoryed == false || mbPerMission == false){
            return EnumCode.S_AccessoryFailed;
        }

        if(mNSDevice == null){
            return EnumCode.S_ObjectNotExist;
        }else {

            if(openCamThread != null && openCamThread.isAlive()){
                return EnumCode.S_DeviceBusy;
            }

            if(mNSDevice.isRunning()){
                return EnumCode.S_DeviceBusy;
            }


            if(connectThread != null && connectThread.isRunning()){
                return EnumCode.S_DeviceBusy;
            }

            // Returns S_OK as soon as the open thread starts; success is signalled later by
            // Message_OPENCAM to the parent and by HTgetCameraStatsus.
            NSStartOpenCam(value);
        }

        return EnumCode.S_OK;
    }

    public EnumCode HTStopCam(){
        if(mbStopstatus){
            return EnumCode.S_DeviceBusy;
        }
        // Guards against re-entry, and is cleared on both returns below.
        mbStopstatus = true;
        if(openCamThread != null && openCamThread.isAlive()){
            NSStartingState = false;
            try {
                // Waits for the open thread to leave its retry loop first, so a connection it has
                // just started is stopped below too.
                openCamThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (connectThread != null) {
            connectThread.stopConnect();
        }
        connectThread = null;
        emCameraStatus = false;

        // If the device still reports running after the connection is stopped, the open thread
        // reference is kept and busy is returned, so the caller may retry.
        if(mNSDevice.isRunning()){
            mbStopstatus = false;
            return EnumCode.S_DeviceBusy;
        }

        openCamThread = null;
        mbStopstatus = false;
        return EnumCode.S_OK;
    }

    /**
     * Refuses while a stop is in progress, the open thread is alive, the device runs, or a
     * connection thread object exists; HTStopCam is what nulls that reference, so it must run
     * first.
     */
    public EnumCode HTUninitDev(){
        if(mbStopstatus){
            return EnumCode.S_DeviceBusy;
        }
        if(openCamThread != null && openCamThread.isAlive()){
            return EnumCode.S_DeviceBusy;
        }

        if(mNSDevice != null && mNSDevice.isRunning()){
            return EnumCode.S_DeviceBusy;
        }

        if(connectThread!= null && connectThread != null){
            return EnumCode.S_DeviceBusy;
        }

        if (mNSDevice != null) {
            mNSDevice.closeAccessory();                                               //关闭外置外设
        }

        m_bOpenAccessoryed = false;

        mBattery.clear();

        return EnumCode.S_OK;
    }

    /**
     * Unregisters the receiver first, then stops, uninitialises and destroys the device in that
     * order; the return codes of the stop and uninit calls are not checked.
     */
    public void onDestory(){
        mContext.unregisterReceiver(closeReceiver);

        HTStopCam();
        HTUninitDev();
        mNSDevice.onDestroy();
    }


    //获取电量信息
    public float HTGetBattery(){
        return mCurretBattery;
    }

    public EnumLightType HTGetLight(){
        return emLightType;
    }
    /**
     * Refused while the open thread is retrying; otherwise it stops the camera and reopens it with
     * the new light mode and the stored frame callback.
     */
    public EnumCode HTSetLight(EnumLightType emLightType){
        EnumCode emResult = EnumCode.S_OK;
        if (NSStartingState == true){
            return EnumCode.S_DeviceBusy;
        }

        //关闭相机，再改变灯光模式
        emResult = HTStopCam();

        if (emResult == EnumCode.S_OK) {
            emResult = HTOpenCam(mframeCB, emLightType);
        }

        return emResult;
    }

        /*
                      打开相机时的设备初始化过程
        * */
    private boolean NSStartOpenCam(final EnumLightType value){
        // The flag is returned right after the thread starts, before the thread has changed it.
        boolean[] bRet = new boolean[1];
        bRet[0] = true;

        openCamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int iTryTimes=0;
                NSStartingState=true;
                List<UvcSupportFormat> supportFormatList;
                // Runs at most 11 passes, with iTryTimes going from 0 to 10, each sleeping 200 ms,
                // which is about 2.2 s in all; HTStopCam can end it early by clearing
                // NSStartingState.
                while (NSStartingState &&(iTryTimes <=10)) {
                    //获取相机设备支持的格式列表
                    //如果相机初始化未成功，此过程可能需要重复多次，等待相机初始化完成
                    if(mNSDevice==null) return;
                    supportFormatList = mNSDevice.getSupportFormat();

                    //延时200ms，等待相机初始化
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    iTryTimes++;
                    // An empty format list means the camera is not ready yet, so the pass is
                    // counted and the loop retries.
                    if (supportFormatList.size() == 0) continue;


                    //设置增益后再 uvcInit(3)
                    //这一步后使用不同的增益值，可以实现不同光源效果
                    int gain = 2;

                    // Gain maps from the light type: UV gives 4, ENUM_LIGHT_Por gives 3, and white
                    // or any other type keeps 2.
                    if (value != EnumLightType.ENUM_LIGHT_WHITE) {
                        if (value == EnumLightType.ENUM_LIGHT_Por) {
                            gain = 3;
                        } else if (value == EnumLightType.ENUM_LIGHT_UV) {
                            gain = 4;
                        }
                    }
                    emLightType = value;
                    mNSDevice.setGainValue((short) gain);
                    mNSDevice.setSnapDelay(300);
                    //初始化相机，确认由何种格式开始拍照
                    mNSDevice.uvcInit(3);

                    //开始连接通讯，即开始获取相机数据
                    connectThread = new ConnectThread2(mNSDevice, m_handler);
                    connectThread.startConnect();

                    emCameraStatus = true;
                    mhParentHandler.sendEmptyMessage(HotDS02Dev.Message_OPENCAM);
                    NSStartingState=false;
                    bRet[0] = true;
                    return;
                }
                //如果此处仍未找到相机设备，则无法继续
                NSStartingState=false;
                bRet[0] = false;
            }
        });
        openCamThread.start();

        return bRet[0];
    }
    // 依次读取设备的各项参数
    private boolean getDevAvalible(){
        mNSDevice.getGain();

        mNSDevice.getBrightness();

        mNSDevice.getSharpness();

        mNSDevice.getAwbTempretureAuto();

        mNSDevice.getGamma();

        return true;
    }

    public String HTGetVersion(){
        return mNSDevice.getVersion();
    }

    public int HTGetFWVersion(){
        return mNSDevice.getDeviceFwVersion();
    }

    public String HTGetSN(){
        return mNSDevice.getSN();
    }

    public boolean HTIsRunning(){
        // True only when both the connection thread and the device exist and at least one of them
        // reports running.
        if(connectThread != null && mNSDevice != null){
            if(mNSDevice.isRunning() || connectThread.isRunning()){
                return true;
            }
        }

        return false;
    }

    /**
     * Checks in order that the file exists, reads it whole, validates it with checkFwData and then
     * writes it with updateFw; a missing file gives S_Param_Error, and any later failure is logged
     * and reported as S_DeviceBusy.
     */
    public EnumCode HTUpdateFW(String SrcfileName, String type)
    {
        File file = new File(SrcfileName);
        if(file.exists() == false){
            Log.e(TAG, "file not exists! ");
            return EnumCode.S_Param_Error;
        }

        byte[] buffer = readFileByBytes(SrcfileName);
        if(buffer == null){
            Log.e(TAG, "readFileByBytes failed ");
            return EnumCode.S_DeviceBusy;
        }


        if (mNSDevice.checkFwData(buffer) == false) {
            Log.e(TAG, "checkFwData failed ");
            return EnumCode.S_DeviceBusy;
        }

        if (mNSDevice.updateFw(buffer,type) == false) {
            Log.e(TAG, "updateFw failed ");
            return EnumCode.S_DeviceBusy;
        }

        return EnumCode.S_OK;
    }

    public boolean HTChipReset()
    {
        return mNSDevice.chipReset();
    }

    /**
     * Close errors are printed and swallowed so that they cannot replace the result of the read.
     */
    private void closeQuietly(Closeable closeable){
        try {
            if(closeable != null){
                closeable.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the full file contents, or null if opening or reading throws; the file is closed in
     * every case.
     */
    private byte[] readFileByBytes(String fileName)
    {
        RandomAccessFile file = null;
        byte[] result = null;

        try {
            file = new RandomAccessFile(new File(fileName), "r");

            // The array is sized from the file length cast to int, so the whole file is read in
            // one readFully call.
            byte[] data = new byte[(int)file.length()];

            file.readFully(data);

            result = data;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(file);
        }
        return result;
    }

    /**
     * Besides close events, this receiver forwards snapshot events to the parent as
     * Message_StillCap and turns charge events into the battery level.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.norelsys.uvc.action.UVC_SNAPSHOT".equals(action)){
                mhParentHandler.sendEmptyMessage(Message_StillCap);
            }

            if("com.norelsys.uvc.action.UVC_CHARGE".equals(action)){
                float fCharge=intent.getFloatExtra("CHARGE",0);
                // Maps the reported voltage linearly onto a fraction: 3.8 gives (3.8-2.7)/1.1 =
                // 1.0 and 3.25 gives 0.5; a value of 2.7 or below gives zero or less and is
                // dropped.
                float fRes = (fCharge-2.7f)/1.1f;

                if(fRes > 0){
                    mBattery.add(fRes);
                    // Keeps a sliding window: once a sixth reading is added, the oldest is
                    // removed.
                    if(mBattery.size() > 5){
                        mBattery.remove(0);
                    }

                    float sum = 0.0f;
                    for(int i = 0; i < mBattery.size(); i ++){
                        sum += mBattery.get(i);
                    }
                    sum = sum*1.0f/mBattery.size();

                    // For example, with a current level of 0.8 and window values 0.9, 0.7 and 0.5,
                    // the average 0.7 replaces 0.8; a later average of 0.75 leaves 0.7 unchanged.
                    if(sum < mCurretBattery){
                        mCurretBattery = sum;
                    }
                }
            }
        }
    };
}
