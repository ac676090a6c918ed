/*
 * Test helpers that ready Robolectric's current application for the code under test. serve and
 * grant act on that application's shadow, so a test calls them after Robolectric has created the
 * application and before the app looks up a service or checks a permission. qrFrame needs no
 * device and only builds input for a camera frame.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/**
 * Sets up Robolectric's device for code that names system services and permissions by hidden
 * string: under the stand-in string table such a name is a placeholder, so the service that the
 * code casts it to is served under the placeholder, and a permission is granted by its placeholder.
 */
public final class Device {
    private Device() {
    }

    public static void serve(int hiddenName, Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is first fetched by its class and then registered under the name StringTable
        // gives. A lookup by either the class or that name then reaches the same object.
        shadowOf(app).setSystemService(StringTable.get(hiddenName), app.getSystemService(service));
    }

    /** A camera frame (grey-scale, one byte a pixel) showing the QR code of the text. */
    public static byte[] qrFrame(String text, int size) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // A set module becomes 0 (black) and an unset one 255 (white). Row y starts at y *
                // size, so size 100 gives a 10,000-byte frame.
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    public static void grant(int... hiddenPermissions) {
        for (int permission : hiddenPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringTable.get(permission));
        }
    }
}
