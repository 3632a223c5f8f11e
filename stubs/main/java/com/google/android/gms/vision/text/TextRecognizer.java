// Stand-in for Google Play services Vision's TextRecognizer: writes the frame's luminance as a PGM
// image and runs Debian's tesseract command on it; one TextBlock per non-empty line read. Without a
// working tesseract no text is found.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TextRecognizer extends Detector<TextBlock> {
    private static final String TESSERACT = "tesseract";
    private static final long TIMEOUT_SECONDS = 30;

    private TextRecognizer() {
    }

    @Override
    protected SparseArray<TextBlock> detect(byte[] nv21, int width, int height) {
        SparseArray<TextBlock> items = new SparseArray<>();
        // Each trimmed, non-empty output line becomes its own item, keyed 0, 1, 2 and so on.
        // Vision's TextRecognizer groups lines into blocks, so a three-line paragraph gives three
        // items here but one there.
        List<String> lines = recognize(nv21, width, height);
        for (int i = 0; i < lines.size(); i++) {
            items.put(i, new TextBlock(lines.get(i)));
        }
        return items;
    }

    private static List<String> recognize(byte[] nv21, int width, int height) {
        List<String> lines = new ArrayList<>();
        File image = null;
        Process process = null;
        try {
            image = File.createTempFile("frame", ".pgm");
            try (OutputStream out = new FileOutputStream(image)) {
                out.write(("P5\n" + width + " " + height + "\n255\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(nv21, 0, width * height);
            }
            ProcessBuilder builder = new ProcessBuilder(TESSERACT, image.getAbsolutePath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
            // One thread: tesseract's own threads only slow it down on a busy machine.
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            process = builder.start();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            }
            // A timeout, a non-zero exit, an I/O error or an interrupt all give an empty result,
            // the same as a frame with no text.
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS) || process.exitValue() != 0) {
                lines.clear();
            }
        } catch (IOException e) {
            lines.clear();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            lines.clear();
        } finally {
            if (process != null) {
                process.destroy();
            }
            if (image != null) {
                image.delete();
            }
        }
        return lines;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
