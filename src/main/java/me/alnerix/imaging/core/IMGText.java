package me.alnerix.imaging.core;

/**
 * A text to put on the picture, in one colour.
 */
public class IMGText {

    private final String text;
    private final int color;

    public IMGText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isEmpty() {
        return text == null || text.trim().length() == 0;
    }
}
