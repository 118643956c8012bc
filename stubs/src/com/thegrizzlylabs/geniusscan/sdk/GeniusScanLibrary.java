// Stand-in for the Genius Scan SDK's image processing, which no registry serves. The work the app
// asks of it is done on the image files with android.graphics: rotation, perspective warp to four
// corners, black-and-white enhancement and a sharpness measure. Border detection, which would
// outgrow its callers, answers the whole image.
package com.thegrizzlylabs.geniusscan.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GeniusScanLibrary {

    public enum ImageType {
        BLACK_WHITE
    }

    /** Rotates the image by {@code degrees}; a negative angle turns it clockwise. */
    public static void rotateImage(String inPath, String outPath, int degrees) throws IOException {
        Bitmap source = decode(inPath);
        Matrix matrix = new Matrix();
        matrix.postRotate(-degrees);
        write(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true), outPath);
    }

    public static Quadrangle detectFrame(String path) throws IOException {
        decode(path);
        return new Quadrangle(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);
    }

    /** The variance of the Laplacian of the image's grey levels: a blurred photo scores low. */
    public static int detectImageSharpness(String path) throws IOException {
        Bitmap image = decode(path);
        float scale = Math.min(1f, 512f / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(3, Math.round(image.getWidth() * scale));
        int h = Math.max(3, Math.round(image.getHeight() * scale));
        int[] pixels = new int[w * h];
        Bitmap.createScaledBitmap(image, w, h, true).getPixels(pixels, 0, w, 0, 0, w, h);
        double sum = 0, sumSquares = 0;
        int count = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                double laplacian = grey(pixels[i - 1]) + grey(pixels[i + 1]) + grey(pixels[i - w]) + grey(pixels[i + w]) - 4 * grey(pixels[i]);
                sum += laplacian;
                sumSquares += laplacian * laplacian;
                count++;
            }
        }
        double mean = sum / count;
        return (int) Math.round(sumSquares / count - mean * mean);
    }

    /** Maps the quadrangle of the input onto a rectangle as large as its longer edges. */
    public static void warpImage(String inPath, String outPath, Quadrangle quad) throws IOException {
        Bitmap source = decode(inPath);
        float[] c = quad.corners.clone();
        for (int i = 0; i < c.length; i += 2) {
            c[i] *= source.getWidth();
            c[i + 1] *= source.getHeight();
        }
        int width = Math.max(1, Math.round(Math.max(distance(c, 0, 2), distance(c, 4, 6))));
        int height = Math.max(1, Math.round(Math.max(distance(c, 0, 4), distance(c, 2, 6))));
        float[] target = {0, 0, width, 0, 0, height, width, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(c, 0, target, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        write(result, outPath);
    }

    /**
     * Black and white: a pixel darker than {@code darkness} percent of the image's mean grey level
     * turns black, any other white, so a higher darkness gives a darker page.
     */
    public static void enhanceImage(String inPath, String outPath, ImageType type, int darkness) throws IOException {
        Bitmap source = decode(inPath);
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        double mean = 0;
        for (int p : pixels) {
            mean += grey(p);
        }
        double threshold = mean / pixels.length * darkness / 100.0;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = grey(pixels[i]) < threshold ? Color.BLACK : Color.WHITE;
        }
        write(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), outPath);
    }

    private static double grey(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    private static float distance(float[] c, int a, int b) {
        return (float) Math.hypot(c[a] - c[b], c[a + 1] - c[b + 1]);
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Cannot read image " + path);
        }
        return bitmap;
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(format, 95, out)) {
                throw new IOException("Cannot write image " + path);
            }
        }
    }
}
