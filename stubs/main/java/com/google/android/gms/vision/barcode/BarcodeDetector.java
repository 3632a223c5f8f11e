// Stand-in for Google Play services Vision's BarcodeDetector: decodes the frame's luminance with ZXing
// (com.google.zxing:core) and gives at most one Barcode per frame.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> tryHarder = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector() {
        tryHarder.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    protected synchronized SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> items = new SparseArray<>();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false)));
        Result result;
        try {
            result = reader.decode(bitmap);
        } catch (NotFoundException quick) {
            try {
                result = reader.decode(bitmap, tryHarder);
            } catch (NotFoundException hard) {
                return items;
            }
        } finally {
            reader.reset();
        }
        // The one decoded code always sits under key 0. Vision's BarcodeDetector can return
        // several codes found in one frame.
        items.put(0, new Barcode(result.getText()));
        return items;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** The app asks for ALL_FORMATS only; ZXing reads every format it knows. */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
