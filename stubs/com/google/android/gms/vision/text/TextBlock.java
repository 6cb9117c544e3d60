// Stand-in for Play services' recognised text block, which no registry here serves: one
// paragraph of what TextRecognizer read.
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
