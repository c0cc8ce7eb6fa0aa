package hot.com.hotskin.facedetect;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

/**
 * The camera's texture and its SurfaceTexture. drawFrameBuffer takes the newest camera picture and
 * draws it, turned by the SurfaceTexture's transform, into a frame buffer of the preview's size; its
 * texture is what GLFrame shows, with getMatrix as the vertex matrix.
 */
public class GLFramebuffer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    private final FloatBuffer mVertices = GLFrame.floatBuffer(GLFrame.VERTICES);
    private final FloatBuffer mTexCoords = GLFrame.floatBuffer(GLFrame.TEX_COORDS);
    private final float[] mTexMatrix = new float[16];
    private final float[] mMatrix = new float[16];
    private SurfaceTexture mSurfaceTexture;
    private int mProgram;
    private int mCameraTexture;
    private int mFrameTexture;
    private int mFramebuffer;

    public GLFramebuffer() {
        // the front camera's landscape picture shown upright on a portrait screen, as in a mirror
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.rotateM(mMatrix, 0, 90, 0, 0, 1);
        Matrix.scaleM(mMatrix, 0, 1, -1, 1);
        Matrix.setIdentityM(mTexMatrix, 0);
    }

    /** Needs the GL context current; without one no SurfaceTexture is made. */
    public void initFramebuffer() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (EGL14.eglGetCurrentContext() == null || EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) {
            Log.e("GLFramebuffer", "no GL context");
            return;
        }
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        mCameraTexture = names[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mCameraTexture);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        GLES20.glGenTextures(1, names, 0);
        mFrameTexture = names[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTexture);
        setTextureParameters(GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, CameraOverlap.PREVIEW_WIDTH,
                CameraOverlap.PREVIEW_HEIGHT, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glGenFramebuffers(1, names, 0);
        mFramebuffer = names[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        mProgram = GLFrame.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mSurfaceTexture = new SurfaceTexture(mCameraTexture);
    }

    private static void setTextureParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Where the camera's picture goes; null until initFramebuffer has run with a GL context. */
    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /** Draws the newest camera picture into the frame buffer; returns its texture (0 before init). */
    public int drawFrameBuffer() {
        if (mSurfaceTexture == null) {
            return 0;
        }
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTexMatrix);
        if (mProgram == 0) {
            return mFrameTexture;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffer);
        GLES20.glViewport(0, 0, CameraOverlap.PREVIEW_WIDTH, CameraOverlap.PREVIEW_HEIGHT);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mCameraTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        GLFrame.drawQuad(mProgram, mVertices, mTexCoords);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameTexture;
    }

    /** The vertex matrix that shows the frame buffer's picture upright on the portrait screen. */
    public float[] getMatrix() {
        return mMatrix;
    }

    public void release() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        GLES20.glDeleteTextures(2, new int[]{mCameraTexture, mFrameTexture}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{mFramebuffer}, 0);
        mCameraTexture = mFrameTexture = mFramebuffer = 0;
    }
}
