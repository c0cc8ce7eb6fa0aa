/*
 * Builds ready-made dialogs: a loading indicator with an animated GIF, a full-screen image viewer,
 * and a small compare window placed according to screen orientation. A long press in the image
 * viewer offers two actions, sending the bitmap to a chat through the WeChat SDK or saving it as a
 * JPEG in the gallery. Each builder inflates a layout, moves part of it into a Dialog with a
 * custom style, shows the dialog and returns it. The caller can later pass the returned dialog to
 * closeDialog.
 */
package hot.com.hotskin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hot.com.hotskin.R;
import hot.com.hotskin.controls.GifView;
import hot.com.hotskin.controls.MyImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingDialog {

	// 图片保存目录
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/hotskin";
	/**
	 * Created again on every send tap and used only by that tap.
	 */
	private static IWXAPI wxApi;
	private static String APP_ID = "YOUR_WECHAT_APP_ID";


    /**
     * 显示等待框
     * @param msg 提示文字
     */
    public static Dialog showWaitDialog(Context ctx, String msg) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.loading_layout, null); 
 
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view); 
        final Dialog loadingDialog = new Dialog(ctx, R.style.TransDialogStyle);
 
        //加载自定义 样式
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        // Back closes the wait dialog, but touches outside it do not.
        loadingDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        
        // 设置居中
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.show();
        
        
        // The animated loader is attached after show(), on the view found in the inflated tree.
        GifView gif=(GifView) v.findViewById(R.id.img_load); 
		gif.setMovieResource(R.drawable.loader);
        return loadingDialog;
    }
	
	/** 关闭等待框 */
	public static void closeDialog(Dialog dialog) {
		// Does nothing for null or for a dialog that is no longer showing.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	/**
	 * Distance in pixels between the first two pointers of a touch event. The event needs at least
	 * two pointers, otherwise getX(1) throws.
	 */
	private static float spacing(MotionEvent event)
	{

		float x = event.getX(0) - event.getX(1 );

		float y = event.getY(0) - event.getY(1 );

		return ( float ) Math. sqrt(x * x + y * y);

	}
	/**
	 * Shows bmp in a dialog whose window is set to the display's full width and height. It closes
	 * on Back, on a touch outside, or on the close icon. A long press on the image opens a
	 * two-item menu that sends or saves the bitmap.
	 */
	public static Dialog showImageDialog(final Context ctx, final Bitmap bmp) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.imageviewer_layout, null); 
 
        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.imageview_layout); 
        final MyImageView img_show = (MyImageView) v.findViewById(R.id.image_show);
        img_show.setImageBitmap(bmp);
        
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int windowW= dm.widthPixels;//宽度

        
        int windowH= dm.heightPixels;//高度

        
        final Dialog loadingDialog = new Dialog(ctx, R.style.TransDialogStyle);
 
        //加载自定义 样式
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        loadingDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条
        
		img_show.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

        		AlertDialog.Builder msgDialog = new AlertDialog.Builder(ctx);
        		// The item order fixes the which values tested below: 0 is the send-to-friend
        		// entry and 1 is the save-local entry.
        		msgDialog.setItems(new String[] { ctx.getString(R.string.send_friend),ctx.getString(R.string.save_local) }, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        					
        					if (0 == which) {
        						
        						// The app is registered with its id before sending. If the client
        						// app is not installed, a toast is shown and nothing is sent.
        						wxApi = WXAPIFactory.createWXAPI(ctx, APP_ID);
        						wxApi.registerApp(APP_ID);
        						if (wxApi != null) {	// 判断是否安装了微信客户端
        							boolean installed = wxApi.isWXAppInstalled();
        							if (!installed) {
        								Toast.makeText(ctx, R.string.str_wechat_not_install, Toast.LENGTH_SHORT).show();
        								return;
        							}
        						}
        						
        						WXImageObject imgObj = new WXImageObject(bmp);


        						WXMediaMessage msg = new WXMediaMessage();
        						msg.mediaObject = imgObj;


        						// The thumbnail is scaled to exactly 240 by 180 pixels whatever
        						// the source aspect ratio. The full bitmap travels as the image
        						// object.
        						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 240, 180, true);


        						msg.setThumbImage(thumbBmp);

        						SendMessageToWX.Req req = new SendMessageToWX.Req();
        						req.message = msg;
        						// The session scene targets a single chat. The transaction is the
        						// current time in milliseconds, which gives the request a distinct
        						// tag.
        						req.scene = SendMessageToWX.Req.WXSceneSession;

        						req.transaction = String.valueOf(System.currentTimeMillis()); 
        						wxApi.sendReq(req);

        					} else if (1 == which) {
        					long dateTaken = System.currentTimeMillis();
        					Date date = new Date(dateTaken);
        					// The quoted IMG is literal text, so each name is IMG_ followed by the
        					// date digits, an underscore, the time digits and .jpg. Two saves
        					// within the same second produce the same file name.
        					SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        					
        					// 文件名开头  
        					String filename = dateFormat.format(date);  
        					// 后缀名 ， 最终组合后的文件名格式 IMG_yyyyMMdd_HHmmss.jpg  
        					String fileName = filename + ".jpg";  
        					// 图片的文件夹目录  
        					String directory = CAMERA_IMAGE_BUCKET_NAME;    
        					OutputStream fout = null;  
        					final String filePath = directory + "/" + fileName;  
        					// Single-element array holding the orientation written to the media
        					// store. Nothing here changes it, so it stays 0.
        					int[] degree = new int[1];  
        					
        					try {  
        					    File f = new File(directory);  
        					    // The folder is created only when storage is mounted. If the
        					    // folder still does not exist, opening the stream throws
        					    // FileNotFoundException.
        					    if (!f.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  // 如果文件夹不存在，则创建  
        					        f.mkdirs();  
        					        
        					    }  
        					    File f2 = new File(directory, fileName);  
        					    fout = new FileOutputStream(f2);  
        					    // Quality 100 is the highest JPEG setting. The stream is closed
        					    // here and again in finally, where the second close of a file
        					    // stream has no further effect.
        					    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);  
        					    fout.flush();  
        					    fout.close();  
        	 
        					} catch (FileNotFoundException e) {  
        					    Log.w("LoadingDialog", e);  
        					    // 文件未能创建时不登记到相册
        					    if (fout == null) {
        					        return;
        					    }
        					} catch (IOException e) {  
        					    Log.w("LoadingDialog", e);  
        					    return;
        					} finally {  
        					    if (fout != null) {  
        					        try {
        								fout.close();
        							} catch (Throwable e) {
        							}  
        					    }  
        					}  
        	 
        					// The file is opened again by path only to read its size for the media
        					// store row.
        					File f = new File(directory, fileName);  
        					ContentValues values = null;  
        	  
        					long fileSize = f.length();  
        	 
        					// 设置数据  
        					values = new ContentValues(9);  
        					values.put(Images.Media.TITLE, filename);  
        					values.put(Images.Media.DISPLAY_NAME, fileName);  
        					values.put(Images.Media.DATE_TAKEN, dateTaken);  
        					values.put(Images.Media.MIME_TYPE, "image/jpeg");  
        					values.put(ImageColumns.ORIENTATION, degree[0]);  
        					// DATA holds the absolute path of the file. TITLE is the name without
        					// the extension, while DISPLAY_NAME includes it.
        					values.put(Images.Media.DATA, filePath);  
        					values.put(Images.Media.SIZE, fileSize); 
        					ctx.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        					Toast.makeText(ctx, ctx.getString(R.string.str_save_done), Toast.LENGTH_SHORT).show();
        					}
        			}
        		});
                msgDialog.show();

        		return true;
            }
        });
		ImageView img_close = (ImageView) v.findViewById(R.id.img_close);
		img_close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
                
        
        Window win   = loadingDialog.getWindow();
        
        WindowManager.LayoutParams params = win.getAttributes();
		// The window takes the full display size at origin 0,0, so the dialog covers the screen
		// instead of wrapping the image.
		params.width=windowW;
		params.x=0;
		params.y=0;
		params.height=windowH;
        win.setAttributes(params);
        
        // 设置居中
        win.setGravity(Gravity.CENTER);
        loadingDialog.show();

        
        return loadingDialog;
    }
	
	
    /**
     * Shows bmp in a small window anchored at the top-left. It closes when the image is tapped, on
     * Back, or on a touch outside.
     */
    public static Dialog showCompareImg(final Context ctx, final Bitmap bmp) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.imageviewer_layout, null); 
 
        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.imageview_layout); 
        final ImageView img_show = (ImageView) v.findViewById(R.id.image_show);
        img_show.setImageBitmap(bmp);
        
        final Dialog loadingDialog = new Dialog(ctx, R.style.CompareDialogStyle);
 
        //加载自定义 样式
        loadingDialog.setContentView(layout);
        loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        loadingDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条
        
		img_show.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        Window win   = loadingDialog.getWindow();
        win.setGravity(Gravity.LEFT|Gravity.TOP);
        WindowManager.LayoutParams lp = win.getAttributes();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int windowW= dm.widthPixels;//宽度

        
        int windowH= dm.heightPixels;//高度
        Configuration cf=ctx.getResources().getConfiguration();
        // Offsets are fractions of the screen, and the height is derived from the width, keeping a
        // 4:3 box. Landscape 1920x1080 gives x 374, y 135 and a 600x450 window. Portrait 1080x1920
        // gives x 43, y 429 and a 432x324 window.
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.x = (int)(windowW * 0.195);
            lp.y = (int)(windowH * 0.125);
            lp.width = (int)(windowW * 0.3125); //31.25%
            lp.height = (int)(windowW * 0.2344); //23.44%
            // Alpha 1.0 keeps the window fully opaque.
            lp.alpha = 1.0f; // 透明度
        } else {
            lp.x = (int)(windowW * 0.04);
            lp.y = (int)(windowH * 0.2234375);
            lp.width = (int)(windowW * 0.4); //40%
            lp.height = (int)(windowW * 0.3); //30%
            lp.alpha = 1.0f; // 透明度

        }
        win.setAttributes(lp);
        
        loadingDialog.show();

        return loadingDialog;
    }
}
