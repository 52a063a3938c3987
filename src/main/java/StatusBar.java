import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bar along the top of a screen: a dot for each life left.
 */
public final class StatusBar extends Sprite {
    public StatusBar(int lives) {
        super(Frame.empty);
        this.setLives(lives);
    }

    public final void setLives(int lives) {
        // The bar is black, the full width and 10 high. Dots are 8 wide on a 10-pixel pitch, so
        // more lives than width / 10 run off the edge.
        Image image = GameCanvas.createImage(GameCanvas.width, 10, 0);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < lives; ++i) {
            graphics.fillArc(2 + i * 10, 1, 8, 8, 0, 360);
        }
        this.setFrame(new Frame(image));
        // These calls come after the new frame is set because setX and setY read its bounds.
        this.setX(0);
        this.setY(0);
    }
}
