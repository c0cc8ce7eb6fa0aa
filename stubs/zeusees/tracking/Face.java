/*
 * Stand-in for a face found by the zeusees 106-point face tracker (zeusees.tracking.Face). Made by
 * the FaceTracking stand-in; see there for the point layout.
 */
package zeusees.tracking;

public class Face {
	/** 106 points as x0, y0, x1, y1 ... in the pixels of the tracker's upright view. */
	public float[] landmarks = new float[212];
}
