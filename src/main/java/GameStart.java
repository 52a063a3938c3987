import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it makes the game's canvas once, shows it and runs its loop.
 */
public final class GameStart extends MIDlet {
    private GameMidlet canvas;

    protected final void startApp() {
        // startApp runs again after a pause. The canvas is made only once so the game carries on,
        // and start does nothing while the loop runs.
        if (this.canvas == null) {
            this.canvas = new GameMidlet();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.start();
    }

    protected final void pauseApp() {
        // Only the screen is paused; the loop keeps ticking.
        this.canvas.pause();
    }

    protected final void destroyApp(boolean unconditional) {
        try {
            this.canvas.stop();
        } catch (InterruptedException e) {
        }
    }
}
