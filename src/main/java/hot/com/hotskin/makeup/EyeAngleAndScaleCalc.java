package hot.com.hotskin.makeup;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * Fits a lash picture to an eye. The picture's anchor points (Bean) are its corner P1, the top of
 * its curve P2 and its other corner P3; the eye gives its left and right corners and its highest
 * (top) or lowest (bottom) point. Scale x is the eye's corner distance over the picture's, scale y
 * how far the eye's top (bottom) point lies off the corner line over the same for P2, and the
 * angle turns the picture's corner line onto the eye's.
 */
public class EyeAngleAndScaleCalc {

    public static class Bean {
        /** Anchor points in the top and the bottom lash picture's pixels. */
        public Point topP1, topP2, topP3, bottomP1, bottomP2, bottomP3;
        /** Asset names of the pictures; no bottom picture when resBottom is empty. */
        public String resTop, resBottom;
        /** The part of the picture an eye shadow fits to the eye's bounds. */
        public Rect rect;
    }

    public float topScaleX = 1, topScaleY = 1, bottomScaleX = 1, bottomScaleY = 1;
    /** Where the pictures' P1 go on the face: the eye's left corner. */
    public Point topP1, bottomP1;
    private float topAngle, bottomAngle;

    public EyeAngleAndScaleCalc(List<Point> eyePoints, Bean bean) {
        Point left = eyePoints.get(0), right = left, top = left, bottom = left;
        for (Point p : eyePoints) {
            if (p.x < left.x) left = p;
            if (p.x > right.x) right = p;
            if (p.y < top.y) top = p;
            if (p.y > bottom.y) bottom = p;
        }
        topP1 = new Point(left);
        bottomP1 = new Point(left);
        float eyeWidth = distance(left, right);
        float eyeAngle = angle(left, right);
        if (bean.topP1 != null) {
            topScaleX = ratio(eyeWidth, distance(bean.topP1, bean.topP3), 1);
            topScaleY = ratio(rise(left, top, right), rise(bean.topP1, bean.topP2, bean.topP3), topScaleX);
            topAngle = eyeAngle - angle(bean.topP1, bean.topP3);
        }
        if (bean.bottomP1 != null) {
            bottomScaleX = ratio(eyeWidth, distance(bean.bottomP1, bean.bottomP3), 1);
            bottomScaleY = ratio(-rise(left, bottom, right), -rise(bean.bottomP1, bean.bottomP2, bean.bottomP3), bottomScaleX);
            bottomAngle = eyeAngle - angle(bean.bottomP1, bean.bottomP3);
        }
    }

    /** Degrees (clockwise on screen) that turn the top picture's corner line onto the eye's. */
    public float getTopEyeAngle() {
        return topAngle;
    }

    public float getBottomEyeAngle() {
        return bottomAngle;
    }

    private static float distance(Point a, Point b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    private static float angle(Point a, Point b) {
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }

    /** How far p lies above the line p1-p3 (y grows downwards), measured straight up. */
    private static float rise(Point p1, Point p, Point p3) {
        float t = p3.x == p1.x ? 0 : (p.x - p1.x) / (float) (p3.x - p1.x);
        return p1.y + t * (p3.y - p1.y) - p.y;
    }

    /** face / picture, or fallback when either is not above zero. */
    private static float ratio(float face, float picture, float fallback) {
        return face > 0 && picture > 0 ? face / picture : fallback;
    }
}
