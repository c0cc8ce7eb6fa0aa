/*
 * Stores integer scores as properties in score.properties inside the directory given to the
 * constructor. getConfigProperties returns 0 when the file or the key is missing.
 * writeDateToLocalFile creates the file if needed, loads it, sets one key and rewrites the whole
 * file.
 */
package hot.com.hotskin.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class ReportFileRW {
    Context mContext = null;
    String FILE_PATH = null;

    public ReportFileRW(Context context, String path) {
        mContext = context;
        // The path is built by plain concatenation, so the path passed in should not end with a
        // slash.
        FILE_PATH = path + "/score.properties";
    }

    public int getConfigProperties(String key) {
        File f2 = new File(FILE_PATH);
        if (!f2.exists()) {
            return 0;
        }
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(FILE_PATH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            prop.load(new BufferedReader(new InputStreamReader(fis, "UTF-8")));
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String value = prop.getProperty(key);
        if (value == null) {
            return 0;
        } else {
            // A stored "85" returns 85; a value that is not a decimal integer throws
            // NumberFormatException.
            return Integer.parseInt(value);
        }
    }

    public void writeDateToLocalFile(String key, String value) {
        File f2 = new File(FILE_PATH);
        if (!f2.exists()) {
            try {
                // A fresh empty file loads as no keys, so the first write stores just this one
                // key.
                f2.createNewFile();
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
        // Values are kept as strings; callers should write decimal integers so that the getter's
        // parseInt succeeds.
        prop.put(key, value);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f2);
            prop.store(fos, null);
            fos.close();
        } catch (Exception e) {
            // Write failures are rethrown unchecked, while load failures above are only printed.
            throw new RuntimeException(e);
        }
    }
}
