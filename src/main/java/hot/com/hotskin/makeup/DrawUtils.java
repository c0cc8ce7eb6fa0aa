/*
 * Applies makeup layers directly onto a face bitmap, using landmark points selected by fixed index
 * arrays. draw walks a list of regions in order, so later regions paint over earlier ones. It
 * handles lips, foundation, blush and lashes; any other region falls to the default branch. Shapes
 * come from FacePoint and the painting comes from the per-region draw classes. Any exception stops
 * the loop and is only printed.
 */
package hot.com.hotskin.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.List;

public class DrawUtils {

    private int[] FaceArea = new int[]{11, 10, 9, 8, 7, 6, 5, 102, 66, 82, 81, 80, 57, 78, 77, 76, 0, 97, 95, 96, 100, 101, 98, 99, 49, 56, 18, 68, 16, 17, 14, 15, 13};
    /**
     * These are landmark indices in outline order, passed to FacePoint.getBlush to build the left
     * cheek polygon; RightFace serves the right cheek.
     */
    private int[] LeftFace = new int[]{9, 8, 7, 6, 5, 102, 66, 31, 90, 3};
    private int[] RightFace = new int[]{14, 17, 16, 68, 18, 56, 49, 93, 92, 43};
    private int[] BROW_Left = new int[]{28, 79, 29, 84, 19, 62, 83, 58, 60};
    private int[] BROW_Right = new int[]{24, 73, 70, 75, 74, 48, 71, 54, 44};

    /**
     * init fills this list. draw takes its own list parameter, which shadows this field, so a
     * caller must pass getMakeupList() to use this order.
     */
    private List<Region> makeupList = new ArrayList<>();

    /**
     * Appends the nine regions every time it runs, so a second call doubles each entry and each
     * layer would be drawn twice.
     */
    public void init() {


        makeupList.add(Region.FOUNDATION);
        makeupList.add(Region.LIP);
        makeupList.add(Region.BLUSH);
        makeupList.add(Region.BROW);
        makeupList.add(Region.EYE_SHADOW);
        makeupList.add(Region.EYE_LASH);
        makeupList.add(Region.EYE_DOUBLE);
        makeupList.add(Region.EYE_LINE);
        makeupList.add(Region.EYE_CONTACT);
    }

    /**
     * Paints straight into faceBitmap, which is also handed to FoundationDraw, so it must be
     * mutable. An immutable bitmap makes the Canvas constructor throw, and the catch below absorbs
     * that.
     */
    public void draw(Context context, List<Region> makeupList, Bitmap faceBitmap, PointF[] facePoint) {

        if (faceBitmap == null) {
            return;
        }
        try {
            Canvas canvas = new Canvas(faceBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStrokeWidth(1);

            for (int i = 0; i < facePoint.length; i++) {
            }

            for (Region region : makeupList) {
                switch (region) {


                    case LIP:{
                        Path path=FacePoint.getMouthPath(facePoint);
                        LipDraw.drawLipPerfect(canvas,path,Color.RED,120);
                    }
                        break;
                    case FOUNDATION: {
                        FoundationDraw.draw(canvas, faceBitmap, Color.WHITE, 80);
                    }
                    break;

                    case BLUSH: {



                        // The asset is decoded again on every call and shared by both cheeks. Each
                        // cheek stretches it to that cheek's own bounds at alpha 100.
                        Bitmap bitmap=BitmapUtils.getBitmapByAssetsName(context,"face_blush.png");
                        Path blushPathLeft=FacePoint.getBlush(facePoint,LeftFace);
                        Path blushPathRight=FacePoint.getBlush(facePoint,RightFace);
                        BlushDraw.drawBlush(canvas,bitmap,blushPathLeft,100);
                        BlushDraw.drawBlush(canvas,bitmap,blushPathRight,100);
                    }

                    break;

                    case EYE_LASH:{
                        // Bean points are pixel positions inside the lash asset, and drawLash
                        // places the scaled topP1 onto the computed eye point. resBottom stays
                        // unset, so only the top lash is drawn.
                        EyeAngleAndScaleCalc.Bean eyeBean = new EyeAngleAndScaleCalc.Bean();
                        eyeBean.topP1 = new Point(100, 172);
                        eyeBean.topP2 = new Point(240, 106);
                        eyeBean.topP3 = new Point(425, 134);
                        eyeBean.bottomP1 = new Point(69, 22);
                        eyeBean.bottomP2 = new Point(150, 60);
                        eyeBean.bottomP3 = new Point(312, 48);
                        eyeBean.resTop = "lash_left_top.png";
                        List<Point> leftPointList = FacePoint.getLeftEyePoint(facePoint);
                        EyeDraw.drawLash(context, canvas, eyeBean, leftPointList, 90, false);
                        EyeAngleAndScaleCalc.Bean eyeBean1 = new EyeAngleAndScaleCalc.Bean();
                        eyeBean1.topP1 = new Point(44, 134);
                        eyeBean1.topP2 = new Point(246, 106);
                        eyeBean1.topP3 = new Point(374, 172);
                        eyeBean1.bottomP1 = new Point(59, 48);
                        eyeBean1.bottomP2 = new Point(221, 60);
                        eyeBean1.bottomP3 = new Point(302, 22);
                        eyeBean1.resTop = "lash_right_top.png";
                        List<Point> rightPointList = FacePoint.getRightEyePoint(facePoint);
                        EyeDraw.drawLash(context, canvas, eyeBean1, rightPointList, 90, false);
                    }
                    break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // An exception ends drawing for all remaining regions, but whatever was already
            // painted stays on faceBitmap.
            e.printStackTrace();
        }
    }

    /**
     * Finds at most one face and returns a square of side eyesDistance centred on the midpoint
     * between the eyes. For example, midpoint (200, 300) with distance 80 gives left 160, top 260,
     * right 240 and bottom 340. With no face found, the rect stays all zeros.
     */
    private Rect DetectFaceRect(Bitmap bitmap) {

        Rect rect = new Rect();

        Bitmap b = bitmap.copy(Bitmap.Config.RGB_565, true);
        // FaceDetector needs an RGB_565 bitmap
        FaceDetector myFaceDetect = new FaceDetector(b.getWidth(), b.getHeight(), 1);
        FaceDetector.Face[] myFace = new FaceDetector.Face[1];
        myFaceDetect.findFaces(b, myFace);
        FaceDetector.Face face = myFace[0];
        if (face != null) {


            PointF myMidPoint = new PointF();
            face.getMidPoint(myMidPoint);

            rect.left = (int) (myMidPoint.x - face.eyesDistance() / 2);
            rect.right = (int) (myMidPoint.x + face.eyesDistance() / 2);
            rect.top = (int) (myMidPoint.y - face.eyesDistance() / 2);
            rect.bottom = (int) (myMidPoint.y + face.eyesDistance() / 2);
        }

        return rect;
    }

    /**
     * Returns the field itself, so changes made by the caller alter what init built.
     */
    public List<Region> getMakeupList() {
        return makeupList;
    }

}
