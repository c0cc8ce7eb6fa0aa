/*
 * Builds one shader program in initFrame through the shared createProgram and loadShader helpers,
 * and keeps the S, H and L setting values and the viewport rectangle from setSize as state that
 * each drawFrame call reads. drawFrame binds the target frame buffer, clears it, uploads the
 * texture, matrix and colour uniforms, and hands the quad to drawQuad. The static helpers
 * floatBuffer, drawQuad and createProgram are also used by GLFramebuffer and GLPoints. initFrame
 * must run with the GL context current before drawFrame draws anything, and release must run in
 * that same context.
 */
package hot.com.hotskin.facedetect;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a frame texture into a frame buffer (0 = the window), fitted into the view with the frame's
 * aspect, with saturation, hue and lightness applied (1, 0, 0 leave the colours as they are).
 */
public class GLFrame {

    /**
     * Strip order is bottom-left, bottom-right, top-left, top-right, and TEX_COORDS follows it, so
     * texture (0,0) lands on clip (-1,-1) before uMatrix turns the quad.
     */
    static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
    static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    /**
     * The vertex shader applies uMatrix to the position only; texture coordinates pass through
     * unchanged.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform mat4 uMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMatrix * aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";
    // saturation mixes with the grey of the same luma, hue turns the colour's I/Q part (YIQ) by
    // uH degrees, lightness is added
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexture;\n" +
            "uniform float uS;\n" +
            "uniform float uH;\n" +
            "uniform float uL;\n" +
            "void main() {\n" +
            "    vec3 c = texture2D(uTexture, vTexCoord).rgb;\n" +
            "    float y = dot(c, vec3(0.299, 0.587, 0.114));\n" +
            "    float i = dot(c, vec3(0.596, -0.274, -0.322));\n" +
            "    float q = dot(c, vec3(0.211, -0.523, 0.312));\n" +
            "    float a = radians(uH);\n" +
            "    float i2 = (i * cos(a) - q * sin(a)) * uS;\n" +
            "    float q2 = (i * sin(a) + q * cos(a)) * uS;\n" +
            "    c = vec3(y + 0.956 * i2 + 0.621 * q2, y - 0.272 * i2 - 0.647 * q2, y - 1.106 * i2 + 1.703 * q2);\n" +
            "    gl_FragColor = vec4(clamp(c + uL, 0.0, 1.0), 1.0);\n" +
            "}\n";

    private final FloatBuffer mVertices = floatBuffer(VERTICES);
    private final FloatBuffer mTexCoords = floatBuffer(TEX_COORDS);
    private int mProgram;
    /**
     * With mS = 0 both i2 and q2 become 0, so each channel equals y, the grey. With mH = 180, i
     * and q change sign.
     */
    private float mS = 1, mH = 0, mL = 0;
    /**
     * These stay 0 until setSize runs, so an earlier drawFrame gets a zero-size viewport.
     */
    private int mViewX, mViewY, mViewWidth, mViewHeight;

    /**
     * The setters only store the values, which reach the shader at the next drawFrame.
     */
    public void setS(float s) {
        mS = s;
    }

    public void setH(float h) {
        mH = h;
    }

    public void setL(float l) {
        mL = l;
    }

    /** Needs the GL context current. */
    public void initFrame() {
        // A failed build leaves 0, and drawFrame then returns without drawing.
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** The view's size and the frame's: the frame is shown whole, centred, with bars where the aspects differ. */
    public void setSize(int viewWidth, int viewHeight, int frameWidth, int frameHeight) {
        // For a 1080x1920 view and a 1280x720 frame, scale = min(0.84375, 2.667) = 0.84375, giving
        // 1080 x round(607.5) = 608, and mViewY = (1920 - 608) / 2 = 656.
        float scale = Math.min(viewWidth / (float) frameWidth, viewHeight / (float) frameHeight);
        mViewWidth = Math.round(frameWidth * scale);
        mViewHeight = Math.round(frameHeight * scale);
        // Integer division drops an odd leftover pixel, so the bar on the far side is one pixel
        // wider.
        mViewX = (viewWidth - mViewWidth) / 2;
        mViewY = (viewHeight - mViewHeight) / 2;
    }

    /** Draws texture into frame buffer fbo, its corners placed by matrix (a 4x4 vertex matrix). */
    public void drawFrame(int fbo, int texture, float[] matrix) {
        if (mProgram == 0) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glViewport(mViewX, mViewY, mViewWidth, mViewHeight);
        // glClear ignores the viewport unless a scissor test is on, so the whole buffer, bars
        // included, turns black.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Sampler 0 matches GL_TEXTURE0, the unit selected above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTexture"), 0);
        // transpose stays false because uMatrix expects column-major order, as
        // android.opengl.Matrix builds it; matrix needs 16 floats.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uS"), mS);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uH"), mH);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uL"), mL);
        drawQuad(mProgram, mVertices, mTexCoords);
    }

    public void release() {
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    /** Draws the quad (a triangle strip) with the program's aPosition and aTexCoord attributes. */
    static void drawQuad(int program, FloatBuffer vertices, FloatBuffer texCoords) {
        // Any program passed here must declare aPosition and aTexCoord as 2-float attributes.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays after the draw keeps them from staying enabled for later draws with
        // other programs.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    static FloatBuffer floatBuffer(float[] values) {
        // The buffer is direct, in native order and 4 bytes per float so GL can read it.
        // position(0) rewinds it after put has moved it to the end.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Compiles and links a program; 0 when either step fails (no GL context, for one). */
    static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Once the program is linked it keeps the compiled code, so the shaders can be flagged for
        // deletion here.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is logged, the program is deleted, and 0 is returned, just as for a failed
        // compile.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("GLFrame", "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        // 0 here means no shader could be created, for example with no current context.
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("GLFrame", "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
