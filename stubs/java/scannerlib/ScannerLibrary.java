/*
 * Stand-in for the scanner's native decoding library, which cannot be had: it is loaded in its
 * place and answers the native calls of QRCodeScannerSDKJNIWrapper. Plain QR images are decoded
 * by ZXing (com.google.zxing:core). No served package reads the colour (Cronto) images, so none
 * is predecoded.
 */
package scannerlib;

import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKJNIResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class ScannerLibrary {

    private ScannerLibrary() {
    }

    /** Takes the place of System.loadLibrary for this library: being Java, it is always there. */
    public static void loadLibrary(String name) {
    }

    /** The text of the QR code in a grey-scale frame, or null when none is read. */
    public static String decodeQRImage(byte[] image, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public static QRCodeScannerSDKJNIResult predecodeCrontoImage(byte[] image, int width, int height) {
        return null;
    }
}
