package me.alnerix.imaging.core;

/**
 * What a touch on the editor's canvas does: nothing, draw a line, paint a mosaic or frame the
 * part of the picture to keep.
 */
public enum IMGMode {
    NONE,
    DOODLE,
    MOSAIC,
    CLIP
}
