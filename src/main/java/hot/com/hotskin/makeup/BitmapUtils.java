package hot.com.hotskin.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
     * The face picture to save: a copy of the camera frame, whose pixels are the ones the face
     * tracker's landmarks are given in.
     */
    public static Bitmap createPhotos(Bitmap frame) {
        if (frame == null) {
            return null;
        }
        return frame.copy(Bitmap.Config.ARGB_8888, false);
    }
}
