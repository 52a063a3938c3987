/*
 * Keeps its child sprites in a Vector in the order they were added. update walks them, dropping
 * each killed child and updating the rest, and paint draws them in the same order, so later
 * children cover earlier ones. A child's kill only takes effect on the next update.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A Sprite that holds others: it updates them and paints them in the order they were added.
 */
public class SpriteGroup extends Sprite {
    Vector children = new Vector();

    public SpriteGroup() {
        this(0, 0, 0, 0);
    }

    public SpriteGroup(int x, int y, int width, int height) {
        super(new Frame(true));
        // The frame's bounds are centred on the position, so setX puts the left edge at x: for x 0
        // and width 100 the position becomes 50.
        this.frame.setBounds(GameCanvas.makeRect(-width / 2, -height / 2, width, height));
        this.setX(x);
        this.setY(y);
    }

    public final void add(Sprite sprite) {
        this.children.addElement(sprite);
    }

    public final void remove(Sprite sprite) {
        this.children.removeElement(sprite);
    }

    public final void setListener(Updatable listener) {
        this.listener = listener;
        for (int i = 0; i < this.children.size(); ++i) {
            ((Sprite) this.children.elementAt(i)).listener = listener;
        }
    }

    /**
     * Updates the children and drops the killed ones.
     */
    public boolean update() {
        for (int i = 0; i < this.children.size(); ++i) {
            Sprite child = (Sprite) this.children.elementAt(i);
            if (child.killed) {
                // Stepping i back keeps the child that slides into slot i from being skipped: with
                // [a, killed b, c], c moves to slot 1 and is still updated this pass.
                this.children.removeElementAt(i--);
            } else {
                child.update();
            }
        }
        return true;
    }

    public void paint(Graphics graphics) {
        if (this.visible && !this.killed) {
            for (int i = 0; i < this.children.size(); ++i) {
                ((Sprite) this.children.elementAt(i)).paint(graphics);
            }
        }
    }
}
