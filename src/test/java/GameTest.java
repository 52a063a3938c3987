import java.util.Vector;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator's headless device, then stops its loop, so that the
 * tests tick the program's own canvas themselves and never race the loop.
 */
public abstract class GameTest {
    /**
     * These are device key codes as keyPressed receives them; the soft keys match the codes that
     * GameCanvas.getGameAction maps.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameMidlet game;

    @BeforeClass
    public static void startMidlet() throws InterruptedException {
        // game is static, so the device starts only once for all test classes in the JVM.
        if (game == null) {
            Headless.main(new String[]{"--usesystemclassloader", "GameStart"});
            game = (GameMidlet) GameCanvas.canvas;
            // The loop is stopped before any test calls step, so only the test thread ticks.
            game.stop();
        }
    }

    /**
     * Clears the canvas, a dialog that a failed test left open too, and starts a fresh game.
     */
    static Arena freshGame() {
        // The children are only marked killed and drop out on the next step. reset's
        // setActive(true) also clears the pause a dialog left.
        for (int i = 0; i < game.getRoot().children.size(); ++i) {
            ((Sprite) game.getRoot().children.elementAt(i)).kill();
        }
        game.reset();
        return (Arena) GameMidlet.listener;
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; ++i) {
            game.step();
        }
    }

    /**
     * Holds the key down for one tick.
     */
    static void press(int keyCode) {
        // The key is held for exactly one step.
        game.keyPressed(keyCode);
        game.step();
        game.keyReleased(keyCode);
    }

    static Sprite lastChild(SpriteGroup group) {
        // The group must have at least one child.
        return (Sprite) group.children.lastElement();
    }

    /**
     * Takes down the events that sprites hand on to their listener.
     */
    static final class Recorder implements Updatable {
        Vector events = new Vector();
        Sprite disabled;
        Sprite focused;
        Sprite fired;
        /**
         * Returned from the attribute onEvent, where false ends the attribute's step.
         */
        boolean answer = true;

        public boolean onEvent(Sprite sprite, int type, int event) {
            this.events.addElement(new Integer(event));
            return this.answer;
        }

        public void onEvent(Sprite sprite, int event) {
            this.events.addElement(new Integer(event));
        }

        public void onKey(int keyCode) {
        }

        public boolean isItemEnabled(Sprite item) {
            return item != this.disabled;
        }

        public void onItemFocus(Sprite item) {
            this.focused = item;
        }

        public void onItemKey(Sprite item, int keyCode) {
        }

        public void onItemEvent(Sprite item) {
            this.fired = item;
        }
    }
}
