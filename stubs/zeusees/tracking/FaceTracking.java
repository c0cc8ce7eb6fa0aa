/*
 * Stand-in for the zeusees 106-point face tracker (zeusees.tracking.FaceTracking). It finds faces
 * with OpenCV's LBP frontal-face cascade (lbpcascade_frontalface_improved.xml, read from the model
 * folder it is given) on the Y plane of each NV21 frame, and lays a fixed 106-point face over each
 * face box with the point numbers the make-up code reads (FacePoint, DrawUtils): face outline,
 * brows, eyes, lips, cheeks; the points nothing reads go on the nose. "Left" is the left of the
 * picture. The frame comes from a front camera mounted at 270 degrees (Camera.CameraInfo.orientation),
 * so the tracker looks at it, and gives the points, in the upright portrait view the face screen
 * shows (GLFramebuffer): the frame turned 270 degrees clockwise, then mirrored like a selfie
 * preview; a 1280x720 frame gives a 720x1280 view.
 */
package zeusees.tracking;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.util.ArrayList;
import java.util.List;

public class FaceTracking {
	static {
		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
	}

	// face outline from the left temple over the chin to the right temple (DrawUtils.FaceArea)
	private static final int[] OUTLINE = {11, 10, 9, 8, 7, 6, 5, 102, 66, 82, 81, 80, 57, 78, 77, 76, 0,
			97, 95, 96, 100, 101, 98, 99, 49, 56, 18, 68, 16, 17, 14, 15, 13};
	// left and right groups, point k of one mirrors point k of the other
	private static final int[] LEFT_EYE = {94, 1, 34, 53, 59, 67, 3, 12};
	private static final int[] RIGHT_EYE = {104, 41, 85, 20, 47, 43, 51, 27};
	private static final int[] LEFT_BROW = {28, 79, 29, 84, 19, 62, 83, 58, 60};
	private static final int[] RIGHT_BROW = {24, 73, 70, 75, 74, 48, 71, 54, 44};
	private static final int[] LEFT_CHEEK = {31, 90};
	private static final int[] RIGHT_CHEEK = {93, 92};
	private static final int[] LIP_OUTER = {45, 65, 64, 32, 30, 4, 50, 33, 26, 38, 39, 37};
	private static final int[] LIP_INNER = {61, 63, 103, 2, 42, 25, 36, 40};

	/** The 106 points in a face box of side 1 (x0, y0, x1, y1 ...). */
	private static final float[] TEMPLATE = new float[212];

	static {
		boolean[] set = new boolean[106];
		// outline: an arc around (0.5, 0.33), its bottom is the chin just under the box
		ring(set, OUTLINE, 0.5, 0.33, 0.5, 0.72, 180, -180.0 / 32);
		// eyes: corner, upper lid, other corner, lower lid
		ring(set, LEFT_EYE, 0.3, 0.35, 0.1, 0.04, 180, 45);
		ring(set, RIGHT_EYE, 0.7, 0.35, 0.1, 0.04, 0, -45);
		// lips: the outer line from the left corner over the top, the mouth opening inside it
		ring(set, LIP_OUTER, 0.5, 0.83, 0.17, 0.075, 180, 30);
		ring(set, LIP_INNER, 0.5, 0.83, 0.12, 0.015, 180, 45);
		for (int k = 0; k < 9; k++) {
			// brows: upper edge from the outer end inwards, then the lower edge back
			int j = k < 5 ? k : 8 - k;
			double x = 0.14 + 0.075 * j;
			double y = 0.25 - 0.04 * Math.sin(Math.PI * j / 4) + (k < 5 ? 0 : 0.03);
			put(set, LEFT_BROW[k], x, y);
			put(set, RIGHT_BROW[k], 1 - x, y);
		}
		for (int k = 0; k < 2; k++) {
			// inner cheek, next to the mouth corner and next to the nose
			put(set, LEFT_CHEEK[k], 0.37, 0.7 - 0.15 * k);
			put(set, RIGHT_CHEEK[k], 0.63, 0.7 - 0.15 * k);
		}
		int n = 0;
		for (int i = 0; i < 106; i++) {
			if (!set[i]) {
				// nose: ten points down the bridge, five along its base
				put(set, i, n < 10 ? 0.5 : 0.42 + 0.04 * (n - 10), n < 10 ? 0.36 + 0.03 * n : 0.66);
				n++;
			}
		}
	}

	private static void ring(boolean[] set, int[] index, double cx, double cy, double rx, double ry,
			double startDeg, double stepDeg) {
		for (int k = 0; k < index.length; k++) {
			double a = Math.toRadians(startDeg + stepDeg * k);
			put(set, index[k], cx + rx * Math.cos(a), cy + ry * Math.sin(a));
		}
	}

	private static void put(boolean[] set, int i, double x, double y) {
		set[i] = true;
		TEMPLATE[2 * i] = (float) x;
		TEMPLATE[2 * i + 1] = (float) y;
	}

	private final CascadeClassifier detector;
	private final List<Face> faces = new ArrayList<>();

	/** modelDir: the folder holding lbpcascade_frontalface_improved.xml. */
	public FaceTracking(String modelDir) {
		detector = new CascadeClassifier(modelDir + "/lbpcascade_frontalface_improved.xml");
	}

	public void FaceTrackingInit(byte[] nv21, int height, int width) {
		Update(nv21, height, width);
	}

	/**
	 * Finds the faces of a frame width x height, in its upright view height x width; the real tracker
	 * follows them, this one looks anew.
	 */
	public void Update(byte[] nv21, int height, int width) {
		faces.clear();
		if (detector.empty()) {
			return;
		}
		Mat gray = new Mat(height, width, CvType.CV_8UC1);
		gray.put(0, 0, nv21, 0, width * height);
		Mat view = new Mat();
		Core.rotate(gray, view, Core.ROTATE_90_COUNTERCLOCKWISE);
		Core.flip(view, view, 1);
		// detect at half size: fast enough for every frame, faces from 90 pixels up; 8 neighbouring
		// hits at least: a face gets well over that, a patterned shirt (messi5.jpg's) a few
		Mat half = new Mat();
		Imgproc.resize(view, half, new Size(height / 2, width / 2), 0, 0, Imgproc.INTER_AREA);
		MatOfRect found = new MatOfRect();
		detector.detectMultiScale(half, found, 1.1, 8, 0, new Size(), new Size());
		for (Rect r : found.toArray()) {
			Face face = new Face();
			for (int i = 0; i < 212; i += 2) {
				face.landmarks[i] = 2 * (r.x + TEMPLATE[i] * r.width);
				face.landmarks[i + 1] = 2 * (r.y + TEMPLATE[i + 1] * r.height);
			}
			faces.add(face);
		}
		gray.release();
		view.release();
		half.release();
		found.release();
	}

	public List<Face> getTrackingInfo() {
		return faces;
	}
}
