package com.google.android.gms.vision.barcode;

/** Stands for a barcode found by Google Play services' barcode detector. */
public class Barcode {

    public static final int CODE_39 = 2;

    public String displayValue;
}
