package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android part, which Debian's desktop jar lacks: moves pixels between a
 * Bitmap and an RGBA Mat through getPixels / setPixels.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
        final int width = bitmap.getWidth(), height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        final byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            final int alpha = pixels[i] >>> 24;
            for (int c = 0; c < 3; c++) {
                final int value = (pixels[i] >> (16 - 8 * c)) & 0xff;
                // getPixels gives unpremultiplied colours; without the flag the Mat holds them
                // premultiplied, as the bitmap stores them
                rgba[4 * i + c] = (byte) (unPremultiplyAlpha ? value : value * alpha / 255);
            }
            rgba[4 * i + 3] = (byte) alpha;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        final int width = mat.cols(), height = mat.rows(), channels = mat.channels();
        final byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        final int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            final int at = i * channels;
            final int red = data[at] & 0xff;
            final int green = data[at + Math.min(1, channels - 1)] & 0xff;
            final int blue = data[at + Math.min(2, channels - 1)] & 0xff;
            final int alpha = channels == 4 ? data[at + 3] & 0xff : 0xff;
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
