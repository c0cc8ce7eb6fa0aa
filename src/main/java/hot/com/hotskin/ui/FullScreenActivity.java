/*
 * Shows PreviewActivity's latest bitmap full screen and lets the user switch the light type from
 * here. The radio buttons start at the light reported by PreviewActivity.nsDevice, and each choice
 * is forwarded by checking the matching static radio button on PreviewActivity. A background
 * thread sends MSG_SHOW_IMG every 50 ms, about 20 times a second, to a handler that copies
 * PreviewActivity.SrcBmp into the image view. The thread runs until onDestroy sets bstop.
 */
package hot.com.hotskin.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.sysazo.htds02sdk.EnumLightType;

import hot.com.hotskin.R;

public class FullScreenActivity extends FragmentActivity {
	/**
	 * Set in onDestroy. The refresh thread checks it once per loop and exits.
	 */
	boolean bstop = false;
	final int MSG_SHOW_IMG = 0x00000001;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.bitmapshow_realtime_layout);

		Window window=this.getWindow();
		getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		// The window is sized to the full display in pixels and made fully opaque.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		layoutParams.height=height;
		layoutParams.width=width;
		layoutParams.alpha=1.0f;
		
		window.setAttributes(layoutParams);
		this.setFinishOnTouchOutside(true);

		final ImageView imgshow = (ImageView)this.findViewById(R.id.videoView);
		RadioGroup rg_lights = (RadioGroup)this.findViewById(R.id.rg_lights);
		RadioButton rb_white = (RadioButton)this.findViewById(R.id.rb_white);
		RadioButton rb_por = (RadioButton)this.findViewById(R.id.rb_por);
		RadioButton rb_uv = (RadioButton)this.findViewById(R.id.rb_uv);
		EnumLightType enumlight = PreviewActivity.nsDevice.HTGetLight();
		// A light type other than these three leaves every button unchecked.
		if (enumlight == EnumLightType.ENUM_LIGHT_WHITE){
			rb_white.setChecked(true);
		}else if(enumlight == EnumLightType.ENUM_LIGHT_Por){
			rb_por.setChecked(true);
		}else if(enumlight == EnumLightType.ENUM_LIGHT_UV){
			rb_uv.setChecked(true);
		}
		rg_lights.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The light is not switched here; checking PreviewActivity's button hands the
				// choice to that screen.
				switch (checkedId){
					case R.id.rb_white:
						PreviewActivity.radioNormalLight.setChecked(true);
						break;
					case R.id.rb_por:
						PreviewActivity.radioPolarLights.setChecked(true);
						break;
					case R.id.rb_uv:
						PreviewActivity.radioUVLights.setChecked(true);
						break;
				}
			}
		});
		final ImageView close_btn = (ImageView)this.findViewById(R.id.img_close);

		close_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        // Created in onCreate on the main thread, so setImageBitmap runs there even though the
        // refresh loop runs on its own thread.
        Handler mhander = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		if (msg.what == MSG_SHOW_IMG){
        			// SrcBmp is null until PreviewActivity provides a frame; until then the view
        			// keeps its previous image.
        			if (PreviewActivity.SrcBmp != null){
        				imgshow.setImageBitmap(PreviewActivity.SrcBmp);
        			}
        		}
        	}
        };
        new Thread(new Runnable(){
			@Override
			public void run() {
				while(true){
					if (bstop)
						break;
					mhander.sendEmptyMessage(MSG_SHOW_IMG);
                try {
					Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

        }).start();
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bstop = true;
	}

	//点击窗口外部时关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Returns true to consume the outside touch after finishing.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
        	this.finish();
            return true;
        }
        return super.onTouchEvent(event);
	}
}
