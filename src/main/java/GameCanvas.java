import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine's canvas. Its loop counts ticks, updates the root group and the current screen, and
 * repaints; keys go to the current screen, Back (the left soft key) to its onBack.
 */
public abstract class GameCanvas extends Canvas implements Painter, Runnable {
    public static GameCanvas canvas;
    public static int width;
    public static int height;
    // 0 while the game runs; the current screen and the frames stand still otherwise
    public static int pauseState;
    // Slider's default edges in fixed point: the canvas bounds
    public static int lowerBound;
    /**
     * upperBound is the larger side in fixed point, e.g. 320 becomes 81920; lowerBound stays 0.
     */
    public static int upperBound;
    // Only used when GameMidlet.volume is set (>= 0); this game makes no sound, so none is made.
    public static Volume volumeControl;
    private static Random random = new Random();

    int ticks;
    private SpriteGroup root;
    private SpriteGroup dialog;
    private long keysHeld;
    private Thread thread;

    public GameCanvas() {
        // Full-screen mode comes first so that the sizes read below are those of the whole screen.
        this.setFullScreenMode(true);
        canvas = this;
        width = this.getWidth();
        height = this.getHeight();
        upperBound = toFixed(Math.max(width, height));
        this.root = new SpriteGroup(0, 0, width, height);
    }

    public static final Image createImage(String label) {
        try {
            return Image.createImage("/" + label + ".png");
        } catch (IOException e) {
            throw new RuntimeException("no image " + label);
        }
    }

    public static final Image createImage(int width, int height, int color) {
        Image image = Image.createImage(width, height);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        return image;
    }

    public static final int[] makeRect(int x, int y, int width, int height) {
        return new int[]{x, y, width, height};
    }

    /**
     * Returns a to the power b, e.g. 10 to the power 3 is 1000.
     */
    public static final int power(int a, int b) {
        // A b of 0 or less gives 1, and a result beyond int range wraps without error.
        int result = 1;
        for (int i = 0; i < b; ++i) {
            result *= a;
        }
        return result;
    }

    public static final int randomBelow(int n) {
        // n must be positive.
        return random.nextInt(n);
    }

    public static final int toFixed(int value) {
        // Fixed point has 8 fraction bits: 5 becomes 1280.
        return value << 8;
    }

    public static final int fromFixed(int value) {
        // The arithmetic shift floors, so -1 in fixed point gives -1, not 0.
        return value >> 8;
    }

    public static final int[] createPalette(int r, int g, int b) {
        // Each component must be 0..255 because none is masked: 1, 2 and 3 give 0x010203.
        return new int[]{(r << 16) | (g << 8) | b};
    }

    /**
     * Maps the left and right soft keys to 15 and 17, and '#' and '*' to their own codes.
     */
    public int getGameAction(int keyCode) {
        // Game actions are bit indexes into the long keysHeld, so each must stay within 0..63.
        switch (keyCode) {
            case -6:
                return 15;
            case -7:
                return 17;
            case KEY_POUND:
            case KEY_STAR:
                return keyCode;
            default:
                return super.getGameAction(keyCode);
        }
    }

    public final boolean isPressed(int gameAction) {
        return (this.keysHeld & (1L << gameAction)) != 0;
    }

    public final SpriteGroup getRoot() {
        return this.root;
    }

    /**
     * Shows the group on top of the root; the game stays inactive until setActive(true).
     */
    public final void showDialog(SpriteGroup group) {
        this.dialog = group;
        this.root.add(group);
        // This is set directly rather than through setActive, so the screen's setPaused is not
        // called.
        pauseState = 1;
    }

    private boolean dialogShowing() {
        // A killed dialog counts as closed even though the field is not cleared.
        return this.dialog != null && !this.dialog.killed;
    }

    protected final synchronized void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        this.keysHeld |= 1L << action;
        // The left soft key is recorded as held like any other key. It goes to onBack only while
        // no dialog shows, and to onKey otherwise.
        if (action == 15 && !this.dialogShowing()) {
            GameMidlet.listener.onBack();
        } else {
            GameMidlet.listener.onKey(keyCode);
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        this.keysHeld &= ~(1L << this.getGameAction(keyCode));
    }

    /**
     * This is synchronized with step, so a paint never sees a half-done tick.
     */
    protected final synchronized void paint(Graphics graphics) {
        this.getBackground().draw(graphics, width / 2, height / 2);
        this.root.paint(graphics);
    }

    /**
     * One tick: a showing dialog alone is updated, else the root, and the current screen while
     * the game runs.
     */
    final void step() {
        synchronized (this) {
            ++this.ticks;
            (this.dialogShowing() ? this.dialog : this.root).update();
            if (pauseState == 0) {
                GameMidlet.listener.onUpdate();
            }
        }
        // repaint is outside the lock because it only asks for a paint, which then takes the lock
        // itself.
        this.repaint();
    }

    public final void run() {
        // The loop ends once stop clears the thread field. Each tick sleeps 50 ms, so there are at
        // most 20 ticks a second.
        while (this.thread == Thread.currentThread()) {
            this.step();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void start() {
        // This does nothing while a loop runs; after stop a new thread starts.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Ends the loop and waits for its last tick.
     */
    public final void stop() throws InterruptedException {
        // Must not be called from the loop thread, which would then wait on itself forever.
        Thread loop = this.thread;
        this.thread = null;
        if (loop != null) {
            loop.join();
        }
    }
}
