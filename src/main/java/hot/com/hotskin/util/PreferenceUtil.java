/*
 * Wraps the app's default SharedPreferences to store three comparison image paths and a scale
 * value, each under its own fixed key. Setters use commit, which writes synchronously, so the
 * value is saved when they return; getters fall back to an empty string or a fixed default scale
 * when nothing was saved.
 */
package hot.com.hotskin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    private static final String Image_Compare_Path1 = "COMPARE_PATH1";
    private static final String Image_Compare_Path2 = "COMPARE_PATH2";
    private static final String Image_Compare_Path3 = "COMPARE_PATH3";
    private static final String APP_SCALE = "SCALE";
    /**
     * getInstance keeps one static object built from the first context passed and ignores later
     * contexts. The constructor is public, so other code can create separate objects over the same
     * default preferences.
     */
    private static PreferenceUtil instance;
    public SharedPreferences preference;

    public PreferenceUtil(Context context) {
        preference = PreferenceManager
                .getDefaultSharedPreferences(context);
    }

    public static PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    public void setComparePath1(String path) {
        Editor editor = preference.edit();
        editor.putString(Image_Compare_Path1, path);
        editor.commit();
    }

    public void setComparePath2(String path) {
        Editor editor = preference.edit();
        editor.putString(Image_Compare_Path2, path);
        editor.commit();
    }

    public void setComparePath3(String path) {
        Editor editor = preference.edit();
        editor.putString(Image_Compare_Path3, path);
        editor.commit();
    }

    public String getComparePath1() {
        return preference.getString(Image_Compare_Path1, "");
    }

    public String getComparePath2() {
        return preference.getString(Image_Compare_Path2, "");
    }

    public String getComparePath3() {
        return preference.getString(Image_Compare_Path3, "");
    }

    public void setScale(float scale) {
        Editor editor = preference.edit();
        editor.putFloat(APP_SCALE, scale);
        editor.commit();

    }

    public float getScale() {
        // Returns this fixed default until setScale has stored a value.
        return preference.getFloat(APP_SCALE, 0.0097656f);
    }
}
