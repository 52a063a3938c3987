import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A Frame on the canvas, drawn centred on its position; its item calls go to its listener.
 */
public class Sprite implements Focusable {
    Frame frame;
    public int[] position = new int[2];
    // data[2] is the sprite's id, e.g. the id an item was added with
    public short[] data = new short[3];
    public Updatable listener;
    public int state;
    boolean visible = true;
    boolean killed;
    // ticks left before a timed item fires its event and leaves; 0 for none
    int timer;

    public Sprite(Frame frame) {
        this.frame = frame;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setFrame(Frame frame) {
        this.frame = frame;
    }

    /**
     * Returns [left, top, width, height] on the canvas.
     */
    public final int[] bounds() {
        // The frame's bounds are relative to the position: position (50, 40) with bounds [-8, -8,
        // 16, 16] gives [42, 32, 16, 16].
        int[] size = this.frame.getBounds();
        return GameCanvas.makeRect(this.position[0] + size[0], this.position[1] + size[1], size[2], size[3]);
    }

    public final void setX(int x) {
        // This puts the left edge at x: with bounds starting at -8, setX(0) sets the position to
        // 8.
        this.position[0] = x - this.frame.getBounds()[0];
    }

    public final void setY(int y) {
        this.position[1] = y - this.frame.getBounds()[1];
    }

    public final void setRight(int right) {
        // The sprite moves by the difference, so its width is kept.
        this.position[0] += right - this.getRight();
    }

    public final void setBottom(int bottom) {
        this.position[1] += bottom - this.getBottom();
    }

    public final int getRight() {
        int[] bounds = this.bounds();
        return bounds[0] + bounds[2];
    }

    public final int getBottom() {
        int[] bounds = this.bounds();
        return bounds[1] + bounds[3];
    }

    public final void show() {
        this.visible = true;
    }

    public final void hide() {
        this.visible = false;
    }

    /**
     * A killed sprite is no longer painted, and its group drops it on the next update.
     */
    public void kill() {
        this.killed = true;
    }

    public final void markDirty() {
        GameCanvas.canvas.repaint();
    }

    /**
     * Advances the frame; a timed item fires its event once its ticks run out, and leaves.
     */
    public boolean update() {
        // The timer counts down only from above 0 and fires once. The item is killed before its
        // listener is called, and a listener must be set.
        if (this.timer > 0 && --this.timer == 0) {
            this.kill();
            this.listener.onItemEvent(this);
        }
        // The frame advances by the canvas tick, so a second update in the same tick doesn't
        // advance it again.
        return this.frame.advance(GameCanvas.canvas.ticks);
    }

    public void paint(Graphics graphics) {
        if (this.visible && !this.killed) {
            this.frame.draw(graphics, this.position[0], this.position[1]);
        }
    }

    public final void focus() {
        this.listener.onItemFocus(this);
    }

    public final void blur() {
    }

    public final boolean consumesKey(int keyCode) {
        // Always leaves the key to the caller after telling the listener.
        this.listener.onItemKey(this, keyCode);
        return false;
    }

    public final void handleEvent(int keyCode) {
        // Only fire reaches the listener.
        if (GameCanvas.canvas.getGameAction(keyCode) == Canvas.FIRE) {
            this.listener.onItemEvent(this);
        }
    }

    public final boolean isActive() {
        return this.listener.isItemEnabled(this);
    }
}
