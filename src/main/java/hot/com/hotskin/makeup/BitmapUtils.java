package hot.com.hotskin.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /** A new bitmap decoded from the app's assets on every call, so callers may recycle it; null when the asset cannot be read. */
    public static Bitmap getBitmapByAssetsName(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The face picture to save: the front camera's frame (1280x720, its sensor mounted at 270
     * degrees) turned into the upright, mirrored 720x1280 view the screen shows and the face
     * tracker gives its landmarks in.
     */
    public static Bitmap createPhotos(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        // turned 270 degrees clockwise, then mirrored: the same as mirrored, then turned 90 degrees
        Matrix turn = new Matrix();
        turn.setScale(-1, 1);
        turn.postRotate(90);
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), turn, false);
    }
}
