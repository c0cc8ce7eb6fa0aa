package hot.com.hotskin.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sysazo.htds02sdk.EnumCode;
import com.sysazo.htds02sdk.EnumLightType;
import com.sysazo.htds02sdk.HotDS02Dev;

import hot.com.hotskin.R;

/**
 * The skin test on the Norelsys accessory camera (HotDS02Dev). Capture, compare, analysis and saving
 * are PreviewActivityOTG's; only the device differs: its messages are turned into the ones the USB
 * camera sends, its frames go to showbitmap, and the light is set with HTSetLight.
 */
public class PreviewActivity extends PreviewActivityOTG {
	public static HotDS02Dev nsDevice;

	private final HotDS02Dev.HTFrameCB nsFrameCB = new HotDS02Dev.HTFrameCB() {
		@Override
		public void OnFramecb(Bitmap bitmap) {
			showbitmap(bitmap);
		}
	};

	// Messages of HotDS02Dev: 99 is the accessory's permission (1 granted), 4098 the open camera,
	// 4099 the device's shutter button.
	private final Handler nsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 99:
					if ((int) msg.obj == 1) {
						nsDevice.HTOpenCam(nsFrameCB, EnumLightType.ENUM_LIGHT_WHITE);
					}
					break;
				case HotDS02Dev.Message_OPENCAM:
					uvchandler.sendEmptyMessage(0);
					findViewById(R.id.text_fullscreen).setVisibility(View.VISIBLE);
					break;
				case HotDS02Dev.Message_StillCap:
					mButtonCb.onButton(0, 1);
					break;
			}
		}
	};

	@Override
	protected void startDevice() {
		mUsbdev = null;
		nsDevice = new HotDS02Dev(this, nsHandler);
		nsDevice.HTInitDev();
	}

	@Override
	public void setlight(final int value) {
		EnumLightType light = value == 3 ? EnumLightType.ENUM_LIGHT_Por
				: value == 4 ? EnumLightType.ENUM_LIGHT_UV : EnumLightType.ENUM_LIGHT_WHITE;
		if (nsDevice.HTSetLight(light) == EnumCode.S_DeviceBusy) {
			nsHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setlight(value);
				}
			}, 200);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mbUsbConnected) {
			findViewById(R.id.text_fullscreen).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		nsHandler.removeCallbacksAndMessages(null);
		nsDevice.onDestory();
		super.onDestroy();
	}
}
