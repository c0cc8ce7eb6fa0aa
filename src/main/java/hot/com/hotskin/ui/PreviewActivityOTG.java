/*
 * Runs the capture screen for a USB camera: frameCB copies each live frame into SrcBmp and draws
 * it on the preview, the draggable processed view or the compare view. Shutter presses fill the
 * six static slots in ReportActivity.m_BitmapSrc. Full-face mode takes one capture per press, and
 * single-face mode takes three timed captures that fill slots 0-1, 2-4 and 5. Each capture
 * refreshes thumbnails, voice prompts and the selected light. Once slot 5 is filled, a background
 * thread runs six analyses and writes JPEGs and scores to external storage, and a timer returns
 * AnalysisDone. uvchandler serialises device events, button presses and reconnects.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.hotusbdev.Hotusbdev;
import com.sysazo.hotusbdev.usb.IButtonCallback;
import com.sysazo.hotusbdev.usb.IFrameCallback;
import com.sysazo.hotusbdev.usb.widget.CameraViewInterface;

import hot.com.hotskin.R;
import hot.com.hotskin.controls.CircleImageView;
import hot.com.hotskin.imagepro.HotImgProc;
import hot.com.hotskin.util.PreferenceUtil;
import hot.com.hotskin.util.ReportData;
import hot.com.hotskin.util.ReportFileRW;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Most state is held in plain fields that the handler, the click listeners and the frame callback
 * all read and write. ReportActivity's static slot array and ReportData fields are also read and
 * written here, so anything that changes slot order must match the analysis mapping in
 * DoAnalysisImageProc.
 */
public class PreviewActivityOTG extends Activity implements View.OnClickListener {
	private static final String TAG = "PreviewActivity";
	/**
	 * Frame size passed to the device and used for srcusbbmp and srcprocessedbmp. An RGB_565 frame
	 * of 640 by 480 is 640*480*2 = 614400 bytes, which each buffer handed to onFrame must hold.
	 */
	private static final int PREVIEW_WIDTH = 640;
	private static final int PREVIEW_HEIGHT = 480;
	private static final int PREVIEW_MODE = 0;
	public static final int Message_FRAME = 4100;
	/**
	 * Result code given to setResult when the fixed analysis timer fires after the final shutter
	 * press.
	 */
	private static final int AnalysisDone=3;
	HotImgProc m_pImgProc=null;

	/**
	 * Static, so one device object is shared by every instance of this class. It is replaced on
	 * MSG_RECONNECT and shut down on detach or in onDestroy.
	 */
	public static Hotusbdev mUsbdev;
	Button mbtnShutter=null;
	private TextView text_battery=null;
	private ImageView img_battery=null;
	private Button text_previous = null;
	private Button text_fullscreen = null;
	private Button text_compare=null;

	private Button btn_choose_image1=null;
	private Button btn_choose_image2=null;
	private Button btn_choose_image3=null;

	private Button  btn_restore_image1=null;
	private Button  btn_restore_image2=null;
	private Button  btn_restore_image3=null;

	private Bitmap bmpToCompare=null;
	private Bitmap bmpToCompare_normal=null;
	private Bitmap bmpToCompare_por=null;
	private Bitmap bmpToCompare_uv=null;

	private ImageView img_comparsion=null;
	private ImageView imgview_compare1=null;
	private ImageView imgview_compare2=null;
	private ImageView imgview_compare3=null;

	/**
	 * m_bCompareStatus switches frame drawing to the compare view. m_bcomparepause freezes SrcBmp
	 * on the last frame, and the hardware button toggles it while comparing. m_bcompareFullscreen
	 * stops compare drawing while the image dialog is open.
	 */
	public  boolean m_bCompareStatus=false;
	public  boolean m_bcomparepause=false;
	public  boolean m_bcompareFullscreen=false;


	private Button text_exchange=null;
	private TextView  tittle_facetype=null;

	private TextView text_describe=null;
	/**
	 * True in full-face mode, where each capture fills one slot. False in single-face mode, where
	 * three captures fill slots 0-1, 2-4 and 5. text_exchange toggles it.
	 */
	private boolean  m_bFaceTypeFull=true;


	TextView nodevice=null;
	public SurfaceView mPreviewView = null;
	public SurfaceView mCompareView=null;
	public SurfaceView mProcessedView=null;

	private TextView sdkversionView=null;
	/**
	 * Offset from the finger's raw position to the processed view's margins, taken on ACTION_DOWN.
	 * Each move then places the view so the same point stays under the finger.
	 */
	int lastX=0;
	int lastY=0;

	private CameraViewInterface mUVCCameraView;
	private View uvcView=null;

	public SurfaceHolder mPreviewHolder = null;
	public SurfaceHolder mCompareHolder=null;
	public SurfaceHolder mProcessedHolder=null;

 	public Handler uvchandler;

	IButtonCallback mButtonCb=null;
	IFrameCallback frameCB=null;


	/**
	 * Set just before FullScreenActivity is started and cleared in onResume. While it is set, the
	 * connect prompt sound in message 0 is skipped.
	 */
	private boolean bFullScreen=false;

	public boolean mbUsbConnected=false;
	private String LanCode=null;
	private PreferenceUtil	preferenceUtil;

	/**
	 * Voice prompts play only when the locale's language is "zh" or its country is "CN". The
	 * capture click in UVC_CAPTURE ignores this flag.
	 */
	private boolean bPlaySound=false;

	/**
	 * srcusbbmp receives raw RGB_565 frames. SrcBmp is the ARGB_8888 copy that gets drawn and
	 * captured, and it is static, so it is shared and cleared in onDestroy. srcprocessedbmp
	 * receives the preview-size output of the processed view.
	 */
	public Bitmap srcusbbmp=null;
	public static Bitmap SrcBmp=null;
	public Bitmap srcprocessedbmp=null;

	SoundPool mSoundpool = null;
	/**
	 * Stream of the prompt now playing. Every prompt stops it before playing, so a new prompt cuts
	 * off the previous one.
	 */
	private int curStreamID = 0;

	public boolean mbShowProcessView=false;

	/**
	 * Maps prompt numbers 1 to 11 to the ids that SoundPool.load returned in onCreate.
	 */
	private HashMap<Integer, Integer> soundID = new HashMap<Integer, Integer>();

	LinearLayout linear_single_type;
	LinearLayout linear_full_type;
	LinearLayout previewbk;

	CircleImageView imageview1;
	CircleImageView imageview2;
	CircleImageView imageview3;
	CircleImageView imageview4;
	CircleImageView imageview5;
	CircleImageView imageview6;

	CircleImageView singlefaceview1;
	CircleImageView singlefaceview2;
	CircleImageView singlefaceview3;


	private LinearLayout layout_preview=null;
	private LinearLayout layout_compare=null;

	public static RadioButton radioNormalLight;
	public static RadioButton radioPolarLights;
	public static RadioButton radioUVLights;

	private RadioGroup radioGroupLights=null;

	// static field
	static final int TEXT_MSG = 1;
	/**
	 * what codes for uvchandler. Any code without its own case, TEXT_MSG and WireLessCap included,
	 * falls to default and marks the camera as disconnected.
	 */
	static final int HANDLER_USBCAM_DETACHED=2;
	static final int HANDLER_BUTTON_PRESSED=7;
	static final int UVC_CAPTURE = 17;
	static final int WireLessCap=16;
	static final int TAKE_ONESHOT_DONE = 20;
	static final int FACE_SINGLE_FINISH = 19;

	static final int MSG_RECONNECT=21;

	AlertDialog wait_dialog=null;
	Dialog Full_dialog=null;


	/**
	 * OpenCV load callback. Success is only logged, and any other status is passed to the base
	 * class handling.
	 */
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
				case LoaderCallbackInterface.SUCCESS:
				{
					Log.i(TAG, "OpenCV loaded successfully");
				} break;
				default:
				{
					super.onManagerConnected(status);
				} break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on and hides the status bar for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Configuration configuration = getResources().getConfiguration();
		// The layout follows the orientation at creation. onConfigurationChanged repeats this
		// choice and rebinds every view.
		if(configuration.orientation== Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.preview);
		}
		else
		{
			setContentView(R.layout.preview_port);
		}

		preferenceUtil=new PreferenceUtil(getApplicationContext());

		initView();

		// The returned intent is not used.
		getIntent();

		// LanCode keeps the country code, and the locale below supplies the language. The two are
		// combined in the sound check that follows.
		LanCode= getResources().getConfiguration().locale.getCountry();

		Locale locale;
		// From API 24 the first entry of the locale list is used. Older releases read the single
		// locale field.
		if(Build.VERSION.SDK_INT >= 24){
			locale = getResources().getConfiguration().getLocales().get(0);
		}else{
			locale = getResources().getConfiguration().locale;
		}

		if(locale.getLanguage().equals("zh") || LanCode.equals("CN"))
		{
			bPlaySound=true;
		}

		// From API 21 the builder allows 11 streams. Older releases use the constructor with 10
		// streams on the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mSoundpool = new SoundPool.Builder().setMaxStreams(11).build();
		}
		else
		{
			mSoundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			//第一个参数：同时播放数据流的最大个数,第二数据流类型，第三数据流的质量
		}

		// Keys 1 to 11 are the prompt numbers used below. For example, key 2 is the etou prompt
		// played on connect, and key 10 is played once the last slot is filled.
		soundID.put(1, mSoundpool.load(this, R.raw.camerasnap, 1));
		soundID.put(2, mSoundpool.load(this, R.raw.etou, 1));
		soundID.put(3, mSoundpool.load(this, R.raw.yanzhou, 1));
		soundID.put(4, mSoundpool.load(this, R.raw.zuolianjia, 1));
		soundID.put(5, mSoundpool.load(this, R.raw.biyi, 1));
		soundID.put(6, mSoundpool.load(this, R.raw.youlianjia, 1));
		soundID.put(7, mSoundpool.load(this, R.raw.bitou, 1));
		soundID.put(8, mSoundpool.load(this, R.raw.wait, 1));
		soundID.put(9, mSoundpool.load(this, R.raw.single_shutter, 1));
		soundID.put(10, mSoundpool.load(this, R.raw.finish, 1));
		soundID.put(11, mSoundpool.load(this, R.raw.single_wait, 1));



		// Both bitmaps are allocated once at preview size and reused for every frame. This keeps
		// onFrame from allocating them, although SrcBmp is still copied per frame.
		srcusbbmp=Bitmap.createBitmap(PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.RGB_565);
		srcprocessedbmp=Bitmap.createBitmap(PREVIEW_WIDTH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);


		// handler of activity
		uvchandler = new Handler() {
			// Runs on the thread that created uvchandler in onCreate. Device events, button
			// presses and delayed steps are all funnelled here, so they touch views in order.
			public void handleMessage(Message msg) {
				// check the type of message
				switch (msg.what)
				{
					// what 0 is treated as "camera connected": the controls appear and
					// mbUsbConnected is set. If no capture exists yet and the screen is not
					// comparing, the etou prompt is shown.
					case 0:
						nodevice.setVisibility(View.INVISIBLE);
						mbtnShutter.setVisibility(View.VISIBLE);
						text_exchange.setVisibility(View.VISIBLE);
						text_compare.setVisibility(View.VISIBLE);
						mbUsbConnected=true;
						if (ReportActivity.m_BitmapSrc[0] == null && !m_bCompareStatus)
						{
							if(bPlaySound && !m_bCompareStatus && !bFullScreen)
							{
								mSoundpool.stop(curStreamID);
								curStreamID = mSoundpool.play(soundID.get(2), 1, 1, 0, 0, 1);
							}
							text_describe.setText(R.string.str_put_on_etou);
						}

						// After 2000 ms text_exchange becomes clickable again, since initView
						// leaves it unclickable. The device is also set to white light if it still
						// exists.
						uvchandler.postDelayed(new Runnable() {
							@Override
							public void run() {
                                     text_exchange.setClickable(true);

								if(mUsbdev !=null)
									mUsbdev.setLight(Hotusbdev.EnumLightType.E_WHITE);

							}
						},2000);
						break;
					case HANDLER_USBCAM_DETACHED:
						mbUsbConnected=false;
						break;
					// The device button acts as the shutter only while the shutter is enabled and
					// ReportActivity.bAnalysisFinished is false. performClick sends it through the
					// same onClick path as a tap, including the 2000 ms lockout.
					case HANDLER_BUTTON_PRESSED:
						Log.d("HANDLER", "HANDLER_BUTTON_PRESSED");
						if (mbtnShutter.isEnabled() && !ReportActivity.bAnalysisFinished)
						{
							mbtnShutter.performClick();
						}
						break;
					// Stores a copy of the latest frame, not a reference. frameCB replaces SrcBmp
					// on every frame, so the copy keeps the capture stable.
					case UVC_CAPTURE:
						if(SrcBmp!=null)
						{
							mSoundpool.stop(curStreamID);
							curStreamID = mSoundpool.play(soundID.get(1), 1, 1, 0, 0, 1);

							// Full-face mode fills the first empty slot only. In single-face mode
							// the first empty index decides the group: 0 fills 0 and 1, 2 fills 2,
							// 3 and 4, and 5 fills 5. Starting from empty slots, three captures
							// fill all six.
							for (int i=0;i<6;i++)
							{
								if (ReportActivity.m_BitmapSrc[i] == null)
								{
									if(m_bFaceTypeFull)
									{
										ReportActivity.m_BitmapSrc[i] = SrcBmp.copy(Bitmap.Config.ARGB_8888, true);
										break;
									}
									else
									{
										if(i==0)
										{
											ReportActivity.m_BitmapSrc[0] = SrcBmp.copy(Bitmap.Config.ARGB_8888, true);
											ReportActivity.m_BitmapSrc[1] = SrcBmp.copy(Bitmap.Config.ARGB_8888, true);
											break;
										}
										else if(i==2)
										{
											ReportActivity.m_BitmapSrc[2] = SrcBmp.copy(Bitmap.Config.ARGB_8888, true);
											ReportActivity.m_BitmapSrc[3] = SrcBmp.copy(Bitmap.Config.ARGB_8888, true);
											ReportActivity.m_BitmapSrc[4] = SrcBmp.copy(Bitmap.Config.ARGB_8888, true);
											break;
										}
										else if(i==5)
										{
											ReportActivity.m_BitmapSrc[5] = SrcBmp.copy(Bitmap.Config.ARGB_8888, true);

											break;
										}
									}

								}
							}

							// After every capture, thumbnails and prompts are refreshed and the
							// light is moved to the one the next empty slot needs.
							UpdateView();
							Setlight();
						}

						break;
					// Ends the 3000 ms hide after a full-face capture. It is ignored while the
					// shutter is disabled, as it is during a single-face sequence or analysis.
					case  TAKE_ONESHOT_DONE:
						if (!mbtnShutter.isEnabled())
							break;

						text_exchange.setVisibility(View.VISIBLE);
						text_previous.setVisibility(View.VISIBLE);
						mbtnShutter.setVisibility(View.VISIBLE);
						break;
					// Ends the single-face sequence 9000 ms after the press, re-enabling the
					// shutter that onClick disabled.
					case  FACE_SINGLE_FINISH:
						mbtnShutter.setEnabled(true);
						mbtnShutter.setVisibility(View.VISIBLE);
						text_exchange.setVisibility(View.VISIBLE);
						text_previous.setVisibility(View.VISIBLE);
						break;

					// Clears all captures and thumbnails first, then builds and starts a new
					// device object. It has the same wiring as startDevice, plus the onResume call
					// that lifecycle code would otherwise make.
					case MSG_RECONNECT:
						OnRetake();
						mUsbdev = new Hotusbdev(PreviewActivityOTG.this);
						mUsbdev.start(mUVCCameraView,PREVIEW_WIDTH,PREVIEW_HEIGHT,uvchandler,1);
						mUsbdev.setButtonCallback(mButtonCb);
						mUsbdev.setFrameCB(frameCB);
						mUsbdev.onResume();
						break;
					// Any unhandled what code, including TEXT_MSG and WireLessCap, only clears
					// mbUsbConnected.
					default:
						mbUsbConnected=false;
				}
			}
		};

		mButtonCb=new IButtonCallback()
		{
			@Override
			public void onButton(int button, int state)
			{
				// Only state == 1 counts as a press. In compare mode the button only toggles the
				// freeze. Otherwise the click is routed through uvchandler, so it runs on the
				// thread that owns the views.
				if( state ==1)
				{
					if(m_bCompareStatus)
					{
						m_bcomparepause=!(m_bcomparepause);
					}
					else
					{
						uvchandler.sendEmptyMessage(HANDLER_BUTTON_PRESSED);
					}
				}

				Log.d("PreviewActivity", "BUTTON pressed !");
			}
		};

		frameCB=new IFrameCallback()
		{

			@Override
			public void onFrame(ByteBuffer frame) {


				// copyPixelsFromBuffer fails if the buffer holds fewer than 614400 bytes, the size
				// of a 640 by 480 RGB_565 bitmap.
				srcusbbmp.copyPixelsFromBuffer(frame);

				if(m_bCompareStatus )
				{
					if(m_bcomparepause)
						return;
				}
				// The ARGB_8888 copy is needed because OpenCV's bitmapToMat accepts only ARGB_8888
				// or RGB_565 bitmaps. It also gives the capture and compare paths a bitmap that
				// the next frame won't overwrite.
				SrcBmp=srcusbbmp.copy(Bitmap.Config.ARGB_8888,true);

				if(!m_bCompareStatus)
				{
					// The frame is stretched to the view's current size. lockCanvas returns null
					// while the surface is not ready, and the frame is then dropped.
					Canvas c = mPreviewHolder.lockCanvas();

					if (c != null)
					{
						c.drawBitmap(SrcBmp, null, new Rect(0, 0, mPreviewView.getWidth(),  mPreviewView.getHeight()), null);
						mPreviewHolder.unlockCanvasAndPost(c);
					}

					// The processed view previews the analysis for the next empty slot. The first
					// empty slot chooses the operation, using the same slot-to-analysis pairing as
					// DoAnalysisImageProc. For example, with slots 0 to 2 filled, slot 3 is empty
					// and GetYanzhengValue runs on the live frame.
					if(mbShowProcessView)
					{

						Canvas processedCanvas = mProcessedHolder.lockCanvas();

						Mat srcmat = new Mat();
						Mat dstmat = new Mat();

						if(ReportActivity.m_BitmapSrc[0]==null)
						{
							Utils.bitmapToMat(SrcBmp, srcmat);
							m_pImgProc.GetWaterOilvalue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
							Utils.matToBitmap(dstmat, srcprocessedbmp);
						}
						else
						{
							if(ReportActivity.m_BitmapSrc[1]==null)
							{
								Utils.bitmapToMat(SrcBmp, srcmat);
								m_pImgProc.GetTextureValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
								Utils.matToBitmap(dstmat, srcprocessedbmp);
							}
							else if(ReportActivity.m_BitmapSrc[2]==null)
							{
								Utils.bitmapToMat(SrcBmp, srcmat);
								m_pImgProc.GetSkinBrightness(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
								Utils.matToBitmap(dstmat, srcprocessedbmp);
							}
							else if(ReportActivity.m_BitmapSrc[3]==null)
							{
								Utils.bitmapToMat(SrcBmp, srcmat);
								m_pImgProc.GetYanzhengValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
								Utils.matToBitmap(dstmat, srcprocessedbmp);
							}
							else if(ReportActivity.m_BitmapSrc[4]==null)
							{
								Utils.bitmapToMat(SrcBmp, srcmat);
								m_pImgProc.GetSebanValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
								Utils.matToBitmap(dstmat, srcprocessedbmp);
							}
							else
							{
								Utils.bitmapToMat(SrcBmp, srcmat);
								m_pImgProc.GetMaokongValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
								Utils.matToBitmap(dstmat, srcprocessedbmp);
							}
						}

						if (processedCanvas != null)
						{
							processedCanvas.drawBitmap(srcprocessedbmp, null, new Rect(0, 0, mProcessedView.getWidth(),  mProcessedView.getHeight()), null);
							mProcessedHolder.unlockCanvasAndPost(processedCanvas);
						}
					}

				}
				else
				{

					// Any wait dialog is closed on the first frame that arrives in compare mode.
					if (wait_dialog != null && wait_dialog.isShowing()) {
						wait_dialog.dismiss();
						wait_dialog=null;
					}

					if(!m_bcomparepause)
					{
						if(!m_bcompareFullscreen)
						{
							Canvas c = mCompareHolder.lockCanvas();

							if (c != null)
							{
								c.drawBitmap(SrcBmp, null, new Rect(0, 0, mCompareView.getWidth(),  mCompareView.getHeight()), null);
								mCompareHolder.unlockCanvasAndPost(c);
							}
						}
						else
						{
							// When the fullscreen dialog has been dismissed, the dialog and the
							// flag are reset, so drawing to the compare view resumes on the next
							// frame.
							if (Full_dialog != null && !Full_dialog.isShowing())
							{
								Full_dialog = null;
								m_bcompareFullscreen=false;
							}
						}

					}

				}

			}
		};

		// Capture controls stay hidden until message 0 reports the camera as connected. The
		// fullscreen button is hidden and is not shown again anywhere in the code shown.
		text_exchange.setVisibility(View.INVISIBLE);
		text_previous.setVisibility(View.INVISIBLE);
		mbtnShutter.setVisibility(View.INVISIBLE);
		text_fullscreen.setVisibility(View.INVISIBLE);
		startDevice();

		uvcView.setVisibility(View.VISIBLE);

		// The processor is created only after startDevice, so the null check in
		// DoAnalysisImageProc and the calls made in onFrame rely on this order.
		m_pImgProc =new HotImgProc();
		m_pImgProc.CreateContrastMap(180);

	}


	/**
	 * Starts the USB camera; PreviewActivity starts its accessory camera instead.
	 */
	protected void startDevice()
	{
		// Only builds the device object, starts it and attaches the callbacks. The lifecycle's
		// onResume makes the mUsbdev.onResume call that follows.
		mUsbdev = new Hotusbdev(this);
		mUsbdev.start(mUVCCameraView,PREVIEW_WIDTH,PREVIEW_HEIGHT,uvchandler,1);
		mUsbdev.setButtonCallback(mButtonCb);
		mUsbdev.setFrameCB(frameCB);
	}


	/**
	 * Draws a bitmap passed in from outside with the same logic as onFrame: preview, processed
	 * view or compare view. It returns at once if there is no bitmap or preview view. Unlike
	 * onFrame it ignores the compare pause when updating SrcBmp.
	 */
	public void showbitmap(Bitmap SrcBmp1)
	{
		if(SrcBmp1==null ||  mPreviewView==null)
			return;

		SrcBmp=SrcBmp1.copy(Bitmap.Config.ARGB_8888,true);

		if(!m_bCompareStatus)
		{
			Canvas c = mPreviewHolder.lockCanvas();

			if (c != null)
			{
				c.drawBitmap(SrcBmp, null, new Rect(0, 0, mPreviewView.getWidth(),  mPreviewView.getHeight()), null);
				mPreviewHolder.unlockCanvasAndPost(c);
			}


			if(mbShowProcessView)
			{

				Canvas processedCanvas = mProcessedHolder.lockCanvas();

				Mat srcmat = new Mat();
				Mat dstmat = new Mat();

				if(ReportActivity.m_BitmapSrc[0]==null)
				{
					Utils.bitmapToMat(SrcBmp, srcmat);
					m_pImgProc.GetWaterOilvalue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
					Utils.matToBitmap(dstmat, srcprocessedbmp);
				}
				else
				{
					if(ReportActivity.m_BitmapSrc[1]==null)
					{
						Utils.bitmapToMat(SrcBmp, srcmat);
						m_pImgProc.GetTextureValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
						Utils.matToBitmap(dstmat, srcprocessedbmp);
					}
					else if(ReportActivity.m_BitmapSrc[2]==null)
					{
						Utils.bitmapToMat(SrcBmp, srcmat);
						m_pImgProc.GetSkinBrightness(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
						Utils.matToBitmap(dstmat, srcprocessedbmp);
					}
					else if(ReportActivity.m_BitmapSrc[3]==null)
					{
						Utils.bitmapToMat(SrcBmp, srcmat);
						m_pImgProc.GetYanzhengValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
						Utils.matToBitmap(dstmat, srcprocessedbmp);
					}
					else if(ReportActivity.m_BitmapSrc[4]==null)
					{
						Utils.bitmapToMat(SrcBmp, srcmat);
						m_pImgProc.GetSebanValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
						Utils.matToBitmap(dstmat, srcprocessedbmp);
					}
					else
					{
						Utils.bitmapToMat(SrcBmp, srcmat);
						m_pImgProc.GetMaokongValue(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),true);
						Utils.matToBitmap(dstmat, srcprocessedbmp);
					}
				}

				if (processedCanvas != null)
				{
					processedCanvas.drawBitmap(srcprocessedbmp, null, new Rect(0, 0, mProcessedView.getWidth(),  mProcessedView.getHeight()), null);
					mProcessedHolder.unlockCanvasAndPost(processedCanvas);
				}
			}
		}
		else
		{
			if (wait_dialog != null && wait_dialog.isShowing()) {
				wait_dialog.dismiss();
				wait_dialog=null;
			}

			if(!m_bcomparepause)
			{
				if(!m_bcompareFullscreen)
				{
					Canvas c = mCompareHolder.lockCanvas();

					if (c != null)
					{
						c.drawBitmap(SrcBmp, null, new Rect(0, 0, mCompareView.getWidth(),  mCompareView.getHeight()), null);
						mCompareHolder.unlockCanvasAndPost(c);
					}
				}
				else
				{
					if (Full_dialog != null && !Full_dialog.isShowing())
					{
						Full_dialog = null;
						m_bcompareFullscreen=false;
					}
				}

			}

		}



	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// The receiver is registered here and unregistered in onStop, so USB attach and detach are
		// only seen while the screen is visible.
		final IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);


		registerReceiver(mUSBReceiver, filter);
		bFullScreen=false;
		// On return from another screen, thumbnails and the light are resynced with the shared
		// slots, since another screen may have changed them.
		if(mbUsbConnected)
		{
			if(!m_bCompareStatus)
			{
				UpdateView();
				Setlight();
			}
		}


		// initDebug loads the OpenCV library bundled with the app. If that fails, initAsync asks
		// the separate OpenCV Manager to load it, and mLoaderCallback is told the outcome either
		// way.
		if (!OpenCVLoader.initDebug()) {
			Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
			OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this, mLoaderCallback);
		} else {
			Log.d(TAG, "OpenCV library found inside package. Using it!");
			mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}

		// The device is restarted only if it was connected, but its onResume is always called when
		// it exists.
		if(mUsbdev !=null)
		{
			if(mbUsbConnected)
				mUsbdev.start(mUVCCameraView,PREVIEW_WIDTH,PREVIEW_HEIGHT,uvchandler,1);

			mUsbdev.onResume();
		}

	}

	@Override
	public void onPause()
	{
		// Pausing the device here balances the mUsbdev.onResume call in onResume.
		super.onPause();
		if(mUsbdev !=null)
		{
			mUsbdev.onPause();
		}
	}

	@Override
	protected void onStop() {
		super. onStop();

		// Pairs with registerReceiver in onResume. The device gets a second onPause here.
		unregisterReceiver(mUSBReceiver);
		if(mUsbdev !=null)
			mUsbdev.onPause();

	}


	@Override
	public void onDestroy() {
		// Releases the sound pool and the device, then drops the bitmaps, including the static
		// SrcBmp that other instances would see.
		mSoundpool.release();
		if(mUsbdev !=null) {
			mUsbdev.onDestroy();
		}

		mbUsbConnected=false;
		srcusbbmp=null;
		SrcBmp=null;
		srcprocessedbmp=null;

		super.onDestroy();
	}


	/**
	 * Looks up every view, wires click listeners and sizes views from screen fractions. It is
	 * called again after setContentView in onConfigurationChanged, so every field must be rebound
	 * here.
	 */
	public void  initView()
	{

		layout_preview=findViewById(R.id.preivewbk);
		layout_compare=findViewById(R.id.layout_compare);

		nodevice=findViewById(R.id.device_not_connect);



		imageview1=findViewById(R.id.image_type1);
		imageview1.setOnClickListener(this);
		imageview2=findViewById(R.id.image_type2);
		imageview2.setOnClickListener(this);
		imageview3=findViewById(R.id.image_type3);
		imageview3.setOnClickListener(this);
		imageview4=findViewById(R.id.image_type4);
		imageview4.setOnClickListener(this);
		imageview5=findViewById(R.id.image_type5);
		imageview5.setOnClickListener(this);
		imageview6=findViewById(R.id.image_type6);
		imageview6.setOnClickListener(this);


		singlefaceview1=findViewById(R.id.image_light1);
		singlefaceview1.setOnClickListener(this);
		singlefaceview2=findViewById(R.id.image_light2);
		singlefaceview2.setOnClickListener(this);
		singlefaceview3=findViewById(R.id.image_light3);
		singlefaceview3.setOnClickListener(this);

		sdkversionView=findViewById(R.id.ns_version);

		mbtnShutter=findViewById(R.id.btn_shutter);
		mbtnShutter.setOnClickListener(this);

		text_battery=findViewById(R.id.text_battery);
		text_battery.setVisibility(View.INVISIBLE);

		img_battery=findViewById(R.id.img_battery);
		img_battery.setVisibility(View.INVISIBLE);



		text_previous=findViewById(R.id.text_previous);
		text_previous.setOnClickListener(this);
		text_previous.setVisibility(View.INVISIBLE);

		text_fullscreen=findViewById(R.id.text_fullscreen);
		text_fullscreen.setOnClickListener(this);
		text_fullscreen.setVisibility(View.INVISIBLE);

		text_compare=findViewById(R.id.text_compare);
		text_compare.setOnClickListener(this);
		text_compare.setVisibility(View.INVISIBLE);

		text_exchange=findViewById(R.id.text_exchange);
		text_exchange.setOnClickListener(this);
		text_exchange.setClickable(false);

		tittle_facetype=findViewById(R.id.tittle_facetype);
		text_describe=findViewById(R.id.text_describe);


		// The layout's camera view serves two roles: as CameraViewInterface it is handed to the
		// device, and as a View its visibility is set.
		mUVCCameraView = (CameraViewInterface)findViewById(R.id.UVCSurfaceView);

		uvcView= (View)mUVCCameraView;


		mPreviewView = findViewById(R.id.previewSurfaceView);
		mPreviewHolder = mPreviewView.getHolder();
		mPreviewView.setOnClickListener(this);


		// Z-ordered on top with a translucent surface, so it draws above the other views of the
		// compare layout.
		mCompareView = findViewById(R.id.compare_preview);
		mCompareHolder = mCompareView.getHolder();
		mCompareView.setZOrderOnTop(true);
		mCompareView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Opens the current SrcBmp in a dialog and stops compare drawing until that dialog is
		// gone; see the check in onFrame.
		mCompareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Full_dialog = LoadingDialog.showImageDialog(PreviewActivityOTG.this, SrcBmp);
				m_bcompareFullscreen=true;
			}
		});

		mProcessedView=(SurfaceView) findViewById(R.id.processedView);
		mProcessedHolder = mProcessedView.getHolder();
		mProcessedView.setOnClickListener(this);

		mProcessedView.setZOrderOnTop(true);

		// Lets the processed view be dragged by changing its RelativeLayout margins. For example,
		// with leftMargin 864, a press at raw x 900 records lastX 36, and a move to 1000 sets
		// leftMargin to 964.
		mProcessedView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				switch (action) {
					case MotionEvent.ACTION_DOWN://按下 

						RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)mProcessedView.getLayoutParams();

						lastX = x - lp2.leftMargin;//原布局的左边距 
						lastY = y - lp2.topMargin;//原布局的上边距 
						break;
					case MotionEvent.ACTION_MOVE://移动相对于父布局的左边距和上边距 
						int dx = x - lastX;

						int dy = y - lastY;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProcessedView.getLayoutParams();

						lp.leftMargin = dx;
						lp.topMargin = dy;

						mProcessedView.setLayoutParams(lp);

						break;
					case MotionEvent.ACTION_UP://抬起 
						//不作处理 
						break;
				}
				// Returning false lets the view's own touch handling run, so taps still reach
				// onClick and the double-tap toggle.
				return false;
			}
		});

		// Positions and sizes come from fractions of the screen size. For example, a 1920 by 1080
		// landscape screen gives the preview leftMargin 15, topMargin 16, width 1488 and height
		// 902.
		DisplayMetrics dm2 = getResources().getDisplayMetrics();
		int OscreenWidth = dm2.widthPixels;
		int OscreenHeight = dm2.heightPixels;

		RelativeLayout.LayoutParams Papmam1 = (RelativeLayout.LayoutParams)mPreviewView.getLayoutParams();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Papmam1.leftMargin=(int)(OscreenWidth*0.008);
			Papmam1.topMargin=(int)(OscreenHeight*0.015);
			Papmam1.width=(int)(OscreenWidth*0.775);
			Papmam1.height=(int)(OscreenHeight*0.836);
		}
		else {
			Papmam1.leftMargin = (int) (OscreenWidth * 0.03625);
			Papmam1.topMargin = 0;
			Papmam1.width = (int) (OscreenWidth * 0.92875);
			Papmam1.height = (int) (OscreenHeight * 0.45);
		}

		mPreviewView.setLayoutParams(Papmam1);

		RelativeLayout.LayoutParams Papmam2 = (RelativeLayout.LayoutParams)mProcessedView.getLayoutParams();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// In landscape both sides derive from the screen width, and 0.330 / 0.2475 = 4/3,
			// which keeps the overlay at the 640:480 frame ratio. In portrait the height uses the
			// screen height instead.
			Papmam2.leftMargin=(int)(OscreenWidth*0.45);
			Papmam2.topMargin=(int)(OscreenHeight*0.015);
			Papmam2.width=(int)(OscreenWidth*0.330);
			Papmam2.height=(int)(OscreenWidth*0.2475);
		}
		else
		{
			Papmam2.leftMargin=(int)(OscreenWidth*0.625);
			Papmam2.topMargin=0;
			Papmam2.width=(int)(OscreenWidth*0.33875);
			Papmam2.height=(int)(OscreenHeight*0.209375);
		}

		mProcessedView.setLayoutParams(Papmam2);


		RelativeLayout.LayoutParams Papmam3 = (RelativeLayout.LayoutParams)mbtnShutter.getLayoutParams();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// The shutter size is taken from the width in both directions, so the button stays
			// square.
			Papmam3.leftMargin=(int)(OscreenWidth*0.35625);
			Papmam3.topMargin=(int)(OscreenHeight*0.6725);
			Papmam3.width=(int)(OscreenWidth*0.0875);
			Papmam3.height=(int)(OscreenWidth*0.0875);
			mbtnShutter.setLayoutParams(Papmam3);
		}

		RelativeLayout.LayoutParams Papmam4 = (RelativeLayout.LayoutParams)text_battery.getLayoutParams();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Papmam4.leftMargin=(int)(OscreenWidth*0.740);
			Papmam4.topMargin=(int)(OscreenHeight*0.018);
			Papmam4.width=(int)(OscreenWidth*0.05);
			Papmam4.height=(int)(OscreenWidth*0.02);
		}
		else
		{
			Papmam4.leftMargin=(int)(OscreenWidth*0.880);
			Papmam4.topMargin=(int)(OscreenHeight*0.005);
			Papmam4.width=(int)(OscreenWidth*0.075);
			Papmam4.height=(int)(OscreenHeight*0.028125);
		}

		text_battery.setLayoutParams(Papmam4);

		RelativeLayout.LayoutParams Papmam5 = (RelativeLayout.LayoutParams)img_battery.getLayoutParams();
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Papmam5.leftMargin=(int)(OscreenWidth*0.70);
			Papmam5.topMargin=(int)(OscreenHeight*0.019);
			Papmam5.width=(int)(OscreenWidth*0.04);
			Papmam5.height=(int)(OscreenWidth*0.018);
		}
		else
		{
			Papmam5.leftMargin=(int)(OscreenWidth*0.850);
			Papmam5.topMargin=(int)(OscreenHeight*0.005);
			Papmam5.width=(int)(OscreenWidth*0.0600);
			Papmam5.height=(int)(OscreenHeight*0.028125);
		}

		img_battery.setLayoutParams(Papmam5);

		linear_single_type=(LinearLayout) findViewById(R.id.linear_single_type);
		linear_full_type=findViewById(R.id.linear_full_type);
		previewbk=(LinearLayout) findViewById(R.id.preivewbk);

		InitCompareView();

	}


	/**
	 * Hides the no-device label, capture buttons, battery views and the processed overlay. Nothing
	 * in this class calls it.
	 */
	public void setViewStatus()
	{
		nodevice.setVisibility(View.INVISIBLE);
		mbtnShutter.setVisibility(View.INVISIBLE);
		text_previous.setVisibility(View.INVISIBLE);

		img_battery.setVisibility(View.INVISIBLE);
		text_battery.setVisibility(View.INVISIBLE);

		mProcessedView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rebuilds the thumbnails and the prompt from the shared slots, and does nothing while
	 * disconnected. In full-face mode only the first empty slot after a filled one gets a prompt.
	 * For example, with slots 0 and 1 filled, imageview1 and imageview2 show captures and the
	 * zuolianjia prompt follows after 1000 ms.
	 */
	public void UpdateView()
	{
		if(!mbUsbConnected)
		{
			return;
		}
		if(m_bFaceTypeFull)
		{
			if(ReportActivity.m_BitmapSrc[0]!=null)
			{
				imageview1.setImageBitmap(ReportActivity.m_BitmapSrc[0]);
				if(ReportActivity.m_BitmapSrc[1]==null)
				{
					// Each prompt is delayed 1000 ms, so it follows the capture click that
					// UVC_CAPTURE has just played.
					new Handler().postDelayed(new Runnable(){
						public void run() {

							// execute the task
							if(bPlaySound)
							{
								mSoundpool.stop(curStreamID);
								curStreamID = mSoundpool.play(3, 1, 1, 0, 0, 1);
							}

							text_describe.setText(R.string.str_put_on_yanzhou);

						}
					}, 1000);
				}
			}
			else
			{
				// With slot 0 empty, no capture exists, so "previous" is hidden and the etou
				// prompt plays at once.
				imageview1.setImageResource(R.drawable.type1);
				text_previous.setVisibility(View.INVISIBLE);
				if(bPlaySound)
				{
					mSoundpool.stop(curStreamID);
					curStreamID = mSoundpool.play(2, 1, 1, 0, 0, 1);
				}
				text_describe.setText(R.string.str_put_on_etou);
			}


			if(ReportActivity.m_BitmapSrc[1]!=null)
			{
				imageview2.setImageBitmap(ReportActivity.m_BitmapSrc[1]);
				if(ReportActivity.m_BitmapSrc[2]==null)
				{
					new Handler().postDelayed(new Runnable(){
						public void run() {

							// execute the task
							if(bPlaySound)
							{
								mSoundpool.stop(curStreamID);
								curStreamID = mSoundpool.play(4, 1, 1, 0, 0, 1);
							}

							text_describe.setText(R.string.str_put_on_zuolianjia);

						}
					}, 1000);
				}

			}
			else
				imageview2.setImageResource(R.drawable.type2);
			if(ReportActivity.m_BitmapSrc[2]!=null)
			{
				imageview3.setImageBitmap(ReportActivity.m_BitmapSrc[2]);
				if(ReportActivity.m_BitmapSrc[3]==null)
				{
					new Handler().postDelayed(new Runnable(){
						public void run() {

							// execute the task
							if(bPlaySound)
							{
								mSoundpool.stop(curStreamID);
								curStreamID = mSoundpool.play(5, 1, 1, 0, 0, 1);
							}

							text_describe.setText(R.string.str_put_on_biyi);

						}
					}, 1000);
				}
			}
			else

				imageview3.setImageResource(R.drawable.type3);

			if(ReportActivity.m_BitmapSrc[3]!=null)
			{
				imageview4.setImageBitmap(ReportActivity.m_BitmapSrc[3]);
				if(ReportActivity.m_BitmapSrc[4]==null)
				{
					new Handler().postDelayed(new Runnable(){
						public void run() {

							// execute the task
							if(bPlaySound)
							{
								mSoundpool.stop(curStreamID);
								curStreamID = mSoundpool.play(6, 1, 1, 0, 0, 1);
							}

							text_describe.setText(R.string.str_put_on_youlianjia);

						}
					}, 1000);
				}
			}
			else
				imageview4.setImageResource(R.drawable.type4);
			if(ReportActivity.m_BitmapSrc[4]!=null)
			{
				imageview5.setImageBitmap(ReportActivity.m_BitmapSrc[4]);
				if(ReportActivity.m_BitmapSrc[5]==null)
				{
					new Handler().postDelayed(new Runnable(){
						public void run() {

							// execute the task
							if(bPlaySound)
							{
								mSoundpool.stop(curStreamID);
								curStreamID = mSoundpool.play(7, 1, 1, 0, 0, 1);
							}

							text_describe.setText(R.string.str_put_on_bitou);

						}
					}, 1000);
				}
			}
			else

				imageview5.setImageResource(R.drawable.type5);
			// A filled slot 5 means every capture is present. The shutter switches to the start
			// image, and its next press runs the analysis branch in onClick.
			if(ReportActivity.m_BitmapSrc[5]!=null)
			{
				imageview6.setImageBitmap(ReportActivity.m_BitmapSrc[5]);
				mbtnShutter.setBackgroundResource(R.drawable.preview_btn_start);

				new Handler().postDelayed(new Runnable(){
					public void run() {

						// execute the task
						if(bPlaySound)
						{
							mSoundpool.stop(curStreamID);
							curStreamID = mSoundpool.play(10, 1, 1, 0, 0, 1);
						}

						text_describe.setText(R.string.str_finish_to_analysis);

					}
				}, 1000);
			}
			else
			{
				imageview6.setImageResource(R.drawable.type6);
				mbtnShutter.setBackgroundResource(R.drawable.preview_btn_shutter);
			}

		}
		else
		{
			// Single-face mode shows only slots 0, 2 and 5, the first slot of each capture group.
			// Each filled group posts its own delayed prompt in slot order.
			if(ReportActivity.m_BitmapSrc[0]!=null)
			{
				singlefaceview1.setImageBitmap(ReportActivity.m_BitmapSrc[0]);
				new Handler().postDelayed(new Runnable(){
					public void run() {

						// execute the task
						if(bPlaySound)
						{
							mSoundpool.stop(curStreamID);
							curStreamID = mSoundpool.play(11, 1, 1, 0, 0, 1);
						}

						text_describe.setText(R.string.str_not_move);

					}
				}, 1000);
			}
			else
			{
				singlefaceview1.setImageResource(R.drawable.singleface1);
				text_describe.setText(R.string.str_exchange_single);
			}
			if(ReportActivity.m_BitmapSrc[2]!=null)
			{
				singlefaceview2.setImageBitmap(ReportActivity.m_BitmapSrc[2]);
				new Handler().postDelayed(new Runnable(){
					public void run() {

						// execute the task
						if(bPlaySound)
						{
							mSoundpool.stop(curStreamID);
							curStreamID = mSoundpool.play(11, 1, 1, 0, 0, 1);
						}

						text_describe.setText(R.string.str_not_move);

					}
				}, 1000);

			}
			else
				singlefaceview2.setImageResource(R.drawable.singleface2);
			if(ReportActivity.m_BitmapSrc[5]!=null)
			{
				singlefaceview3.setImageBitmap(ReportActivity.m_BitmapSrc[5]);
				mbtnShutter.setBackgroundResource(R.drawable.preview_btn_start);
				new Handler().postDelayed(new Runnable(){
					public void run() {

						// execute the task
						if(bPlaySound)
						{
							mSoundpool.stop(curStreamID);
							curStreamID = mSoundpool.play(10, 1, 1, 0, 0, 1);
						}

						text_describe.setText(R.string.str_finish_to_analysis);

					}
				}, 1000);
			}
			else

			{
				singlefaceview3.setImageResource(R.drawable.singleface3);
				mbtnShutter.setBackgroundResource(R.drawable.preview_btn_shutter);
			}

		}





	}


	/**
	 * Empties all six shared slots and resets the full-face thumbnails to their drawables. The
	 * single-face thumbnails are left unchanged.
	 */
	public void OnRetake()
	{
		for(int nPos=0;nPos<6;nPos++)
		{
			if(ReportActivity.m_BitmapSrc[nPos]!=null)
				ReportActivity.m_BitmapSrc[nPos]=null;
		}

		imageview1.setImageResource(R.drawable.type1);
		imageview2.setImageResource(R.drawable.type2);
		imageview3.setImageResource(R.drawable.type3);
		imageview4.setImageResource(R.drawable.type4);
		imageview5.setImageResource(R.drawable.type5);
		imageview6.setImageResource(R.drawable.type6);
	}




	/**
	 * Only queues UVC_CAPTURE, so the capture runs on uvchandler's thread with whichever frame is
	 * in SrcBmp when the message is handled. It does nothing while disconnected.
	 */
	public void   Takepicture()
	{
		if(!mbUsbConnected)
		{
			return;
		}

		Message msg;
		msg = uvchandler.obtainMessage();
		msg.what = UVC_CAPTURE;
		uvchandler.sendMessage(msg);





	}


	/**
	 * lastShutterTime drives the 2000 ms shutter lockout. viewtouchtime holds the last tap on
	 * either surface view for the 400 ms double-tap check.
	 */
	private long lastShutterTime = 0;
	private long viewtouchtime=0;

	@Override
	public void onClick(View v)
	{
		if(v==mbtnShutter)
		{
			// Shutter presses within 2000 ms of the previous press are rejected with a toast. The
			// one exception is the final "start analysis" press, when slot 5 is already filled.
			// lastShutterTime is refreshed even on a rejected press, so repeated tapping keeps the
			// lockout going.
			if ((System.currentTimeMillis() - lastShutterTime) <= 2000&& ReportActivity.m_BitmapSrc[5]==null)
			{
				lastShutterTime = System.currentTimeMillis();
				Toast.makeText(this,R.string.str_click_fast, Toast.LENGTH_SHORT).show();
			}
			else
			{
				lastShutterTime = System.currentTimeMillis();
				if(ReportActivity.m_BitmapSrc[5]==null )

				{
					// Full-face mode: the controls are hidden, a single capture is queued, and
					// TAKE_ONESHOT_DONE brings them back after 3000 ms.
					if(m_bFaceTypeFull)
					{

						text_exchange.setVisibility(View.INVISIBLE);
						text_previous.setVisibility(View.INVISIBLE);
						mbtnShutter.setVisibility(View.INVISIBLE);
						Takepicture();

						uvchandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								uvchandler.sendEmptyMessage(TAKE_ONESHOT_DONE);
							}
						}, 3000);
					}
					else
					{
						// Single-face mode always restarts from empty slots and keeps the shutter
						// disabled. Captures run at 0, 3500 and 7000 ms, filling slots 0-1, 2-4
						// and 5, and FACE_SINGLE_FINISH restores the controls at 9000 ms.
						mbtnShutter.setVisibility(View.INVISIBLE);
						mbtnShutter.setEnabled(false);
						text_exchange.setVisibility(View.INVISIBLE);
						text_previous.setVisibility(View.INVISIBLE);

						for (int i=0;i<6;i++)
						{
							if (ReportActivity.m_BitmapSrc[i] != null)
							{
								ReportActivity.m_BitmapSrc[i] = null;
							}
						}
						Takepicture();
						uvchandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								Takepicture();

							}
						},3500);

						uvchandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								Takepicture();

							}
						},7000);

						uvchandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								uvchandler.sendEmptyMessage(FACE_SINGLE_FINISH);
							}
						},9000);
					}

				}
				else
				{
					// Reached only when all six slots are filled, which is when the shutter shows
					// the start background. The shutter, previous and exchange stay off while the
					// analysis reads the slots.
					mbtnShutter.setEnabled(false);
					text_previous.setVisibility(View.INVISIBLE);
					text_exchange.setVisibility(View.INVISIBLE);
					mbShowProcessView=false;
					mProcessedView.setVisibility(View.INVISIBLE);

					if(bPlaySound)
					{
						mSoundpool.stop(curStreamID);
						curStreamID = mSoundpool.play(8, 1, 1, 0, 0, 1);
					}

					text_describe.setText(R.string.str_analysising);
					Dialog mDialog= LoadingDialog.showWaitDialog(PreviewActivityOTG.this, getString(R.string.str_analysising));

					// The result and the finish depend only on this fixed 5000 ms timer, not on
					// the analysis thread finishing. ReportActivity.bAnalysisFinished is what
					// marks the thread's end.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent data = new Intent();
							data.putExtra("data", true);
							PreviewActivityOTG.this.setResult(AnalysisDone, data);
							LoadingDialog.closeDialog(mDialog);
							PreviewActivityOTG.this.finish();
						}
					}, 5000);

					// Runs off the UI thread. It expects all six slots to be filled, since
					// DoAnalysisImageProc copies every slot, and then sets bAnalysisFinished,
					// which also blocks the device button.
					new Thread(new Runnable() {

						@Override
						public void run() {
							DoAnalysisImageProc();
							SaveReport();
							ReportActivity.bAnalysisFinished=true;
						}
					}).start();

				}


			}


		}
		else if(v==text_exchange)
		{
			// Switching modes flips the flag, swaps labels and backgrounds, shows the compare
			// button only in full-face mode, and discards every capture, because the two modes
			// fill the slots differently.
			m_bFaceTypeFull=!m_bFaceTypeFull;
			if(m_bFaceTypeFull)
			{
				text_compare.setVisibility(View.VISIBLE);
			}
			else
			{
				text_compare.setVisibility(View.INVISIBLE);
			}

			if(m_bFaceTypeFull)
			{
				text_exchange.setBackgroundResource(R.drawable.preview_btn_single);
				text_exchange.setText(getString(R.string.str_single_face));
				tittle_facetype.setText(R.string.str_full_face);
				linear_single_type.setVisibility(View.GONE);
				linear_full_type.setVisibility(View.VISIBLE);

				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					previewbk.setBackgroundResource(R.drawable.preview_full_bk);
				}
				else
				{
					previewbk.setBackgroundResource(R.drawable.preview_port_bk);
				}

				text_previous.setBackgroundResource(R.drawable.preview_btn_previous);
				text_previous.setText(getString(R.string.str_previous));
				text_previous.setVisibility(View.INVISIBLE);

				if(mbUsbConnected)
				{
					if(bPlaySound)
					{
						mSoundpool.stop(curStreamID);
						curStreamID = mSoundpool.play(2, 1, 1, 0, 0, 1);
					}

					text_describe.setText(R.string.str_full_etou);
				}

			}
			else
			{
				text_exchange.setBackgroundResource(R.drawable.preview_btn_full);
				text_exchange.setText(getString(R.string.str_full_face));
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					previewbk.setBackgroundResource(R.drawable.preview_single_bk);
				}
				else
				{
					previewbk.setBackgroundResource(R.drawable.preview_port_bk);
				}
				tittle_facetype.setText(R.string.str_single_face);
				linear_single_type.setVisibility(View.VISIBLE);
				linear_full_type.setVisibility(View.GONE);

				text_previous.setBackgroundResource(R.drawable.preview_btn_reset);
				text_previous.setText(getString(R.string.str_clear));
				text_previous.setVisibility(View.INVISIBLE);


				if(mbUsbConnected)
				{
					if(bPlaySound)
					{
						mSoundpool.stop(curStreamID);
						curStreamID = mSoundpool.play(9, 1, 1, 0, 0, 1);
					}

					text_describe.setText(R.string.str_exchange_single);
				}

			}

			for(int i=0;i<6;i++)
			{
				if (ReportActivity.m_BitmapSrc[i] != null)
				{
					ReportActivity.m_BitmapSrc[i] = null;
				}
			}

			UpdateView();

			// While connected, the light is reset for slot 0. The shutter and the mode switch are
			// then locked for 3500 ms so the device can settle before the next capture.
			if(mbUsbConnected)
			{
				text_exchange.setClickable(false);
				mbtnShutter.setClickable(false);
				Setlight();

				uvchandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						text_exchange.setClickable(true);
						mbtnShutter.setClickable(true);

					}
				},3500);
			}

		}
		else if(v==text_previous)
		{
			//retake
			for(int i=5;i>=0;i--)
			{
				// Scans from slot 5 down. Full-face mode clears only the last filled slot, so the
				// next capture refills it; for example, with slots 0 to 3 filled, slot 3 is
				// cleared. Single-face mode has no break, so everything is cleared, which matches
				// the label's change to "clear".
				if (ReportActivity.m_BitmapSrc[i] != null)
				{
					ReportActivity.m_BitmapSrc[i] = null;
					if(m_bFaceTypeFull)
					break;
				}

			}

			// The controls stay hidden for 3000 ms while the light is changed for the slot now
			// awaited.
			if(mbUsbConnected)
			{
				text_exchange.setVisibility(View.INVISIBLE);
				text_previous.setVisibility(View.INVISIBLE);
				mbtnShutter.setClickable(false);

				uvchandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						text_exchange.setVisibility(View.VISIBLE);
						text_previous.setVisibility(View.VISIBLE);
						mbtnShutter.setClickable(true);
					}
				},3000);
			}

			UpdateView();
			Setlight();




		}

		else if(v==imageview1)
		{
			// Thumbnail taps open the stored capture, and empty slots are ignored. singlefaceview1
			// to 3 map to slots 0, 2 and 5.
			if (ReportActivity.m_BitmapSrc[0] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[0]);
			}

		}
		else if(v==imageview2)
		{
			if (ReportActivity.m_BitmapSrc[1] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[1]);
			}

		}
		else if(v==imageview3)
		{
			if (ReportActivity.m_BitmapSrc[2] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[2]);
			}

		}
		else if(v==imageview4)
		{
			if (ReportActivity.m_BitmapSrc[3] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[3]);
			}

		}
		else if(v==imageview5)
		{
			if (ReportActivity.m_BitmapSrc[4] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[4]);
			}

		}
		else if(v==imageview6)
		{
			if (ReportActivity.m_BitmapSrc[5] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[5]);
			}

		}
		else if(v==singlefaceview1)
		{
			if (ReportActivity.m_BitmapSrc[0] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[0]);
			}

		}
		else if(v==singlefaceview2)
		{
			if (ReportActivity.m_BitmapSrc[2] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[2]);
			}

		}
		else if(v==singlefaceview3)
		{
			if (ReportActivity.m_BitmapSrc[5] != null)
			{
				LoadingDialog.showCompareImg(PreviewActivityOTG.this,ReportActivity.m_BitmapSrc[5]);
			}

		}
		else if(v==mPreviewView)
		{
			// A double tap is two clicks within 400 ms. Both surface views share viewtouchtime, so
			// a tap on one followed quickly by a tap on the other also toggles the overlay.
			if ((System.currentTimeMillis() - viewtouchtime) < 400)
			{
				if(mbUsbConnected)
				{
					mbShowProcessView=!(mbShowProcessView);

					if(mbShowProcessView)
					{
						mProcessedView.setVisibility(View.VISIBLE);
					}
					else
					{
						mProcessedView.setVisibility(View.INVISIBLE);
					}
				}

			}
			viewtouchtime=System.currentTimeMillis();
		}
		else if(v==mProcessedView)
		{
			if ((System.currentTimeMillis() - viewtouchtime) < 400)
			{
				if(mbUsbConnected)
				{
					mbShowProcessView=!(mbShowProcessView);

					if(mbShowProcessView)
					{
						mProcessedView.setVisibility(View.VISIBLE);
					}
					else
					{
						mProcessedView.setVisibility(View.INVISIBLE);
					}
				}

			}
			viewtouchtime=System.currentTimeMillis();
		}
		else if(v==text_compare)
		{
			// Entering compare mode swaps the layouts and sets m_bCompareStatus, which makes
			// onFrame draw to the compare view. onBackPressed undoes this.
			if(mbUsbConnected)
			{
				mPreviewView.setVisibility(View.INVISIBLE);
				layout_preview.setVisibility(View.GONE);
				layout_compare.setVisibility(View.VISIBLE);
				m_bCompareStatus=true;

				mCompareView.setVisibility(View.VISIBLE);

			}

		}
		else if(v==text_fullscreen)
		{
			if(mbUsbConnected)
			{
				bFullScreen=true;
				Intent intent = new Intent();
				intent.setClass(this, FullScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}



	}


	/**
	 * Selects the light radio for the next empty slot: normal for slots 0 and 1, polar for 2 to 4,
	 * UV for 5, and normal again once all are filled. A check that changes the radio group's
	 * selection fires its listener, which calls setlight with 2, 3 or 4.
	 */
	public void Setlight()
	{

		if(ReportActivity.m_BitmapSrc[0]==null)
		{
			radioNormalLight.setChecked(true);
		}
		else if(ReportActivity.m_BitmapSrc[0]!=null && ReportActivity.m_BitmapSrc[1]==null)
		{
			radioNormalLight.setChecked(true);
		}
		else if(ReportActivity.m_BitmapSrc[1]!=null && ReportActivity.m_BitmapSrc[2]==null )
		{
			radioPolarLights.setChecked(true);
		}
		else if(ReportActivity.m_BitmapSrc[2]!=null && ReportActivity.m_BitmapSrc[3]==null)
		{
			radioPolarLights.setChecked(true);
		}
		else if(ReportActivity.m_BitmapSrc[3]!=null && ReportActivity.m_BitmapSrc[4]==null)
		{
			radioPolarLights.setChecked(true);
		}
		else if(ReportActivity.m_BitmapSrc[4]!=null && ReportActivity.m_BitmapSrc[5]==null )
		{
			radioUVLights.setChecked(true);
		}
		else if(ReportActivity.m_BitmapSrc[5]!=null)
		{
			radioNormalLight.setChecked(true);
		}
	}


	/**
	 * Runs each of the six analyses on its slot and fills the matching ReportData: slot 2 gives
	 * skincolor (type 0), 0 gives water (1), 1 texture (2), 3 redblood (3), 4 seban (4) and 5
	 * maokong (5). The final flag is false here, whereas the live preview passes true.
	 */
	public void DoAnalysisImageProc()
	{

		if(m_pImgProc!=null)
		{
			if(ReportActivity.data_skincolor==null)
			{
				ReportActivity.data_skincolor=new ReportData();
			}
			// Only the processed image is kept from GetSkinBrightness. This entry's score is set
			// at the end as the average of the other five.
			ReportActivity.data_skincolor.detecttype=0;
			ReportActivity.data_skincolor.TypeName=getString(R.string.str_meibai);
			ReportActivity.data_skincolor.bmpSrc=ReportActivity.m_BitmapSrc[2].copy(Bitmap.Config.ARGB_8888,true);

			Mat srcmat = new Mat();
			Mat dstmat = new Mat();
			Utils.bitmapToMat(ReportActivity.m_BitmapSrc[2], srcmat);

			m_pImgProc.GetSkinBrightness(srcmat.getNativeObjAddr(), dstmat.getNativeObjAddr(),false);
			// Each processed bitmap is created at its slot's size, so matToBitmap can write the
			// result Mat into it.
			ReportActivity.data_skincolor.bmpProcessed=Bitmap.createBitmap(ReportActivity.m_BitmapSrc[2].getWidth(), ReportActivity.m_BitmapSrc[2].getHeight(), Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(dstmat, ReportActivity.data_skincolor.bmpProcessed);

			if(ReportActivity.data_water==null)
			{
				ReportActivity.data_water=new ReportData();
			}
			ReportActivity.data_water.detecttype=1;
			ReportActivity.data_water.TypeName=getString(R.string.str_kongyou);
			ReportActivity.data_water.bmpSrc=ReportActivity.m_BitmapSrc[0].copy(Bitmap.Config.ARGB_8888,true);
			Mat srcmat1 = new Mat();
			Mat dstmat1 = new Mat();
			Utils.bitmapToMat(ReportActivity.m_BitmapSrc[0], srcmat1);

			ReportActivity.data_water.score=m_pImgProc.GetWaterOilvalue(srcmat1.getNativeObjAddr(), dstmat1.getNativeObjAddr(),false);
			ReportActivity.data_water.bmpProcessed=Bitmap.createBitmap(ReportActivity.m_BitmapSrc[0].getWidth(), ReportActivity.m_BitmapSrc[0].getHeight(), Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(dstmat1, ReportActivity.data_water.bmpProcessed);

			if(ReportActivity.data_texture==null)
			{
				ReportActivity.data_texture=new ReportData();
			}
			ReportActivity.data_texture.detecttype=2;
			ReportActivity.data_texture.TypeName=getString(R.string.str_quzhou);
			ReportActivity.data_texture.bmpSrc=ReportActivity.m_BitmapSrc[1].copy(Bitmap.Config.ARGB_8888,true);
			Mat srcmat2 = new Mat();
			Mat dstmat2 = new Mat();
			Utils.bitmapToMat(ReportActivity.m_BitmapSrc[1], srcmat2);

			ReportActivity.data_texture.score=m_pImgProc.GetTextureValue(srcmat2.getNativeObjAddr(), dstmat2.getNativeObjAddr(),false);
			ReportActivity.data_texture.bmpProcessed=Bitmap.createBitmap(ReportActivity.m_BitmapSrc[1].getWidth(), ReportActivity.m_BitmapSrc[1].getHeight(), Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(dstmat2, ReportActivity.data_texture.bmpProcessed);

			if(ReportActivity.data_redblood==null)
			{
				ReportActivity.data_redblood=new ReportData();
			}
			ReportActivity.data_redblood.detecttype=3;
			ReportActivity.data_redblood.TypeName=getString(R.string.str_xiaoyan);
			ReportActivity.data_redblood.bmpSrc=ReportActivity.m_BitmapSrc[3].copy(Bitmap.Config.ARGB_8888,true);
			Mat srcmat3 = new Mat();
			Mat dstmat3 = new Mat();
			Utils.bitmapToMat(ReportActivity.m_BitmapSrc[3], srcmat3);

			ReportActivity.data_redblood.score=m_pImgProc.GetYanzhengValue(srcmat3.getNativeObjAddr(), dstmat3.getNativeObjAddr(),false);
			ReportActivity.data_redblood.bmpProcessed=Bitmap.createBitmap(ReportActivity.m_BitmapSrc[3].getWidth(), ReportActivity.m_BitmapSrc[3].getHeight(), Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(dstmat3, ReportActivity.data_redblood.bmpProcessed);

			if(ReportActivity.data_seban==null)
			{
				ReportActivity.data_seban=new ReportData();
			}
			ReportActivity.data_seban.detecttype=4;
			ReportActivity.data_seban.TypeName=getString(R.string.str_quban);
			ReportActivity.data_seban.bmpSrc=ReportActivity.m_BitmapSrc[4].copy(Bitmap.Config.ARGB_8888,true);
			Mat srcmat4 = new Mat();
			Mat dstmat4 = new Mat();
			Utils.bitmapToMat(ReportActivity.m_BitmapSrc[4], srcmat4);

			ReportActivity.data_seban.score=m_pImgProc.GetSebanValue(srcmat4.getNativeObjAddr(), dstmat4.getNativeObjAddr(),false);
			ReportActivity.data_seban.bmpProcessed=Bitmap.createBitmap(ReportActivity.m_BitmapSrc[4].getWidth(), ReportActivity.m_BitmapSrc[4].getHeight(), Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(dstmat4, ReportActivity.data_seban.bmpProcessed);

			if(ReportActivity.data_maokong==null)
			{
				ReportActivity.data_maokong=new ReportData();
			}
			ReportActivity.data_maokong.detecttype=5;
			ReportActivity.data_maokong.TypeName=getString(R.string.str_quheitou);
			ReportActivity.data_maokong.bmpSrc=ReportActivity.m_BitmapSrc[5].copy(Bitmap.Config.ARGB_8888,true);
			Mat srcmat5 = new Mat();
			Mat dstmat5 = new Mat();
			Utils.bitmapToMat(ReportActivity.m_BitmapSrc[5], srcmat5);

			ReportActivity.data_maokong.score=m_pImgProc.GetMaokongValue(srcmat5.getNativeObjAddr(), dstmat5.getNativeObjAddr(),false);
			ReportActivity.data_maokong.bmpProcessed=Bitmap.createBitmap(ReportActivity.m_BitmapSrc[5].getWidth(), ReportActivity.m_BitmapSrc[5].getHeight(), Bitmap.Config.ARGB_8888);

			Utils.matToBitmap(dstmat5, ReportActivity.data_maokong.bmpProcessed);


			// The average is truncated. For example, scores 70, 80, 65, 90 and 72 sum to 377, and
			// 377 / 5.0 = 75.4 becomes 75.
			int nScoreSum=0;
			nScoreSum=ReportActivity.data_water.score+ReportActivity.data_texture.score+ReportActivity.data_seban.score+ReportActivity.data_maokong.score+ReportActivity.data_redblood.score;
			nScoreSum=(int)(nScoreSum/5.0);
			ReportActivity.data_skincolor.score=nScoreSum;

		}
	}


	/**
	 * Writes the twelve images and six scores of the last analysis under the external storage
	 * root. It needs DoAnalysisImageProc to have filled every ReportData first, because it reads
	 * each bmpSrc, bmpProcessed and score.
	 */
	public void SaveReport()
	{
		//create report path
		File report_file=new File(Environment.getExternalStorageDirectory(),"hotskin_report");
		// mkdir creates one level only, so the root folder, the user folder and the timestamp
		// folder are made in that order.
		if(!report_file.exists())
			report_file.mkdir();

		// The user folder is named after the current person in HotApplication.
		String strUserName=(((HotApplication)getApplication()).getPerson().getName());
		File file=new File(Environment.getExternalStorageDirectory()+"/hotskin_report/"+strUserName);
		if(!file.exists())
			file.mkdir();

		//create photo file path
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HHmmss");
		// The folder name has second resolution, in the form "yyyy-MM-dd HHmmss", so each report
		// in a different second gets its own folder.
		String data=sdf.format(new Date());
		String strSave_Path=Environment.getExternalStorageDirectory()+"/hotskin_report/"+strUserName+"/"+data;
		File savedpath=new File(strSave_Path);
		if(!savedpath.exists())
		{
			savedpath.mkdir();
		}
		//save fs
		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"fs.jpg");
			// Each image is saved as JPEG at quality 100, and each in its own try block, so one
			// failed file only prints a stack trace and the remaining files are still written.
			// Names pair a source file X.jpg with its processed file X_0.jpg.
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_skincolor.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"fs_0.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_skincolor.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		//save yf
		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"yf.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_water.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"yf_0.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_water.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		//save xw
		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"xw.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_texture.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"xw_0.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_texture.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		//save yz
		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"yz.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_redblood.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"yz_0.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_redblood.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		//save sb
		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"sb.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_seban.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"sb_0.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_seban.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		//save mk
		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"mk.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_maokong.bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			//save analysis bmp
			File file1 =new File(strSave_Path,"mk_0.jpg");
			FileOutputStream fOut = new FileOutputStream(file1);
			ReportActivity.data_maokong.bmpProcessed.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Score keys "0" to "5" match each ReportData's detecttype, and each score is written as
		// its decimal string.
		ReportFileRW reportFileRW=new ReportFileRW(PreviewActivityOTG.this,strSave_Path);

		String strScore_fs=String.valueOf(ReportActivity.data_skincolor.score);
		reportFileRW.writeDateToLocalFile("0",strScore_fs);

		String strScore_yf=String.valueOf(ReportActivity.data_water.score);
		reportFileRW.writeDateToLocalFile("1",strScore_yf);

		String strScore_xw=String.valueOf(ReportActivity.data_texture.score);
		reportFileRW.writeDateToLocalFile("2",strScore_xw);

		String strScore_yz=String.valueOf(ReportActivity.data_redblood.score);
		reportFileRW.writeDateToLocalFile("3",strScore_yz);

		String strScore_sb=String.valueOf(ReportActivity.data_seban.score);
		reportFileRW.writeDateToLocalFile("4",strScore_sb);

		String strScore_mk=String.valueOf(ReportActivity.data_maokong.score);
		reportFileRW.writeDateToLocalFile("5",strScore_mk);

	}

	/**
	 * Scans the attached USB devices and returns true at the first one whose vendor id is 0xc45
	 * and whose product id is 0x6340. With no devices attached it returns false.
	 */
	private boolean IsUVCDeivceExist()
	{
		boolean bExist=false;
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceMap=usbManager.getDeviceList();
		Collection<UsbDevice> devices = deviceMap.values();
		for (UsbDevice usbDevice : devices)
		{
			int nVid=usbDevice.getVendorId();
			int nPid=usbDevice.getProductId();

			if(nVid==0xc45 && nPid==0x6340)
			{
				bExist=true;
				break;
			}
		}

		return bExist;
	}


	/**
	 * Builds the compare panel. The light radios drive setlight, three thumbnails select the image
	 * to compare against, and choose and restore buttons pick or reset each image. Every image
	 * path is kept in PreferenceUtil so it survives restarts.
	 */
	private void InitCompareView()
	{
		radioGroupLights=(RadioGroup) findViewById(R.id.radiogroup_lights);

		// The listener is attached before the radio fields are looked up. This works because it
		// reads them only when the selection changes later.
		radioGroupLights.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == radioNormalLight.getId())
				{
					setlight(2);
				}
				else if (checkedId == radioPolarLights.getId())
				{
					setlight(3);
				}
				else if (checkedId == radioUVLights.getId())
				{
					setlight(4);
				}

			}
		});

		radioNormalLight = (RadioButton) findViewById(R.id.rd_whitelight);
		radioPolarLights = (RadioButton) findViewById(R.id.rd_porlight);
		radioUVLights = (RadioButton) findViewById(R.id.rd_uvlight);

		img_comparsion = (ImageView) findViewById(R.id.img_comparsion);

		img_comparsion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LoadingDialog.showImageDialog(PreviewActivityOTG.this, bmpToCompare);


			}
		});

		imgview_compare1 = (ImageView) findViewById(R.id.img_compare1);
		imgview_compare1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty compare slot shows its default drawable but leaves bmpToCompare as it
				// was.
				if (bmpToCompare_normal == null) {
					img_comparsion.setImageDrawable(getResources().getDrawable(R.drawable.xw));

				} else {

					img_comparsion.setImageBitmap(bmpToCompare_normal);
					bmpToCompare = bmpToCompare_normal;
				}
			}
		});



		imgview_compare2 = (ImageView) findViewById(R.id.img_compare2);
		imgview_compare2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (bmpToCompare_por == null) {
					img_comparsion.setImageDrawable(getResources().getDrawable(R.drawable.fs));

				} else {

					img_comparsion.setImageBitmap(bmpToCompare_por);
					bmpToCompare = bmpToCompare_por;
				}
			}
		});

		imgview_compare3 = (ImageView) findViewById(R.id.img_compare3);
		imgview_compare3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (bmpToCompare_uv == null) {
					img_comparsion.setImageDrawable(getResources().getDrawable(R.drawable.mk));

				} else {

					img_comparsion.setImageBitmap(bmpToCompare_uv);
					bmpToCompare = bmpToCompare_uv;
				}
			}
		});


		// Saved paths are decoded on every call, including after a rotation. Any path that fails
		// to decode falls back to the xw, fs or mk drawable.
		bmpToCompare_normal=BitmapFactory.decodeFile(preferenceUtil.getComparePath1());
		bmpToCompare_por=BitmapFactory.decodeFile(preferenceUtil.getComparePath2());
		bmpToCompare_uv=BitmapFactory.decodeFile(preferenceUtil.getComparePath3());

		if(bmpToCompare_normal!=null)
		{
			imgview_compare1.setImageBitmap(bmpToCompare_normal);

			bmpToCompare=bmpToCompare_normal;
			img_comparsion.setImageBitmap(bmpToCompare);
		}
		else
		{
			bmpToCompare=bmpToCompare_normal=BitmapFactory.decodeResource(getResources(), R.drawable.xw);

		}

		if(bmpToCompare_por!=null)
		{
			imgview_compare2.setImageBitmap(bmpToCompare_por);
		}
		else
		{
			bmpToCompare_por=BitmapFactory.decodeResource(getResources(), R.drawable.fs);
		}

		if(bmpToCompare_uv!=null)
		{
			imgview_compare3.setImageBitmap(bmpToCompare_uv);
		}
		else
		{
			bmpToCompare_uv=BitmapFactory.decodeResource(getResources(), R.drawable.mk);
		}



		btn_choose_image1=(Button) findViewById(R.id.btn_choose_image1);
		btn_choose_image2=(Button) findViewById(R.id.btn_choose_image2);
		btn_choose_image3=(Button) findViewById(R.id.btn_choose_image3);

		// Before KitKat the generic GET_CONTENT picker is used, and from KitKat on the document
		// picker with openable images. Request codes 1001 to 1003 pick the target slot in
		// onActivityResult.
		btn_choose_image1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{

					Intent intent = new Intent("android.intent.action.GET_CONTENT");
					intent.setType("image/*");
					startActivityForResult(intent, 1001);
				}
				else
				{

					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 1001);
				}
			}
		});

		btn_choose_image2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{

					Intent intent = new Intent("android.intent.action.GET_CONTENT");
					intent.setType("image/*");
					startActivityForResult(intent, 1002);
				}
				else
				{

					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 1002);
				}
			}
		});

		btn_choose_image3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{

					Intent intent = new Intent("android.intent.action.GET_CONTENT");
					intent.setType("image/*");
					startActivityForResult(intent, 1003);
				}
				else
				{

					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 1003);
				}
			}
		});

		btn_restore_image1=(Button) findViewById(R.id.restore_img1);
		btn_restore_image2=(Button) findViewById(R.id.restore_img2);
		btn_restore_image3=(Button) findViewById(R.id.restore_img3);

		// Restoring puts back the bundled image for this slot and overwrites the saved path, so
		// later runs no longer load the chosen file.
		btn_restore_image1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {


				bmpToCompare_normal=BitmapFactory.decodeResource(getResources(), R.drawable.xw);
				imgview_compare1.setImageBitmap(bmpToCompare_normal);
				preferenceUtil.setComparePath1("");
			}
		});

		btn_restore_image2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				bmpToCompare_por=BitmapFactory.decodeResource(getResources(), R.drawable.fs);
				imgview_compare2.setImageBitmap(bmpToCompare_por);
				preferenceUtil.setComparePath2("");
			}
		});

		btn_restore_image3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				bmpToCompare_uv=BitmapFactory.decodeResource(getResources(), R.drawable.mk);
				imgview_compare3.setImageBitmap(bmpToCompare_uv);
				preferenceUtil.setComparePath3("");
			}
		});



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful picks are handled. The file path is resolved according to the OS
		// version, then decoded into the compare slot and saved to preferences.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case 1001:
				{
					String imagePath = null;
					// 判断手机系统版本号
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						// 4.4及以上系统使用这个方法处理图片
						imagePath = handleImageOfKitKat(data);
					}
					else
					{
						// 4.4以下系统使用这个方法处理图片
						imagePath = handleImageBeforeKitKat(data);
					}

					bmpToCompare_normal = BitmapFactory.decodeFile(imagePath);
					imgview_compare1.setImageBitmap(bmpToCompare_normal);

					preferenceUtil.setComparePath1(imagePath);

				}
				break;
				case 1002:
				{
					String imagePath = null;
					// 判断手机系统版本号
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						// 4.4及以上系统使用这个方法处理图片
						imagePath = handleImageOfKitKat(data);
					}
					else
					{
						// 4.4以下系统使用这个方法处理图片
						imagePath = handleImageBeforeKitKat(data);
					}

					bmpToCompare_por = BitmapFactory.decodeFile(imagePath);
					imgview_compare2.setImageBitmap(bmpToCompare_por);

					preferenceUtil.setComparePath2(imagePath);
				}
				break;
				case 1003:
				{
					String imagePath = null;
					// 判断手机系统版本号
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					{
						// 4.4及以上系统使用这个方法处理图片
						imagePath = handleImageOfKitKat(data);
					}
					else
					{
						// 4.4以下系统使用这个方法处理图片
						imagePath = handleImageBeforeKitKat(data);
					}

					bmpToCompare_uv = BitmapFactory.decodeFile(imagePath);
					imgview_compare3.setImageBitmap(bmpToCompare_uv);

					preferenceUtil.setComparePath3(imagePath);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Turns a picked URI into a file path. It handles media and downloads document URIs, plain
	 * content URIs and file URIs, and returns null for anything else.
	 */
	private String handleImageOfKitKat(Intent data)
	{
		String imagePath = null;
		Uri uri = data.getData();

		if (DocumentsContract.isDocumentUri(this, uri))
		{
			// 如果是document类型的Uri，则通过document id处理
			String docID = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority()))
			{
				// A media document id has the form "type:number". For example, "image:1234" gives
				// the selection "_id=1234" against external images.
				String id = docID.split(":")[1];// 解析出数字格式的id
				String selection = MediaStore.Images.Media._ID + "=" + id;
				imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
			}
			else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
			{
				// A numeric download document id is appended to the public downloads URI; a "raw:"
				// id carries the file's path.
				if (docID.startsWith("raw:"))
				{
					// Strips the four characters of the "raw:" prefix, leaving the path that
					// follows it.
					imagePath = docID.substring(4);
				}
				else if (docID.matches("\\d+"))
				{
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docID));
					imagePath = getImagePath(contentUri, null);
				}
			}
		}
		else if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			// 如果是content类型的uri，则使用普通方式处理
			imagePath = getImagePath(uri, null);
		}
		else if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			// 如果是file类型的Uri，直接获取图片路径即可
			imagePath = uri.getPath();
		}

		return imagePath;
	}

	private String getImagePath(Uri uri, String selection)
	{
		String path = null;
		// 通过Uri和selection来获取真实的图片路径
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null)
		{
			// If several rows match, the last row's path is kept. The result is null when the
			// query returns no cursor, no rows or no DATA column.
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (index >= 0 && cursor.moveToNext())
			{
				path = cursor.getString(index);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Before KitKat the URI's path is used directly as the file path.
	 */
	private String handleImageBeforeKitKat(Intent data)
	{
		Uri uri = data.getData();
		String imagePath = uri.getPath();
		return imagePath;
	}
	@Override
	public void onBackPressed() {


		// In compare mode, back returns to the preview instead of leaving. The pause is cleared
		// and every capture discarded, so capturing restarts from slot 0.
		if(m_bCompareStatus)
		{
			layout_compare.setVisibility(View.GONE);
			layout_preview.setVisibility(View.VISIBLE);

			mPreviewView.setVisibility(View.VISIBLE);


			m_bCompareStatus=false;
			m_bcomparepause=false;
			mCompareView.setVisibility(View.INVISIBLE);

			for (int i=5;i>=0;i--)
			{
				if (ReportActivity.m_BitmapSrc[i] != null)
				{
					ReportActivity.m_BitmapSrc[i] = null;
				}

			}

			// When connected, the controls stay hidden for 3000 ms, and the thumbnails and light
			// are reset for an empty set.
			if(mbUsbConnected)
			{
				text_exchange.setVisibility(View.INVISIBLE);
				text_previous.setVisibility(View.INVISIBLE);
				mbtnShutter.setClickable(false);

				uvchandler.postDelayed(new Runnable() {
					@Override
					public void run() {

						text_exchange.setVisibility(View.VISIBLE);
						text_previous.setVisibility(View.VISIBLE);
						mbtnShutter.setClickable(true);
					}
				},3000);



				UpdateView();
				Setlight();
			}


		}
		else
		{
			super.onBackPressed();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The activity handles the rotation itself: the layout is replaced and initView rebinds
		// every field.
		if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.preview);
		}
		else
		{
			setContentView(R.layout.preview_port);
		}

		// These reads come after setContentView but before initView, so the fields still point to
		// the old views and return their state, which is then copied onto the new ones.
		int  nNodeviceVisibility=nodevice.getVisibility();
		int nPreviousVisibility=text_previous.getVisibility();
		boolean bExchangeClickable=text_exchange.isClickable();

		initView();

		nodevice.setVisibility(nNodeviceVisibility);
		text_previous.setVisibility(nPreviousVisibility);
		text_exchange.setClickable(bExchangeClickable);

		// Compare mode is restored on the new views. Otherwise thumbnails are rebuilt from the
		// shared slots.
		if(m_bCompareStatus)
		{
			mPreviewView.setVisibility(View.INVISIBLE);
			layout_preview.setVisibility(View.GONE);
			layout_compare.setVisibility(View.VISIBLE);
			mCompareView.setVisibility(View.VISIBLE);

			img_comparsion.setImageBitmap(bmpToCompare);

		}
		else
		{
			UpdateView();
		}

	}


	/**
	 * Sends the gain value to the device twice, 400 ms apart. The values come from the radio
	 * listener: 2 for normal, 3 for polar and 4 for UV.
	 */
	public  void setlight(final int value) {
		mUsbdev.setGain(value);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mUsbdev.setGain(value);
			}
		}, 400);


	}


	/**
	 * Click target for a back control, giving it the same behaviour as the system back key.
	 */
	public void onBack(View v) {
		onBackPressed();
	}



    /**
     * Registered only for device attach and detach in onResume. Each event shows a toast and then
     * checks for the matching camera before changing state.
     */
    BroadcastReceiver mUSBReceiver =new  BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			switch (action) {
				case UsbManager.ACTION_USB_DEVICE_ATTACHED:
					Toast.makeText(PreviewActivityOTG.this, "ACTION_USB_DEVICE_ATTACHED", Toast.LENGTH_SHORT).show();


					// Reconnection happens only when the matching camera is present and not yet
					// connected, not on any USB attach. MSG_RECONNECT clears captures and builds a
					// new device object on the handler's thread.
					boolean bresp= IsUVCDeivceExist();
					if(bresp && !mbUsbConnected)
					{
						nodevice.setVisibility(View.INVISIBLE);
						mbtnShutter.setVisibility(View.VISIBLE);
						text_exchange.setVisibility(View.VISIBLE);
						text_compare.setVisibility(View.VISIBLE);

						uvchandler.sendEmptyMessage(MSG_RECONNECT);
					}
					Log.d("PreviewActivity","devices exist ="+bresp);


					break;
				case UsbManager.ACTION_USB_DEVICE_DETACHED: {
					Toast.makeText(PreviewActivityOTG.this, "ACTION_USB_DEVICE_DETACHED", Toast.LENGTH_SHORT).show();

					// Detach changes state only when the matching camera is really gone, so
					// unplugging some other USB device leaves the session alone. The old device is
					// shut down here, and a later attach builds a new one through MSG_RECONNECT.
					bresp= IsUVCDeivceExist();
					if(!bresp)
					{
						mbUsbConnected=false;
						nodevice.setVisibility(View.VISIBLE);
						mbtnShutter.setVisibility(View.INVISIBLE);
						text_fullscreen.setVisibility(View.INVISIBLE);
						text_compare.setVisibility(View.INVISIBLE);
						text_exchange.setVisibility(View.INVISIBLE);

						if(mUsbdev !=null)
						{
							mUsbdev.onDestroy();
						}
					}


					Log.d("PreviewActivity","devices exist ="+bresp);
				}

				break;
				case UsbManager.ACTION_USB_ACCESSORY_ATTACHED:
					Toast.makeText(PreviewActivityOTG.this, "ACTION_USB_ACCESSORY_ATTACHED", Toast.LENGTH_SHORT).show();
					break;
				case UsbManager.ACTION_USB_ACCESSORY_DETACHED:
					Toast.makeText(PreviewActivityOTG.this, "ACTION_USB_ACCESSORY_DETACHED", Toast.LENGTH_SHORT).show();
					break;
			}

		}
    };

}
