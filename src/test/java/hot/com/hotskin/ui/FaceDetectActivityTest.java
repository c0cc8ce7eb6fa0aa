/*
 * Drives FaceDetectActivity with the host's front camera. frontCamera grants the permissions and
 * registers a front-facing camera; cameraFrame gives the surface on first use, pushes one NV21
 * frame through the camera's preview callback and idles the main looper; nv21 turns an upright
 * bitmap into the frame the front sensor would deliver. The first test goes from an empty frame,
 * through a face frame, to the shutter, the makeup shown by FaceAnalysisActivity and the back
 * button's result. The second test starts without permissions and grants them through the request
 * callback. The three helpers are public so that StartApp can reuse them.
 */
package hot.com.hotskin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import hot.com.hotskin.R;
import hot.com.hotskin.StartApp;
import hot.com.hotskin.makeup.FacePoint;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {
	/** Messi's head in the face screen's (mirrored) view. */
	private static final Rect FACE = new Rect(150, 620, 480, 965);

	@Test
	public void faceScreenTipsShutterMakeupAndBack() throws Exception {
		frontCamera();
		Application app = RuntimeEnvironment.getApplication();
		// as HomeActivity's face button opens it
		FaceDetectActivity screen = Robolectric.buildActivity(FaceDetectActivity.class,
				new Intent(app, FaceDetectActivity.class)).setup().get();
		TextView tip1 = screen.findViewById(R.id.txt_tip1), tip2 = screen.findViewById(R.id.txt_tip2);

		// An all-zero buffer of 1280*720*3/2 bytes, the size of a 720x1280 NV21 frame, in which no
		// face can be found.
		cameraFrame(screen, new byte[1280 * 720 * 3 / 2]);
		assertEquals(app.getString(R.string.str_face_not_found), tip1.getText().toString());
		assertEquals("", tip2.getText().toString());
		// The capture path is static, so it is reset here before this test relies on the path the
		// shutter sets.
		FaceDetectActivity.strCaptureFilePath = null;
		screen.findViewById(R.id.btn_shutterToAnalysis).performClick();
		assertEquals(app.getString(R.string.str_face_not_found2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// opencv-doc's messi5.jpg zoomed on the head, upright
		Bitmap picture = Bitmap.createScaledBitmap(Bitmap.createBitmap(BitmapFactory.decodeFile(
				"/usr/share/doc/opencv-doc/examples/data/messi5.jpg"), 205, 35, 72, 128), 720, 1280, true);
		// The 72x128 crop has the same 9:16 shape as the 720x1280 view, so scaling it to fill the
		// view does not distort it.
		cameraFrame(screen, nv21(picture));
		assertEquals(app.getString(R.string.str_look_camera), tip1.getText().toString());
		assertEquals(app.getString(R.string.str_start_analysis), tip2.getText().toString());
		PointF[] points = FaceDetectActivity.ptLandmarks;
		for (PointF p : points) {
			assertTrue(p.toString(), FACE.contains((int) p.x, (int) p.y));
		}

		screen.findViewById(R.id.btn_shutterToAnalysis).performClick();
		// points is the array the activity itself holds, so x0 can be compared after the next
		// frame, whose crop starts 10 pixels further left.
		float x0 = points[0].x;
		cameraFrame(screen, nv21(Bitmap.createScaledBitmap(Bitmap.createBitmap(BitmapFactory.decodeFile(
				"/usr/share/doc/opencv-doc/examples/data/messi5.jpg"), 195, 35, 72, 128), 720, 1280, true)));
		assertEquals(x0, points[0].x, 0); // a frame still queued at the shutter keeps the photo's landmarks
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FaceAnalysisActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("skinscore"));
		Bitmap saved = BitmapFactory.decodeFile(FaceDetectActivity.strCaptureFilePath);
		// the picture as the preview shows it: upright and mirrored, in the camera's colours
		int diff = 0;
		// Samples every 7919th pixel, which gives 117 samples over 921600 pixels; the limit allows
		// an average red-plus-blue difference of 12 per sample, and green is left out.
		for (int i = 0; i < 720 * 1280; i += 7919) {
			// The preview is mirrored: column 719-x of the picture matches column x of the saved
			// photo.
			int p = picture.getPixel(719 - i % 720, i / 720), q = saved.getPixel(i % 720, i / 720);
			diff += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.blue(p) - Color.blue(q));
		}
		assertTrue("" + diff, diff < 12 * 117);

		FaceAnalysisActivity analysis = Robolectric.buildActivity(FaceAnalysisActivity.class, next).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) analysis.findViewById(R.id.img_face_makeup)).getDrawable()).getBitmap();
		Region lips = new Region();
		// The lip region comes from the mouth path of the landmarks, clipped to the 720x1280 view.
		lips.setPath(FacePoint.getMouthPath(points), new Region(0, 0, 720, 1280));
		int lipPixels = 0, redder = 0;
		for (int y = 0; y < 1280; y += 2) {
			for (int x = 0; x < 720; x += 2) {
				int a = saved.getPixel(x, y), b = shown.getPixel(x, y);
				// Redness is red minus green; a lip sample counts as reddened when the shown
				// picture's redness exceeds the saved photo's by more than 30.
				int redA = Color.red(a) - Color.green(a), redB = Color.red(b) - Color.green(b);
				if (lips.contains(x, y)) {
					lipPixels++;
					redder += redB > redA + 30 ? 1 : 0;
				} else if (!FACE.contains(x, y)) {
					// only the foundation's white reaches here, which takes colour away
					assertTrue(x + "," + y, Math.abs(redB) <= Math.abs(redA) + 2);
				}
			}
		}
		// Needs more than 50 lip samples, more than 90 % of which are reddened.
		assertTrue(lipPixels + " " + redder, lipPixels > 50 && redder > lipPixels * 9 / 10);

		analysis.findViewById(R.id.btn_face_back).performClick();
		assertTrue(analysis.isFinishing());
		// Handing back whatever result the back button set keeps the face screen open, while
		// RESULT_CANCELED finishes it.
		shadowOf(screen).receiveResult(next, shadowOf(analysis).getResultCode(), null);
		assertFalse(screen.isFinishing());
		shadowOf(screen).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutPermissionsAsksForThemAndStartsOnceGranted() throws Exception {
		// No frontCamera call beforehand, so nothing is granted and setup asks for the
		// permissions.
		ActivityController<FaceDetectActivity> c = Robolectric.buildActivity(FaceDetectActivity.class).setup();
		FaceDetectActivity screen = c.get();
		String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
		assertTrue(asked[2].endsWith("CAMERA"));
		frontCamera();
		c.pause(); // the system's permission screen
		// A zero-filled array reports PERMISSION_GRANTED for each requested permission.
		screen.onRequestPermissionsResult(5, asked, new int[asked.length]);
		c.resume();
		cameraFrame(screen, new byte[1280 * 720 * 3 / 2]);
		// After the grant, frames reach face detection, which shows the no-face tip.
		assertEquals(screen.getString(R.string.str_face_not_found), ((TextView) screen.findViewById(R.id.txt_tip1)).getText().toString());
	}

	/** The host's front camera, with FaceDetectActivity's permissions and tracker folder. */
	public static void frontCamera() {
		// Permissions must be granted before the activity is created; camera 0 is then registered
		// as facing front, and hostStorage provides the tracker folder.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		StartApp.hostStorage();
	}

	/** Gives FaceDetectActivity its surface (once) and the camera's frame, and runs what they post. */
	public static void cameraFrame(Activity screen, byte[] nv21) throws Exception {
		// The camera opens only once the surface reports its size, so the first call emits
		// surfaceChanged at 720x1280 and idles the looper; later calls find the camera already
		// open and skip this step.
		if (camera(screen) == null) {
			SurfaceView view = screen.findViewById(R.id.surface_view);
			shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 720, 1280);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(camera(screen)).invokePreviewCallback(nv21);
		// Idling runs what the frame posted to the main thread, so the tips and landmarks are up
		// to date when the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Camera camera(Object o) throws Exception {
		// Reads the activity's cameraOverlap field, then that object's mCamera field;
		// getDeclaredField looks only in the object's own class and throws NoSuchFieldException if
		// either field is missing.
		for (String name : new String[] {"cameraOverlap", "mCamera"}) {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			o = f.get(o);
		}
		return (Camera) o;
	}

	/** The upright picture as the front camera (sensor at 270°) delivers it: turned 90° clockwise, NV21 (BT.601, video range). */
	public static byte[] nv21(Bitmap picture) {
		Matrix turn = new Matrix();
		turn.setRotate(90);
		// Rotating by 90° turns the 720x1280 picture into a 1280x720 frame.
		picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, false);
		int w = picture.getWidth(), n = w * picture.getHeight();
		int[] c = new int[n];
		picture.getPixels(c, 0, w, 0, 0, w, n / w);
		byte[] out = new byte[n * 3 / 2];
		for (int i = 0; i < n; i++) {
			// The chroma plane follows the n luma bytes, with one VU pair per 2x2 block; for
			// example, with w=1280, pixel 1281 (row 1, column 1) maps to offset n, the same pair
			// as pixel 0, and the last pixel written in each block sets that pair.
			int r = c[i] >> 16 & 255, g = c[i] >> 8 & 255, b = c[i] & 255, uv = n + i / w / 2 * w + (i % w & ~1);
			// BT.601 video-range luma: 4224 is 16·256 + 128, the offset of 16 plus rounding; 32896
			// is 128·256 + 128 for the chroma values, with V written before U as NV21 orders them.
			out[i] = (byte) ((66 * r + 129 * g + 25 * b + 4224) >> 8);
			out[uv] = (byte) ((112 * r - 94 * g - 18 * b + 32896) >> 8);
			out[uv + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 32896) >> 8);
		}
		return out;
	}
}
