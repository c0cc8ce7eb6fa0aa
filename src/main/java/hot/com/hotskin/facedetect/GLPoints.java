package hot.com.hotskin.facedetect;

import android.opengl.GLES20;

/**
 * The program for drawing face points over the preview. The face screen makes and frees it but
 * draws no points.
 */
public class GLPoints {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    gl_PointSize = 8.0;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    gl_FragColor = uColor;\n" +
            "}\n";

    private int mProgram;

    /** Needs the GL context current. */
    public void initPoints() {
        mProgram = GLFrame.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }
}
