/*
 * Runs a live camera preview with face tracking and captures a face photo for analysis. Once
 * permissions are granted, init copies the tracking models out of the assets and creates the
 * tracker and the GL objects. It then wires up the camera callback, the surface callbacks and the
 * capture button. Each preview frame is copied into a shared NV21 buffer, then tracked and drawn
 * on the mHandler thread. When a frame holds exactly one face, its 106 landmarks and a bitmap of
 * that frame are kept until the button freezes them, writes the JPEG and opens
 * FaceAnalysisActivity; surface visibility, toggled in onResume and onStop, drives camera and EGL
 * setup and release.
 */
package hot.com.hotskin.ui;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import hot.com.hotskin.R;
import hot.com.hotskin.database.SkinScore;
import hot.com.hotskin.facedetect.CameraOverlap;
import hot.com.hotskin.facedetect.EGLUtils;
import hot.com.hotskin.facedetect.GLFrame;
import hot.com.hotskin.facedetect.GLFramebuffer;
import hot.com.hotskin.facedetect.GLPoints;
import hot.com.hotskin.facedetect.NV21ToBitmap;
import hot.com.hotskin.makeup.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zeusees.tracking.Face;
import zeusees.tracking.FaceTracking;

public class FaceDetectActivity extends Activity {

    /**
     * Created during construction on the main thread, so frame processing, GL setup and the sound
     * re-arm timers posted here all run one after another on that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Guards only the copy of each preview frame into mNv21Data in onPreviewFrame.
     */
    private final Object lockObj = new Object();

    /**
     * Permissions still missing when onCreate runs; they are passed to the request with code 5.
     */
    private String[] denied;
    /**
     * Request code for FaceAnalysisActivity, checked in onActivityResult; it is separate from the
     * permission request code 5.
     */
    private static final int REQUESTCODE = 1;
    private String[] permissions = {
            permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_EXTERNAL_STORAGE,
            permission.CAMERA};

    private SurfaceView mSurfaceView;
    private CameraOverlap cameraOverlap;
    private GLFramebuffer mFramebuffer;
    private GLFrame mFrame;
    private GLPoints mPoints;
    private FaceTracking  mMultiTrack106= null;
    private EGLUtils mEglUtils;
    private byte[]mNv21Data;
    /**
     * Absolute path of the last saved capture; public static so other classes can read it, and
     * null until a capture write succeeds.
     */
    public static String strCaptureFilePath = null;
    /**
     * Selects FaceTrackingInit for the next processed frame; the frame runnable flips it to false
     * after the first use.
     */
    private boolean mTrack106 = true;
    private Bitmap  originBitmap=null;
    NV21ToBitmap mNv21bmp = null;

    private TextView txtTips1 = null, txtTips2 = null;
    /**
     * The 106 landmark points of the single tracked face, rewritten on every one-face frame until
     * a capture sets bIsCaptured; public static so other classes can read them.
     */
    public static PointF[] ptLandmarks;

    /**
     * bIsCaptured freezes ptLandmarks and originBitmap after the button press; bFaceExist records
     * whether the last processed frame had exactly one face, and both the tips and the button
     * check it.
     */
    boolean bIsCaptured = false,bFaceExist = false;
    /**
     * Message code that mShowHandler answers by refreshing the tips and possibly playing a prompt.
     */
    private final int MSG_SHOW_TIPS = 0x00001002;
    private Handler mShowHandler;
    Button    btnToAnalysis;

    //////////define 声音///////
    SoundPool mSoundpool=null;
    /**
     * ID of the last prompt stream played, kept so the next prompt can stop it first.
     */
    private int curStreamID=0;
    /**
     * Cleared when a prompt plays and set again 5000 ms later by a delayed runnable, so a prompt
     * plays at most once per 5 seconds even though the tips are refreshed on every frame.
     */
    private boolean shouldplaysound=true;
    /**
     * Maps 1 to the face_lookup clip, played when no single face is found, and 2 to the face_start
     * clip, played when one face is found.
     */
    private HashMap<Integer,Integer> soundID= new HashMap<>();
    //////////end define///////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and goes full screen while the preview runs; brightness is forced to
        // full here and restored in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setWindowBrightness(this, 1);
        setContentView(R.layout.activity_face_detect);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SoundPool.Builder exists only from API 21; older devices use the deprecated
            // constructor on the music stream.
            mSoundpool = new SoundPool.Builder().setMaxStreams(11).build();
        } else {
            mSoundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        soundID.put(1,mSoundpool.load(this,R.raw.face_lookup,1));
        soundID.put(2,mSoundpool.load(this,R.raw.face_start,1));

        // Runtime permissions apply from API 23. While any permission is still denied, init() is
        // not called here and only the request with code 5 is sent; its result calls init().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            List<String> permissionList = new ArrayList<String>();
            for (int i=0;i<permissions.length;i++){//逐个判断是否还有未通过的权限
                if (PermissionChecker.checkSelfPermission(this,permissions[i])== PackageManager.PERMISSION_DENIED){
                    permissionList.add(permissions[i]);//添加还未授予的权限
                }
            }
            if (permissionList.size()!=0){//申请权限
                denied = new String[permissionList.size()];
                for (int i=0;i<permissionList.size();i++){//放入String[] 中
                    denied[i] = permissionList.get(i);}
                ActivityCompat.requestPermissions(this, denied, 5);
            }else{ //说明权限都已经通过
                init();
            }
        }else{
            init();
        }
    }

    public void initView(){
        txtTips1 = (TextView) findViewById(R.id.txt_tip1);
        txtTips2 = (TextView) findViewById(R.id.txt_tip2);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
    }
    /**
     * Copies an asset path to newPath recursively. A path whose list() is non-empty is treated as
     * a folder, created with mkdir and walked entry by entry; otherwise it is opened as a file and
     * copied in 1024-byte chunks. mkdir fails when the folder already exists, which is only
     * logged. Each call catches its own exceptions, so a failing entry is printed and its siblings
     * are still copied; an empty asset folder counts as a file, fails to open and is skipped that
     * way.
     */
    public void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);
            if (fileNames.length > 0) {
                File file = new File(newPath);
                if (!file.mkdir()) {
                    Log.d("mkdir", "can't make folder");
                }
                for (String fileName : fileNames) {
                    copyFilesFromAssets(context, oldPath + "/" + fileName,
                            newPath + "/" + fileName);
                }
            } else {
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the ZeuseesFaceTracking asset tree on every init into the same-named folder on
     * external storage, truncating files that already exist there.
     */
    void InitModelFiles()
    {
        String rootpath = android.os.Environment.getExternalStorageDirectory()+ File.separator +"ZeuseesFaceTracking";
        copyFilesFromAssets(this, "ZeuseesFaceTracking", rootpath);
    }

    /**
     * screenBrightness runs from 0 to 1 for this window; onDestroy passes -1, which removes the
     * override so the system setting applies again.
     */
    private void setWindowBrightness(Activity context, float brightness) {
        Window window = context.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    /**
     * Buffers, GL objects, callbacks and the views initView() does not find are assigned only here.
     */
    private void init(){
        // The model files must be copied before FaceTracking is constructed on their models
        // subfolder.
        InitModelFiles();
        mMultiTrack106= new FaceTracking(android.os.Environment.getExternalStorageDirectory()+ "/ZeuseesFaceTracking"+"/models");

        cameraOverlap = new CameraOverlap(this);
        // NV21 takes 1.5 bytes per pixel, so a 1280x720 frame is 1,382,400 bytes and fits in this
        // 1,843,200-byte buffer; onPreviewFrame copies data.length bytes into it.
        mNv21Data = new byte[1280*720*2];
        ptLandmarks = new PointF[106];
        for(int i = 0; i < 106 ; i++) {
            ptLandmarks[i] = new PointF();
        }
        // Target of each tracked frame's conversion; its 1280x720 size matches the width and
        // height passed to nv21ToBitmap.
        originBitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        mFramebuffer = new GLFramebuffer();
        mFrame = new GLFrame();
        mPoints = new GLPoints();
        // Created on the main thread, since init is called only from onCreate or the permission
        // result. On each MSG_SHOW_TIPS it updates the tip texts for the current bFaceExist, and
        // frame processing sends one such message per frame.
        mShowHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_SHOW_TIPS){
                    if (bFaceExist){
                        txtTips1.setText(getString(R.string.str_look_camera));
                        txtTips2.setText(getString(R.string.str_start_analysis));
                        if (shouldplaysound){//如果可以播放 则播放声音，否则不播放，达到5秒触发一次的要求
                            shouldplaysound=false;
                            mSoundpool.stop(curStreamID);//停止其他音频播放
                            curStreamID=mSoundpool.play(soundID.get(2),1,1,0,0,1);//播放提示语音
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shouldplaysound=true;
                                }
                            },5000);//5s后再次播放
                        }

                    }else{
                        txtTips1.setText(getString(R.string.str_face_not_found));
                        txtTips2.setText("");
                        if (shouldplaysound){ //如果可以播放 则播放声音，否则不播放
                            shouldplaysound=false;
                            mSoundpool.stop(curStreamID);//停止其他音频播放
                            curStreamID=mSoundpool.play(soundID.get(1),1,1,0,0,1);//播放提示语音

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shouldplaysound=true;
                                }
                            },5000);//5s后再次播放
                        }

                    }
                }
            }
        };
        mNv21bmp = new NV21ToBitmap(this);
        cameraOverlap.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Only the copy happens in the camera callback; tracking and drawing are posted to
                // mHandler and read mNv21Data there, after this copy.
                synchronized(lockObj){
                    System.arraycopy(data, 0, mNv21Data, 0, data.length);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // mEglUtils is null until a surface has been set up and again after
                        // surfaceDestroyed, so frames that arrive then are dropped.
                        if(mEglUtils == null) {
                            return;
                        }
                        mFrame.setS(1.0f);
                        mFrame.setH(0.0f);
                        mFrame.setL(0.0f);

                        // The first processed frame initialises tracking and flips mTrack106 to
                        // false; every later frame only calls Update.
                        if(mTrack106){
                            mMultiTrack106.FaceTrackingInit(mNv21Data,720,1280);
                            mTrack106 = !mTrack106;
                        }else{
                            mMultiTrack106.Update(mNv21Data, 720, 1280);
                        }

                        cameraOverlap.getOrientation();
                        List<Face>  faces = mMultiTrack106.getTrackingInfo();

                        // Zero faces and more than one both count as no face. The frame is still
                        // drawn and shown and the tips are refreshed, but landmarks and
                        // originBitmap keep their previous values. With two people in view, for
                        // example, bFaceExist stays false, so the capture button shows a toast.
                        if (faces.size() == 0 || faces.size() > 1){
                            mFrame.drawFrame(0, mFramebuffer.drawFrameBuffer(), mFramebuffer.getMatrix());
                            mEglUtils.swap();
                            bFaceExist = false;
                            mShowHandler.sendEmptyMessage(MSG_SHOW_TIPS);
                            return;
                        }else{
                            bFaceExist = true;
                            mShowHandler.sendEmptyMessage(MSG_SHOW_TIPS);
                        }

                        Face face = faces.get(0);
                        mFrame.drawFrame(0, mFramebuffer.drawFrameBuffer(), mFramebuffer.getMatrix());
                        mEglUtils.swap();

                        if (!bIsCaptured){
                            // landmarks is a flat x,y array, so point i reads indices 2i and 2i+1;
                            // for i = 3 that is entries 6 and 7.
                            for (int i = 0; i < 106; i++)
                            {
                                ptLandmarks[i].x = face.landmarks[i*2];
                                ptLandmarks[i].y = face.landmarks[i*2+1];
                            }
                            // Refreshed from the same frame whose landmarks were just stored, so
                            // the two stay matched until a capture.
                            mNv21bmp.nv21ToBitmap(mNv21Data, 1280, 720, originBitmap);
                        }
                    }
                });
            }
        });
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Kept invisible until onResume shows it; making it visible creates the surface, whose
        // callbacks below open the camera.
        mSurfaceView.setVisibility(View.INVISIBLE);
        btnToAnalysis = (Button) findViewById(R.id.btn_shutterToAnalysis);
        btnToAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bFaceExist reflects the latest processed frame, so the press is refused unless
                // that frame had exactly one face.
                if (!bFaceExist){
                    Toast.makeText(FaceDetectActivity.this, getString(R.string.str_face_not_found2), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before saving so that no later frame overwrites originBitmap or ptLandmarks
                // while they are in use.
                bIsCaptured = true;
                mSoundpool.stop(curStreamID);//停止其他音频播放
                Bitmap photo = BitmapUtils.createPhotos(originBitmap);
                File dir = getFilesDir();
                if(!dir.exists()){
                    dir.mkdirs();
                }
                File exDir = new File(String.valueOf(getFilesDir()));
                File exDir2 = new File(getFilesDir(), "upload");
                if(!exDir2.exists()){
                    exDir2.mkdir();
                }
                // Both files use a yyyyMMddHHmmss timestamp: the copy in the files folder is named
                // by the stamp alone, and the one in upload gets a face_ prefix.
                SimpleDateFormat st = new SimpleDateFormat("yyyyMMddHHmmss");
                String upFile = "face_" + st.format(new Date()) + ".jpg";
                String outFile = st.format(new Date());
                File file = new File(exDir,outFile + ".jpg");
                File file2 = new File(exDir2,upFile );
                strCaptureFilePath = null;
                // A null photo from BitmapUtils.createPhotos skips both writes, which leaves
                // strCaptureFilePath null so no analysis starts.
                if (photo != null){
                    try (FileOutputStream fos = new FileOutputStream(file);
                         FileOutputStream fos2 = new FileOutputStream(file2)) {
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                        fos.flush();
                        fos.close();
                        fos2.flush();
                        fos2.close();
                        // Set only after both JPEGs are written at quality 100; an exception on
                        // either file leaves it null.
                        strCaptureFilePath = file.getAbsolutePath();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Cleared before the writes, so only this capture's path satisfies this check.
                if (strCaptureFilePath != null){
                    // Hiding the view destroys its surface, so surfaceDestroyed releases the
                    // camera and the GL objects while FaceAnalysisActivity is shown.
                    mSurfaceView.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent();
                    intent.setClass(FaceDetectActivity.this, FaceAnalysisActivity.class);
                    SkinScore skinscore = new SkinScore();
                    skinscore.setbViewType(false);
                    intent.putExtra("skinscore", skinscore);
                    startActivityForResult(intent, REQUESTCODE);
                }
            }
        });
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }
            @Override
            public void surfaceChanged(final SurfaceHolder holder, int format, final int width, final int height) {
                Log.d("=============", "surfaceChanged");

                // Setup is posted to mHandler so it runs in order with frame processing. Any
                // previous EGL context is released first, and the camera is opened only after the
                // framebuffer is initialised, onto its SurfaceTexture.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mEglUtils != null) {
                            mEglUtils.release();
                        }

                        mEglUtils = new EGLUtils();
                        mEglUtils.initEGL(holder.getSurface());
                        mFramebuffer.initFramebuffer();
                        mFrame.initFrame();
                        mFrame.setSize(width, height, 720,1280);
                        mPoints.initPoints();

                        cameraOverlap.openCamera(mFramebuffer.getSurfaceTexture());
                    }
                });
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the camera before the GL objects it draws into, then nulls mEglUtils so
                // that frame runnables still queued return early.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraOverlap.release();
                        mFramebuffer.release();
                        mFrame.release();
                        mPoints.release();

                        if(mEglUtils != null) {
                            mEglUtils.release();
                            mEglUtils = null;
                        }
                    }
                });
            }
        });
        // Callbacks added now miss a surface that already exists, so when the view already has a
        // surface and a width at this point, the same setup is posted directly.
        if(mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getWidth() > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mEglUtils != null) {
                        mEglUtils.release();
                    }
                    mEglUtils = new EGLUtils();
                    mEglUtils.initEGL(mSurfaceView.getHolder().getSurface());
                    mFramebuffer.initFramebuffer();
                    mFrame.initFrame();
                    mFrame.setSize(mSurfaceView.getWidth(), mSurfaceView.getHeight(),720,1280);
                    mPoints.initPoints();
                    cameraOverlap.openCamera(mFramebuffer.getSurfaceTexture());
                }
            });
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms capture and shows the view, which recreates the surface and reopens the camera
        // through surfaceChanged.
        bIsCaptured = false;
        mSurfaceView.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the view destroys its surface, so surfaceDestroyed releases the camera while the
        // activity is not visible.
        mSurfaceView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundpool.release();//清除音频池
        setWindowBrightness(this, -1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the analysis screen re-arms capture so the live landmarks resume; any
        // other result, including leaving with back, closes this screen too.
        if (requestCode == REQUESTCODE){
            if (resultCode == RESULT_OK){
                bIsCaptured = false;
            }else{
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted and there must be at least one; an empty array, as for a
        // cancelled request, counts as refused, and then init never runs.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == 5 && granted) {
            init();
        }
    }

    public void pressBtnBack(View view) {
        this.onBackPressed();
    }


    /**
     * Maps a view x coordinate to OpenGL's -1 to 1 range: with width 1080, x = 270 gives (270 -
     * 540) / 540 = -0.5.
     */
    private float view2openglX(int viewX, int viewWidth) {
        float half = viewWidth / 2f;
        return (viewX - half) / half;
    }

    /**
     * Same mapping with the y axis flipped, because OpenGL y grows upward: with height 1920, y =
     * 480 gives (960 - 480) / 960 = 0.5.
     */
    private float view2openglY(int viewY, int viewHeight) {
        float half = viewHeight / 2f;
        return (half - viewY) / half;
    }
}
