/*
 * Holds one detection result: its type code, score, display name, and the source and processed
 * bitmaps.
 */
package hot.com.hotskin.util;

import android.graphics.Bitmap;

public class ReportData implements Comparable<ReportData> {
    public int        detecttype = 0;       //检测项
    public int        score = 0;            //得分
    public String     TypeName = null;      //名称
    public Bitmap     bmpSrc = null;        //原始图片
    public Bitmap     bmpProcessed = null;  //处理过的图片

    public ReportData() {
        score = 0;
        bmpSrc = null;
        bmpProcessed = null;
    }

    public int getScore() {
        return score;
    }

    public int getType() {
        return detecttype;
    }

    public String getTypeName() {
        return TypeName;
    }

    @Override
    public int compareTo(final ReportData o) {
        // Sorts ascending by score, then by detection type on ties; for example, scores 70 and 85
        // give -15, so the 70 sorts first.
        int x = getScore() - o.getScore();
        return (x == 0) ? getType() - o.getType() : x;
    }
}
