// Stand-in for the platform's JPEG encoder behind android.graphics.YuvImage.compressToJpeg (native code
// that Robolectric does not run): converts the NV21 data of the given rectangle to RGB and writes a real
// JPEG to the stream with javax.imageio. Test scope.
package brasalia.allsmarttools.shadows;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // YUY2 images are refused here; the platform's compressToJpeg encodes them too.
        if (image.getYuvFormat() != ImageFormat.NV21) {
            throw new IllegalArgumentException("only NV21 is encoded here");
        }
        if (!new Rect(0, 0, image.getWidth(), image.getHeight()).contains(rectangle)) {
            throw new IllegalArgumentException("rectangle is not inside the image");
        }
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be 0..100");
        }
        if (stream == null) {
            throw new IllegalArgumentException("stream cannot be null");
        }
        // NV21 chroma covers 2x2 pixels: the platform evens the rectangle's corner and size.
        int left = rectangle.left & ~1, top = rectangle.top & ~1;
        int width = rectangle.width() & ~1, height = rectangle.height() & ~1;
        byte[] data = image.getYuvData();
        int[] strides = image.getStrides();
        int chroma = strides[0] * image.getHeight();
        // The platform hands the YUV planes straight to its libjpeg encoder. Here they pass
        // through RGB and the javax.imageio writer, so the JPEG bytes and rounding differ at the
        // same quality.
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = data[(top + y) * strides[0] + left + x] & 0xff;
                int uv = chroma + ((top + y) / 2) * strides[1] + ((left + x) & ~1);
                int v = (data[uv] & 0xff) - 128, u = (data[uv + 1] & 0xff) - 128;
                rgb.setRGB(x, y, clamp(lum + 1.402 * v) << 16
                        | clamp(lum - 0.344136 * u - 0.714136 * v) << 8 | clamp(lum + 1.772 * u));
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(rgb, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
