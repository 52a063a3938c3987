import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws an image, or one cell of a sheet, centred on the point it is drawn at.
 */
public final class ImageFrame implements Drawable {
    Image image;
    int[] rect; // the cell in the image: [x, y, width, height]
    private int[] bounds;

    public ImageFrame(Image image) {
        this(0, 0, image, GameCanvas.makeRect(0, 0, image.getWidth(), image.getHeight()), null);
    }

    /**
     * The cell rect of the image, its centre offset by (x, y); the last argument is unused (null).
     */
    public ImageFrame(int x, int y, Image image, int[] rect, Object unused) {
        this.image = image;
        this.rect = rect;
        // The bounds are centred on (x, y). A 16x16 cell gives [-8, -8, 16, 16], one pixel more
        // left of and above the point than right of and below it.
        this.bounds = GameCanvas.makeRect(x - rect[2] / 2, y - rect[3] / 2, rect[2], rect[3]);
    }

    public final boolean draw(Graphics graphics, int x, int y) {
        // Transform 0 draws the cell neither rotated nor mirrored.
        graphics.drawRegion(this.image, this.rect[0], this.rect[1], this.rect[2], this.rect[3], 0,
                x + this.bounds[0], y + this.bounds[1], Graphics.TOP | Graphics.LEFT);
        return true;
    }

    public final int[] getBounds() {
        return this.bounds;
    }
}
