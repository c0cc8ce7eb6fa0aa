package hot.com.hotskin.facedetect;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

/**
 * The front camera (the first camera when there is no front one) through android.hardware.Camera:
 * a 1280x720 NV21 preview into the given SurfaceTexture, each frame handed to the preview callback.
 */
public class CameraOverlap {

    public static final int PREVIEW_WIDTH = 1280;
    public static final int PREVIEW_HEIGHT = 720;

    private Context mContext;
    private Camera mCamera;
    private int mCameraId = -1;
    private Camera.PreviewCallback mPreviewCallback;

    public CameraOverlap(Context context) {
        mContext = context;
    }

    /** Kept for every later openCamera. */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
    }

    /** Opens the camera anew (closing one that is open) and starts the preview into surfaceTexture. */
    public void openCamera(SurfaceTexture surfaceTexture) {
        release();
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            Log.e("CameraOverlap", "no camera");
            return;
        }
        mCameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(mCameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            mCamera.setParameters(parameters);
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (Exception e) {
            // camera busy or refused, or the size not offered: no preview
            Log.e("CameraOverlap", "open camera " + mCameraId + " failed", e);
            release();
        }
    }

    /** The clockwise angle of the open camera's picture against the screen's natural orientation. */
    public int getOrientation() {
        if (mCameraId < 0) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.orientation;
    }

    public void release() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
