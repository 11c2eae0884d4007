package com.google.android.gms.vision;

import android.util.SparseArray;

import java.awt.image.BufferedImage;

/**
 * Stands for Google Play services' vision detector: it looks for items in the frames that
 * CameraSource hands it and passes what it finds to the processor.
 */
public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** The items found in one frame, keyed 0, 1, ... */
    protected abstract SparseArray<T> detect(BufferedImage frame);

    void receiveFrame(BufferedImage frame) {
        if (processor != null)
            processor.receiveDetections(new Detections<>(detect(frame)));
    }

    public static class Detections<T> {

        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public interface Processor<T> {

        void release();

        void receiveDetections(Detections<T> detections);
    }
}
