/*
 * Turns an array of face landmark points into shapes by looking points up through int index
 * arrays. It builds closed polygon Paths for the lips, brows, face and cheeks, and integer Point
 * lists for each eye. Every index must fall within facePoint, or the lookup throws
 * ArrayIndexOutOfBoundsException; the eye lists need at least 105 points.
 */
package hot.com.hotskin.makeup;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class FacePoint {

    public static Path getMouthPath(PointF[] facePoint) {

        Path lipPath = new Path();
        Path lipCutPath = new Path();


        int[] lipArray = new int[]{45, 65, 64, 32, 30, 4, 50, 33, 26, 38, 39, 37};
        int[] lipCutArray = new int[]{61, 63, 103, 2, 42, 25, 36, 40, 61};

        // The loop bounds, 12 here and 9 below, are fixed and equal to the array lengths, so
        // editing either array means editing its bound as well.
        lipPath.moveTo(facePoint[lipArray[0]].x, facePoint[lipArray[0]].y);
        for (int i = 1; i < 12; i++) {
            lipPath.lineTo(facePoint[lipArray[i]].x, facePoint[lipArray[i]].y);
        }
        lipPath.close();


        lipCutPath.moveTo(facePoint[lipCutArray[0]].x, facePoint[lipCutArray[0]].y);
        for (int i = 1; i < 9; i++) {
            lipCutPath.lineTo(facePoint[lipCutArray[i]].x, facePoint[lipCutArray[i]].y);
        }
        lipCutPath.close();
        // Removes the area of the inner polygon from the outer one, so the enclosed opening stays
        // unpainted.
        lipPath.op(lipCutPath, Path.Op.DIFFERENCE);

        return lipPath;
    }

    public static List<Point> getLeftEyePoint(PointF[] facePoint) {

        List<Point> list = new ArrayList<>();

        int[] leftEyePoint = new int[]{94, 1, 34, 53, 59, 67, 3, 12};

        for (int i = 0; i < leftEyePoint.length; i++) {
            // The cast truncates coordinates toward zero, so 120.9 becomes 120. The list keeps the
            // order of the index array.
            Point point=new Point((int) facePoint[leftEyePoint[i]].x,(int)facePoint[leftEyePoint[i]].y);
            list.add(point);
        }

        return list;
    }

    public static List<Point> getRightEyePoint(PointF[] facePoint) {

        List<Point> list = new ArrayList<>();

        int[] rightEyePoint = new int[]{104, 41, 85, 20, 47, 43, 51, 27};

        for (int i = 0; i < rightEyePoint.length; i++) {
            Point point=new Point((int) facePoint[rightEyePoint[i]].x,(int)facePoint[rightEyePoint[i]].y);
            list.add(point);
        }

        return list;
    }

    /**
     * Closes the polygon back to brow[0]; an empty array throws on brow[0].
     */
    public static Path getLeftEyeBrow(PointF[] facePoint,int[] brow) {

        Path leftPath = new Path();


        leftPath.moveTo(facePoint[brow[0]].x, facePoint[brow[0]].y);
        for (int i = 1; i < brow.length; i++) {

            leftPath.lineTo(facePoint[brow[i]].x, facePoint[brow[i]].y);
        }

        leftPath.close();

        return leftPath;
    }

    /**
     * Grows the outline outward by step pixels, with canvas y growing downward. Point 0 moves
     * right and up, points 1 to 3 move up, point 4 moves left, and every later point moves down;
     * with 9 indices, that means points 5 to 8 move down.
     */
    public static Path getEyeBrowBigArea(PointF[] facePoint, int[] brow) {

        Path leftPath = new Path();

        int cnt = brow.length;
        int step = 10;
        leftPath.moveTo(facePoint[brow[0]].x + step, facePoint[brow[0]].y - step);

        for (int i = 1; i < cnt; i++) {
            if (i <= 3) {
                leftPath.lineTo(facePoint[brow[i]].x, facePoint[brow[i]].y - step);
            } else if (i == 4) {
                leftPath.lineTo(facePoint[brow[i]].x - step, facePoint[brow[i]].y);
            } else {
                leftPath.lineTo(facePoint[brow[i]].x, facePoint[brow[i]].y + step);
            }
        }
        leftPath.close();
        return leftPath;
    }

    public static Path getFaceArea(PointF[] facePoint,int[] FaceArea) {

        Path path = new Path();


        path.moveTo(facePoint[FaceArea[0]].x, facePoint[FaceArea[0]].y);
        for (int i = 1; i < FaceArea.length; i++) {

            path.lineTo(facePoint[FaceArea[i]].x, facePoint[FaceArea[i]].y);
        }

        // The closing edge runs above both ends by half their horizontal distance; for example,
        // first x 100 and last x 300 give an offset of 100. If the last point lies left of the
        // first, the offset is negative and the extra points move downward.
        final double scale = facePoint[FaceArea[FaceArea.length - 1]].x - facePoint[FaceArea[0]].x;
        final double offset = scale / 2d;

        PointF b = new PointF(facePoint[FaceArea[FaceArea.length - 1]].x, (float) (facePoint[FaceArea[FaceArea.length - 1]].y - offset));
        PointF a = new PointF(facePoint[FaceArea[0]].x, (float) (facePoint[FaceArea[0]].y - offset));

        path.lineTo(b.x, b.y);

        path.lineTo(a.x, a.y);
        path.close();


        return path;
    }
    /**
     * Builds the same kind of closed polygon as getLeftEyeBrow; DrawUtils uses it for the cheeks.
     */
    public static Path getBlush(PointF[] facePoint,int[] blush) {

        Path path = new Path();

        path.moveTo(facePoint[blush[0]].x, facePoint[blush[0]].y);
        for (int i = 1; i < blush.length; i++) {

            path.lineTo(facePoint[blush[i]].x, facePoint[blush[i]].y);
        }

        path.close();

        return path;
    }

    public static Point getLeftEyeCenter(String key){
        return null;
    }

    public static Point getRightEyeCenter(String key){
        return null;
    }

    public static Point getCenterPoint(String key){
        return null;
    }

    public static int getLeftEyeRadius(String key){
        return 0;
    }

    public static Path getLeftEyePath(String key){
        return null;
    }

    public static List<Point> getLeftFacePoint(String key){
        return null;
    }

    public static List<Point> getRightFacePoint(String key){
        return null;
    }

}
