// Stand-in for Google Play services Vision's TextBlock: one line of recognized text; toString() is
// that text (txtrecog shows item.toString()).
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    public TextBlock(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
