package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stands for the device camera feeding a vision detector. What the camera sees is the picture
 * (PNG/JPG) named by -Dstandin.camera.image; with none set it sees nothing. start() decodes it and
 * hands it to the detector as one frame on the camera's own thread, as the real frames come.
 */
public class CameraSource {

    private final Detector<?> detector;
    private Thread frame;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public void start(SurfaceHolder holder) throws IOException {
        String path = System.getProperty("standin.camera.image");
        if (path == null)
            return;
        BufferedImage picture = ImageIO.read(new File(path));
        if (picture == null)
            throw new IOException("not a picture: " + path);
        frame = new Thread(() -> detector.receiveFrame(picture));
        frame.start();
    }

    /** Waits until the frame is handled, as the real one stops its processing thread. */
    public void stop() {
        try {
            if (frame != null)
                frame.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static class Builder {

        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
