// Stand-in for Play services' text recognizer, which no registry here serves and whose engine
// runs inside Play services on a phone: it hands the picture to Debian's Tesseract (the
// `tesseract` command) and returns one TextBlock per paragraph of its output.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {
    private TextRecognizer() {
    }

    /** Whether the tesseract command can be run. */
    public boolean isOperational() {
        try {
            // True once tesseract runs, not when Play services has its detector ready.
            return run("tesseract", "--version") != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Paragraphs of the frame's text, keyed 0, 1, 2... in reading order. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String text = run("tesseract", png.getPath(), "stdout");
            if (text != null) {
                for (String paragraph : text.split("\\n\\s*\\n")) {
                    if (!paragraph.trim().isEmpty()) {
                        blocks.append(blocks.size(), new TextBlock(paragraph.trim()));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return blocks;
    }

    /** The command's standard output, or null when it exits with an error. */
    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return process.waitFor() == 0 ? out : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static class Builder {
        /**
         * The context is ignored here.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
