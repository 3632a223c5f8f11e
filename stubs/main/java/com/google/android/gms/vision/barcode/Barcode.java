// Stand-in for Google Play services Vision's Barcode: one decoded code; displayValue is its text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    /** Every format ZXing reads. */
    public static final int ALL_FORMATS = 0;

    public String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
