// Stand-in for Facebook Audience Network's AdError: the error every load reports ("no fill").
package com.facebook.ads;

public final class AdError {
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
