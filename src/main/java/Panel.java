/**
 * A group placed on the canvas at (x, y); an x of -1 centres it across the canvas.
 */
public final class Panel extends SpriteGroup {
    /**
     * Height comes before width here, the other way round from SpriteGroup.
     */
    public Panel(int x, int y, int height, int width) {
        super(x == -1 ? (GameCanvas.width - width) / 2 : x, y, width, height);
    }
}
