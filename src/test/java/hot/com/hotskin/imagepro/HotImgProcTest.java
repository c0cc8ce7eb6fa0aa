/*
 * Builds seeded 640x480 pictures of even skin with grain and, optionally, one kind of mark, and
 * runs each HotImgProc measure the way the capture screen does: bitmap to Mat, native call on the
 * Mat addresses, result back into a bitmap. Every measure must score the even picture between 85
 * and 100, and the picture with its matching marks between 0 and 5 below that score. The single
 * HotImgProc is prepared once with CreateContrastMap and then reused for every case.
 */
package hot.com.hotskin.imagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotImgProcTest {
	static final int W = 640, H = 480;

	/**
	 * Lets one table hold each native call; the call receives the native addresses of the source
	 * and destination Mats and returns the score.
	 */
	interface Trait {
		int run(HotImgProc p, long src, long dst);
	}

	/**
	 * Clamps the bounding box to the picture, then paints each pixel within rad of the centre; rad
	 * 1 paints a 5-pixel cross.
	 */
	static void disc(int[] px, int cx, int cy, int rad, int colour) {
		for (int y = Math.max(0, cy - rad); y <= Math.min(H - 1, cy + rad); y++)
			for (int x = Math.max(0, cx - rad); x <= Math.min(W - 1, cx + rad); x++)
				if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= rad * rad)
					px[y * W + x] = colour;
	}

	/** An even skin tone with grain, plus the marks of the given kind. */
	static Bitmap skin(String kind) {
		// The fixed seed gives the same grain and marks on every run; the marks are drawn after
		// the grain from the same generator.
		Random r = new Random(5);
		int[] px = new int[W * H];
		for (int i = 0; i < px.length; i++) {
			// Gaussian grain with a standard deviation of 4, added equally to all three channels
			// around (222, 172, 150).
			int d = (int) (r.nextGaussian() * 4);
			px[i] = 0xff000000 | (222 + d) << 16 | (172 + d) << 8 | (150 + d);
		}
		// "even" matches no case, so that picture carries only grain.
		switch (kind) {
			case "spots":
				for (int i = 0; i < 12; i++)
					disc(px, 40 + r.nextInt(560), 40 + r.nextInt(400), 10 + r.nextInt(15), 0xffa06e5a);
				break;
			case "red":
				for (int i = 0; i < 6; i++)
					disc(px, 60 + r.nextInt(520), 60 + r.nextInt(360), 30 + r.nextInt(20), 0xffe17873);
				break;
			case "shine":
				for (int i = 0; i < 5; i++)
					disc(px, 60 + r.nextInt(520), 60 + r.nextInt(360), 20 + r.nextInt(20), 0xfffaf5f0);
				break;
			case "lines":
				for (int i = 0; i < 10; i++) {
					// Each line starts at a random point and spans up to ±150 by ±60 pixels, drawn
					// as 151 steps of a radius-1 disc.
					int x = 20 + r.nextInt(600), y = 20 + r.nextInt(440), dx = r.nextInt(300) - 150, dy = r.nextInt(120) - 60;
					for (int t = 0; t <= 150; t++)
						disc(px, x + dx * t / 150, y + dy * t / 150, 1, 0xffaa7864);
				}
				break;
			case "pores":
				// 250 dots of radius 2 or 3 anywhere in the picture; disc clips the ones that
				// cross the edges.
				for (int i = 0; i < 250; i++)
					disc(px, r.nextInt(W), r.nextInt(H), 2 + r.nextInt(2), 0xff8c5f50);
				break;
		}
		return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
	}

	/** As the capture screen does: Bitmap to Mat, the native measure, the processed Mat into a bitmap of the input's size. */
	static int score(HotImgProc p, Trait t, Bitmap bmp) {
		Mat src = new Mat(), dst = new Mat();
		Utils.bitmapToMat(bmp, src);
		int s = t.run(p, src.getNativeObjAddr(), dst.getNativeObjAddr());
		// dst must keep the input's height, and matToBitmap needs dst to match the bitmap's size,
		// so this line checks the width too.
		assertEquals(bmp.getHeight(), dst.rows());
		Utils.matToBitmap(dst, Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888));
		return s;
	}

	@Test
	public void eachTraitScoresTheEvenSkinHighAndItsAffectedPictureLower() {
		assertTrue(OpenCVLoader.initDebug());
		HotImgProc p = new HotImgProc();
		p.CreateContrastMap(180);
		// "spots" serves two measures; the pores measure is the only one called with true as its
		// last argument.
		Object[][] cases = {
			{"shine", (Trait) (q, s, d) -> q.GetWaterOilvalue(s, d, false)},
			{"lines", (Trait) (q, s, d) -> q.GetTextureValue(s, d, false)},
			{"spots", (Trait) (q, s, d) -> q.GetSkinBrightness(s, d, false)},
			{"red", (Trait) (q, s, d) -> q.GetYanzhengValue(s, d, false)},
			{"spots", (Trait) (q, s, d) -> q.GetSebanValue(s, d, false)},
			{"pores", (Trait) (q, s, d) -> q.GetMaokongValue(s, d, true)},
		};
		Bitmap even = skin("even");
		for (Object[] c : cases) {
			Trait t = (Trait) c[1];
			// The even picture is scored again for each case because each case runs a different
			// measure.
			int clean = score(p, t, even), affected = score(p, t, skin((String) c[0]));
			assertTrue(c[0] + ": even " + clean, clean >= 85 && clean <= 100);
			assertTrue(c[0] + ": " + affected + " vs even " + clean, affected >= 0 && affected <= clean - 5);
		}
	}
}
