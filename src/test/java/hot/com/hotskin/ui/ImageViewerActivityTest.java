/*
 * Checks that the image viewer decodes a PNG passed as the byte-array extra "bitmap", draws it in
 * its window, and finishes after a single tap on the image view.
 */
package hot.com.hotskin.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import hot.com.hotskin.R;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
	@Test
	public void showsThePictureAndATapClosesIt() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x30 solid red picture. PNG is lossless, so the decoded centre pixel must come back
		// as exactly Color.RED.
		ProductsActivityTest.pic(40, 30, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
				new Intent().putExtra("bitmap", png.toByteArray())).setup().get();
		View root = viewer.getWindow().getDecorView();
		// Drawing the whole decor view into an offscreen bitmap captures what the user would see.
		// The centre sample then requires the picture to cover the middle of the window.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(root.getWidth() / 2, root.getHeight() / 2));

		View image = viewer.findViewById(R.id.image_show);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a tap. Idling the main looper runs
		// any work the tap posted before isFinishing is checked.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}
}
