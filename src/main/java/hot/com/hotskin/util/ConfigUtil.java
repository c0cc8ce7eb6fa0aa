/*
 * Reads and writes key/value settings in a language-specific properties file on external storage,
 * seeding that file from the bundled asset of the same name when it is absent. The constructor
 * sets the static file name from the device locale, and getConfigProperties, writeDateToLocalFile
 * and exporttofile all use that name. Reads decode the file as UTF-8 and return an empty string
 * for a missing key or a file that can't be opened.
 */
package hot.com.hotskin.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

public class ConfigUtil {
    /**
     * Static, so every instance uses the name set by the most recently constructed ConfigUtil.
     */
    private static String FileName;
    Context mContext = null;

    public ConfigUtil(Context context) {
        mContext = context;
        // Country comes from the legacy locale field, while language comes from the first entry of
        // the locale list on Android N and later. For example, zh with TW gives
        // hotskin_tr.properties, zh with CN gives hotskin_ch.properties, and a French locale gives
        // hotskin_en.properties.
        String szCoutry = mContext.getResources().getConfiguration().locale.getCountry();
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = mContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = mContext.getResources().getConfiguration().locale;
        }
        boolean bRet = locale.getLanguage().equals("zh");
        if (bRet) {
            if (szCoutry.equals("TW") || (szCoutry.equals("HK")) || (szCoutry.equals("SG"))) {
                FileName = "hotskin_tr.properties";
            } else {
                FileName = "hotskin_ch.properties";
            }
        } else {
            FileName = "hotskin_en.properties";
        }
    }

    public String getConfigProperties(String key) {
        File f2 = new File(Environment.getExternalStorageDirectory(), FileName);
        // If the copy fails, the open below fails too and the method returns "".
        if (!f2.exists()) {
            // 复制配置文件到sdcard
            exporttofile();
        }
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            String filePath = Environment.getExternalStorageDirectory() + "/" + FileName;
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        try {
            // An IOException while loading is printed, and the lookup then uses whatever keys were
            // read before it.
            prop.load(new BufferedReader(new InputStreamReader(fis, "UTF-8")));
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String value = prop.getProperty(key);
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Copies the asset if the file is absent, loads the current keys, sets one key and rewrites
     * the whole file.
     */
    public void writeDateToLocalFile(String key, String value) {
        File f2 = new File(Environment.getExternalStorageDirectory() + "/" + FileName);
        if (!f2.exists()) {
            try {
                InputStream is = mContext.getAssets().open(FileName);
                FileOutputStream fos = new FileOutputStream(f2);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                is.close();
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream fis = null;
        Properties prop = new Properties();
        try {
            fis = new FileInputStream(f2);
            prop.load(new BufferedReader(new InputStreamReader(fis, "UTF-8")));
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        prop.put(key, value);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f2);
            prop.store(fos, null);
            fos.close();
        } catch (Exception e) {
            // Write failures surface as an unchecked RuntimeException, while read failures are
            // only printed.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the asset into external storage in 1024-byte chunks, overwriting any existing file;
     * errors are printed, not thrown.
     */
    public void exporttofile() {
        FileOutputStream fos = null;
        try {
            File outputFile = new File(Environment.getExternalStorageDirectory(), FileName);
            InputStream inputStream = null;
            inputStream = mContext.getAssets().open(FileName);

            fos = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            inputStream.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
