// Stand-in for CombineBitmap's WechatLayoutManager (library not served): places up to nine images
// in a square grid, one, 2x2 or 3x3, the first row holding the remainder and centred.
package com.othershe.combinebitmap.layout;

import android.graphics.RectF;

public class WechatLayoutManager {

    /** The tiles of a size x size square for count images, gap apart and from the edges. */
    public RectF[] layout(int size, int gap, int count) {
        count = Math.min(count, 9);
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        float cell = (size - gap * (columns + 1)) / (float) columns;
        float top = (size - rows * cell - (rows - 1) * gap) / 2f;
        RectF[] tiles = new RectF[count];
        int firstRow = count % columns == 0 ? columns : count % columns;
        for (int i = 0; i < count; i++) {
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int inRow = row == 0 ? firstRow : columns;
            int column = row == 0 ? i : (i - firstRow) % columns;
            float left = (size - inRow * cell - (inRow - 1) * gap) / 2f + column * (cell + gap);
            float y = top + row * (cell + gap);
            tiles[i] = new RectF(left, y, left + cell, y + cell);
        }
        return tiles;
    }
}
