package hot.com.hotskin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.FileOutputStream;

import hot.com.hotskin.ui.FaceDetectActivity;
import hot.com.hotskin.ui.FaceDetectActivityTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: Robolectric is the app's host, so this starts an activity of the app inside it
 * (the launcher from the manifest unless -Dactivity names another, e.g. MemberActivity), once in
 * landscape and once in portrait, prints the activity's name and the texts on its screen, and writes
 * target/screen-<Activity>-<land|port>.png. -Dextras=key=value,... adds string extras; -Dwait=ms lets
 * the app run that long before the picture; -Ddevice=usb or -Ddevice=accessory first attaches the
 * stand-in USB camera or the stand-in Norelsys accessory camera to the host's UsbManager.
 * -Dface=picture: the host's front camera shows FaceDetectActivity that picture upright (its middle,
 * scaled to fill the 720x1280 portrait view), and its shutter is pressed when it sees a face.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final String FACE = System.getProperty("face");

	@Test
	public void start() throws Exception {
		hostStorage();
		for (String orientation : new String[] {"land", "port"}) {
			RuntimeEnvironment.setQualifiers(orientation);
			attachDevice(System.getProperty("device", ""));
			if (FACE != null) {
				FaceDetectActivityTest.frontCamera();
			}
			ActivityController<Activity> controller = show(launchIntent(), orientation);
			// An activity the first one starts at once (ReportActivity's capture screen) is shown too.
			Intent next = shadowOf(controller.get()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				show(next, orientation).pause().stop().destroy();
			}
			controller.pause().stop().destroy();
		}
	}

	private static ActivityController<Activity> show(Intent intent, String orientation) throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
		if (FACE != null && controller.get() instanceof FaceDetectActivity) {
			Bitmap face = BitmapFactory.decodeFile(FACE);
			int w = Math.min(face.getWidth(), face.getHeight() * 720 / 1280), h = Math.min(face.getHeight(), face.getWidth() * 1280 / 720);
			face = Bitmap.createScaledBitmap(Bitmap.createBitmap(face, (face.getWidth() - w) / 2, (face.getHeight() - h) / 2, w, h), 720, 1280, true);
			FaceDetectActivityTest.cameraFrame(controller.get(), FaceDetectActivityTest.nv21(face));
			if (((TextView) controller.get().findViewById(R.id.txt_tip2)).length() > 0) {
				controller.get().findViewById(R.id.btn_shutterToAnalysis).performClick();
			}
		}
		runFor(Long.getLong("wait", 1500));
		Activity activity = controller.get();
		System.out.println("== " + activity.getClass().getName() + " (" + orientation + ")");
		printTexts(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		// A dialog is a window of its own: it is printed and drawn centred over the screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			System.out.println("  [dialog]");
			printTexts(top);
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File png = new File("target", "screen-" + activity.getClass().getSimpleName() + "-" + orientation + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
		return controller;
	}

	/** The host's part of external storage that the app's asset copy expects. */
	public static void hostStorage() {
		// Robolectric lists the asset folder as whole file paths, so the app's copy needs this folder.
		new File(Environment.getExternalStorageDirectory(), "ZeuseesFaceTracking/models").mkdirs();
	}

	public static void attachDevice(String device) {
		ShadowUsbManager usb = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
		if (device.equals("usb")) {
			usb.addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0C45, 0x6340, 239, 2, 1, null, null,
					"1.0", new UsbConfiguration[0], null, false, false, false, false, true)
					.build(IUsbSerialReader.Stub.asInterface(new Binder())), true);
		} else if (device.equals("accessory")) {
			UsbAccessory accessory = new UsbAccessory("Norelsys", "ns1085uvc", null, null, null, "1");
			usb.setAttachedUsbAccessory(accessory);
			usb.grantPermission(accessory);
		}
	}

	private static Intent launchIntent() {
		String name = System.getProperty("activity", "");
		Intent intent = name.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("hot.com.hotskin")
				: new Intent().setClassName("hot.com.hotskin", name.contains(".") ? name : "hot.com.hotskin.ui." + name);
		for (String pair : System.getProperty("extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** Lets background threads work in real time while the main looper runs what they post. */
	public static void runFor(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
