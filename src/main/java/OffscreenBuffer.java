import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * OffscreenBuffer is a cached image for static objects and other
 * controls.
 */
public final class OffscreenBuffer {

    // scaffolding ////////////////////////////////////////////////////////////////////
    String label; // image resource name
    int index;
    public boolean changed = false;
    private Image image; // image buffer
    private Graphics graphics;
    private int width; // image dimensions
    private int height;

    Frame snapshot; // frame wrapping the buffer image

    private Frame source; // reference to the frame to blend into buffer

    /**
     * The buffer is the size of the source frame and everything is drawn centred in it.
     */
    public OffscreenBuffer(Painter p, String label, int index, Frame source) {
        this.label = label;
        this.index = index;
        this.width = source.getBounds()[2];
        this.height = source.getBounds()[3];
        this.image = GameCanvas.createImage(this.width, this.height, 0);
        this.graphics = this.image.getGraphics();

        // bake the background into the buffer first, so the source stays on top of it
        p.getBackground().draw(this.graphics, this.width / 2, this.height / 2);
        source.draw(this.graphics, this.width / 2, this.height / 2);
        this.snapshot = new Frame(this.image);

        this.source = source;
    }

    /**
     * Redraws the source into the same image and sets changed so users know to repaint.
     */
    public final void refresh() {
        this.source.draw(this.graphics, this.width / 2, this.height / 2);
        this.changed = true;
    }
} // END OffscreenBuffer CLASS
