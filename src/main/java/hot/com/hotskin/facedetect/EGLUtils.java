/*
 * Runs the EGL14 setup steps in order: initEGL takes the default display, one RGBA8888 ES2 window
 * config, then a context and window surface, and makes them current; swap presents a frame;
 * release undoes it all. Each handle holds its none value whenever its step did not happen, so
 * release works after a partial setup or a second time.
 */
package hot.com.hotskin.facedetect;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * An OpenGL ES 2 context drawing into a window surface, made current on the calling thread. When
 * setup fails everything stays unset, and swap and release do nothing.
 */
public class EGLUtils {

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

    public void initEGL(Surface surface) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor versions into version[0] and version[1]; on
        // failure the display is reset without terminating, so a later release returns at once.
        if (isNo(mDisplay, EGL14.EGL_NO_DISPLAY) || !EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            Log.e("EGLUtils", "no EGL display");
            mDisplay = EGL14.EGL_NO_DISPLAY;
            return;
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is asked for; numConfigs of 0 means none fits even when the call
        // succeeds.
        if (!EGL14.eglChooseConfig(mDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            Log.e("EGLUtils", "no EGL config");
            release();
            return;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        // Both are created before either is checked, so release may destroy whichever one was
        // made.
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        if (isNo(mContext, EGL14.EGL_NO_CONTEXT) || isNo(mSurface, EGL14.EGL_NO_SURFACE)
                || !EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            Log.e("EGLUtils", "EGL setup failed: " + EGL14.eglGetError());
            release();
        }
    }

    public void swap() {
        if (!isNo(mSurface, EGL14.EGL_NO_SURFACE)) {
            EGL14.eglSwapBuffers(mDisplay, mSurface);
        }
    }

    public void release() {
        if (isNo(mDisplay, EGL14.EGL_NO_DISPLAY)) {
            return;
        }
        // Unbinding from this thread first lets the destroy calls free the surface and context now
        // instead of once they stop being current.
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (!isNo(mSurface, EGL14.EGL_NO_SURFACE)) {
            EGL14.eglDestroySurface(mDisplay, mSurface);
        }
        if (!isNo(mContext, EGL14.EGL_NO_CONTEXT)) {
            EGL14.eglDestroyContext(mDisplay, mContext);
        }
        EGL14.eglTerminate(mDisplay);
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mSurface = EGL14.EGL_NO_SURFACE;
    }

    /** EGL hands back a new object for "none", so handles compare by equals. */
    private static boolean isNo(Object handle, Object none) {
        return handle == null || handle.equals(none);
    }
}
