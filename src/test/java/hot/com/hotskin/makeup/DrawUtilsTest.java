package hot.com.hotskin.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hot.com.hotskin.facedetect.NV21ToBitmap;
import zeusees.tracking.Face;
import zeusees.tracking.FaceTracking;

@RunWith(RobolectricTestRunner.class)
public class DrawUtilsTest {
	/** Messi's head in facePicture(). */
	public static final Rect FACE = new Rect(520, 240, 740, 470);

	/** A 1280x720 camera picture of a face (opencv-doc's messi5.jpg, zoomed on the head). */
	public static Bitmap facePicture() {
		Bitmap photo = BitmapFactory.decodeFile("/usr/share/doc/opencv-doc/examples/data/messi5.jpg");
		return Bitmap.createScaledBitmap(Bitmap.createBitmap(photo, 151, 61, 192, 108), 1280, 720, true);
	}

	/** The picture as a camera's NV21 frame (BT.601, video range). */
	public static byte[] nv21(Bitmap picture) {
		int w = picture.getWidth(), h = picture.getHeight();
		int[] px = new int[w * h];
		picture.getPixels(px, 0, w, 0, 0, w, h);
		byte[] out = new byte[w * h * 3 / 2];
		for (int i = 0; i < w * h; i++) {
			int r = Color.red(px[i]), g = Color.green(px[i]), b = Color.blue(px[i]);
			out[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
			int x = i % w, y = i / w, uv = w * h + y / 2 * w + x;
			if (x % 2 == 0 && y % 2 == 0) {
				out[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				out[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
			}
		}
		return out;
	}

	@Test
	public void makeupFromTrackedLandmarksLandsOnTheFace() {
		Context context = RuntimeEnvironment.getApplication();
		FaceTracking tracker = new FaceTracking("src/main/assets/ZeuseesFaceTracking/models");
		tracker.FaceTrackingInit(new byte[1280 * 720 * 2], 720, 1280);
		assertEquals(0, tracker.getTrackingInfo().size());

		Bitmap picture = facePicture();
		byte[] frame = nv21(picture);
		tracker.Update(frame, 720, 1280);
		assertEquals(1, tracker.getTrackingInfo().size());
		Face face = tracker.getTrackingInfo().get(0);
		PointF[] points = new PointF[106];
		for (int k = 0; k < 106; k++) {
			points[k] = new PointF(face.landmarks[2 * k], face.landmarks[2 * k + 1]);
			assertTrue(k + " " + points[k], FACE.contains((int) points[k].x, (int) points[k].y));
		}

		// as the face screen and FaceAnalysisActivity join them
		Bitmap frameBitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		new NV21ToBitmap(context).nv21ToBitmap(frame, 1280, 720, frameBitmap);
		Bitmap before = BitmapUtils.createPhotos(frameBitmap);
		int p = picture.getPixel(640, 360), q = before.getPixel(640, 360);
		assertTrue(Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.blue(p) - Color.blue(q)) < 12);
		Bitmap after = before.copy(Bitmap.Config.ARGB_8888, true);
		DrawUtils d = new DrawUtils();
		d.init();
		d.draw(context, d.getMakeupList(), after, points);

		android.graphics.Region lips = new android.graphics.Region();
		lips.setPath(FacePoint.getMouthPath(points), new android.graphics.Region(0, 0, 1280, 720));
		int lipPixels = 0, redder = 0;
		for (int y = 0; y < 720; y += 2) {
			for (int x = 0; x < 1280; x += 2) {
				int a = before.getPixel(x, y), b = after.getPixel(x, y);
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
		assertTrue(lipPixels + " " + redder, lipPixels > 50 && redder > lipPixels * 9 / 10);
	}
}
