/*
 * Interface for anything that can draw itself at a point and report its bounds.
 */
import javax.microedition.lcdui.Graphics;

public interface Drawable {
    boolean draw(Graphics graphics, int x, int y);

    int[] getBounds();
}
