/*
 * Shows a full-screen image that arrives as encoded bytes in the "bitmap" extra, and keeps the
 * screen on while it is open. After decoding, it sizes the image view to a 4:3 box as tall as the
 * screen and centres that box horizontally.
 */
package hot.com.hotskin.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import hot.com.hotskin.R;

public class ImageViewerActivity extends Activity implements OnClickListener {

	private ImageView imageviewer=null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageviewer_layout);
		imageviewer = (ImageView) findViewById(R.id.image_show);
		Intent in=getIntent();
		Bitmap bitmap=null;
		if(in!=null){
			// Expects the extra to be present. decodeByteArray returns null for bytes it cannot
			// decode, and then the view keeps its inflated layout.
			byte[] imgDate=in.getByteArrayExtra("bitmap");
			bitmap=BitmapFactory.decodeByteArray(imgDate, 0, imgDate.length);

			if(bitmap!=null){
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int windowW= dm.widthPixels;//宽度


				int windowH= dm.heightPixels;//高度
				// The cast requires the view's parent to be a LinearLayout. On a 1920x1080 screen
				// the width is 1080*1.333 = 1439, and the left margin is (1920-1439.64)/2 = 240.
				android.widget.LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams)imageviewer.getLayoutParams();
				params.leftMargin=(int)((windowW-windowH*1.333)/2);
				params.width=(int)(windowH*1.333);
				params.topMargin=0;
				params.height=windowH;
				imageviewer.setLayoutParams(params);
			}
			imageviewer.setImageBitmap(bitmap);
		}
	}
	 @Override
	    public void onClick(View v) {
	        // Closes the viewer only when the click came from the image view; clicks from any
	        // other view are ignored.
	        if (v == imageviewer) {
	            finish();
	        }
	    }
}
