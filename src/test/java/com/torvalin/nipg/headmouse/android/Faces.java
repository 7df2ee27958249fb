package com.torvalin.nipg.headmouse.android;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/**
 * Faces for the tracker: a bright disc on a dark ground, with a dark hole as an open mouth; and
 * the device's front camera.
 */
public final class Faces {
    public static final int WIDTH = 160, HEIGHT = 120, RADIUS = 30;

    /** ARGB pixels of a face centred at (x, y). */
    public static int[] pixels(int x, int y, boolean mouthOpen) {
        final int[] pixels = new int[WIDTH * HEIGHT];
        for (int py = 0; py < HEIGHT; py++)
            for (int px = 0; px < WIDTH; px++) {
                final int d2 = (px - x) * (px - x) + (py - y) * (py - y);
                final boolean mouth = mouthOpen && (px - x) * (px - x) + (py - y - 10) * (py - y - 10) <= 64;
                pixels[py * WIDTH + px] = d2 <= RADIUS * RADIUS && !mouth ? 0xffe0e0e0 : 0xff202020;
            }
        return pixels;
    }

    public static Bitmap bitmap(int x, int y, boolean mouthOpen, Bitmap.Config config) {
        final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, config);
        bitmap.setPixels(pixels(x, y, mouthOpen), 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        return bitmap;
    }

    /** Writes the face as the camera stand-in's next frames, to the file MOUSENSE_CAMERA names. */
    public static void camera(int x, int y, boolean mouthOpen) throws IOException {
        final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, WIDTH, HEIGHT, pixels(x, y, mouthOpen), 0, WIDTH);
        final File target = new File(System.getenv("MOUSENSE_CAMERA"));
        final File temp = new File(target.getPath() + ".tmp.png");
        ImageIO.write(image, "png", temp);
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
    }

    /** Gives the device a back and a front camera. */
    public static void frontCamera() {
        final Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        final Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }
}
