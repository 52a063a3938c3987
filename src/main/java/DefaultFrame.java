import javax.microedition.lcdui.Graphics;

/**
 * The drawable of an empty Frame: draws nothing and has no size.
 */
public final class DefaultFrame implements Drawable {
    /**
     * All four bounds stay 0, and every call returns the same array.
     */
    private final int[] bounds = new int[4];

    public final boolean draw(Graphics graphics, int x, int y) {
        return true;
    }

    public final int[] getBounds() {
        return this.bounds;
    }
}
