/*
 * Decodes at most one CODE_39 barcode per frame with ZXing, under key 0; Play services may report
 * several.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Map;

/**
 * Stands for Google Play services' barcode detector: finds a CODE_39 barcode in a camera frame
 * with ZXing.
 */
public class BarcodeDetector extends Detector<Barcode> {

    private static final Map<DecodeHintType, ?> HINTS =
            Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_39));

    @Override
    protected SparseArray<Barcode> detect(BufferedImage frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int w = frame.getWidth(), h = frame.getHeight();
        int[] rgb = frame.getRGB(0, 0, w, h, null, 0, w);
        try {
            Barcode b = new Barcode();
            b.displayValue = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, rgb))), HINTS).getText();
            found.put(0, b);
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return found;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** Only CODE_39, the format the app asks for, is looked for. */
        public Builder setBarcodeFormats(int formats) {
            // Ignores formats, unlike Play services, which looks only for those given.
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
