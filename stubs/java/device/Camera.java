/*
 * Stand-in for the device's camera, which this project does not have. A run or a test hands it a
 * frame (grey-scale luminance, one byte a pixel, row by row: the Y plane of a camera preview
 * frame) and it passes the frame to the preview that is open, as the camera's preview callback does.
 */
package device;

public final class Camera {

    public interface PreviewCallback {
        void onPreviewFrame(byte[] luminance, int width, int height);
    }

    private static PreviewCallback preview;

    private Camera() {
    }

    public static synchronized void open(PreviewCallback callback) {
        preview = callback;
    }

    public static synchronized void close(PreviewCallback callback) {
        if (preview == callback) {
            preview = null;
        }
    }

    /** Hands a frame to the open preview; false when no preview is open. */
    public static boolean provideFrame(byte[] luminance, int width, int height) {
        PreviewCallback callback;
        synchronized (Camera.class) {
            callback = preview;
        }
        if (callback == null) {
            return false;
        }
        callback.onPreviewFrame(luminance, width, height);
        return true;
    }
}
