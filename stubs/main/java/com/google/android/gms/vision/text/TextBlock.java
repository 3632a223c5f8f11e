// Stand-in for Google Play services Vision's TextBlock: one line of recognized text; getValue() is
// that text (txtrecog shows item.getValue()).
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    public TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
