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
        new Thread(() -> detector.receiveFrame(picture)).start();
    }

    /** The one frame is already handed over. */
    public void stop() {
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
