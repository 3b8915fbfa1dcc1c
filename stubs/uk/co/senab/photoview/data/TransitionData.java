// Stand-in for the photo viewer's TransitionData (not in any published PhotoView): where and how
// large the tapped thumbnail was on screen, so the viewer can open from that place.
package uk.co.senab.photoview.data;

import java.io.Serializable;

public class TransitionData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public TransitionData(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
