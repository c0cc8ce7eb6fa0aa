package hot.com.hotskin.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.htds02sdk.EnumCode;
import com.sysazo.htds02sdk.EnumLightType;
import com.sysazo.htds02sdk.HotDS02Dev;

import hot.com.hotskin.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The skin test on the Norelsys accessory camera (HotDS02Dev). Capture, compare, analysis and saving
 * are PreviewActivityOTG's; only the device differs: its messages are turned into the ones the USB
 * camera sends, its frames go to showbitmap, and the light is set with HTSetLight. The battery level
 * is shown with each frame, and a newer firmware (extras "fwversion", "fwserver") is offered once the
 * accessory is allowed.
 */
public class PreviewActivity extends PreviewActivityOTG {
	public static HotDS02Dev nsDevice;
	private String mStrUpdateFirewarePath = Environment.getExternalStorageDirectory() + "/hotskin_fireware.img";

	private final HotDS02Dev.HTFrameCB nsFrameCB = new HotDS02Dev.HTFrameCB() {
		@Override
		public void OnFramecb(Bitmap bitmap) {
			showbitmap(bitmap);
			TextView battery = findViewById(R.id.text_battery);
			battery.setText(Math.round(nsDevice.HTGetBattery() * 100) + "%");
			battery.setVisibility(View.VISIBLE);
			findViewById(R.id.img_battery).setVisibility(View.VISIBLE);
		}
	};

	// Messages of HotDS02Dev: 99 is the accessory's permission (1 granted), 4098 the open camera,
	// 4099 the device's shutter button. 4098 comes again after every light change: only the first one
	// connects, as the USB camera's what 0 does once.
	private final Handler nsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 99:
					if ((int) msg.obj == 1) {
						nsDevice.HTOpenCam(nsFrameCB, EnumLightType.ENUM_LIGHT_WHITE);
						offerFwUpdate();
					}
					break;
				case HotDS02Dev.Message_OPENCAM:
					if (!mbUsbConnected)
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

	/**
	 * Offers the server's firmware when its version (extra "fwversion") is newer than the device's.
	 */
	private void offerFwUpdate() {
		final String fwversion = getIntent().getStringExtra("fwversion");
		final String fwserver = getIntent().getStringExtra("fwserver");
		try {
			if (fwserver == null || Integer.parseInt(fwversion) <= nsDevice.HTGetFWVersion())
				return;
		} catch (NumberFormatException e) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.str_fw_new) + " (" + fwversion + ")")
				.setMessage(R.string.str_fw_keep_connected)
				.setPositiveButton(R.string.str_fw_update_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateFw(fwserver);
					}
				})
				.setNegativeButton(R.string.str_later, null)
				.show();
	}

	/**
	 * Downloads fwserver to <external storage>/hotskin_fireware.img as HomeActivity downloads its
	 * files, writes it to the device and resets the chip, then tells the result.
	 */
	private void updateFw(final String fwserver) {
		final Dialog wait = LoadingDialog.showWaitDialog(this, getString(R.string.str_fw_updating));
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(fwserver).openConnection();
					conn.setRequestProperty("Accept-Encoding", "identity");
					try (InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(mStrUpdateFirewarePath)) {
						byte[] buffer = new byte[1024];
						int numread;
						while ((numread = is.read(buffer)) > 0) {
							fos.write(buffer, 0, numread);
						}
					}
					ok = nsDevice.HTUpdateFW(mStrUpdateFirewarePath, "ds02") == EnumCode.S_OK && nsDevice.HTChipReset();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.closeDialog(wait);
						Toast.makeText(PreviewActivity.this, done ? R.string.str_fw_update_done
								: R.string.str_fw_update_failed, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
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
