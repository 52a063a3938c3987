import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The program's canvas: it loads the art and the strings table, shows the pool table and keeps
 * the best score in a record store.
 */
public final class GameMidlet extends GameCanvas {
    // the current screen
    public static GameScreen listener;
    // -1 leaves the device volume as it is
    public static int volume = -1;
    // puts "# " and "* " before the quit dialog's answers
    public static boolean keyHints;
    // arrows: 0 up, 1 left, 2 down, 3 right
    public Frame[] images = new Frame[4];
    private Frame background;
    private byte[] data;

    public GameMidlet() {
        // The arrows sheet is cut into four 12x12 cells, each wrapped in its own Frame in the
        // order listed above.
        Frame arrows = new Frame(createImage("arrows"), 0, 0, 12, 12, 4);
        for (int i = 0; i < 4; ++i) {
            this.images[i] = new Frame(arrows.frameAt(i));
        }
        // A black image the size of the canvas.
        this.background = new Frame(createImage(width, height, 0));
        // The first screen exists before the loop starts, so step always has a listener.
        this.reset();
    }

    public static final Resources createResources() throws IOException {
        return new Resources(GameMidlet.class.getResourceAsStream("/strings.txt"));
    }

    public static final void showPanel(Panel panel) {
        canvas.getRoot().add(panel);
    }

    /**
     * Adds a text item centred in the group. A listener of null means the current screen; flags
     * are the ticks the item shows before it fires onItemEvent and leaves, 0 to stay.
     */
    public static final Sprite addItem(SpriteGroup group, String text, short id, int flags, Updatable listener) {
        // The text is padded 3 pixels at the sides and 2 at top and bottom: text 40 wide in a
        // 14-high font gives a 46x18 item.
        Font font = Font.getDefaultFont();
        Image image = createImage(font.stringWidth(text) + 6, font.getHeight() + 4, 0x333333);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0xFFFFFF);
        graphics.drawString(text, 3, 2, Graphics.TOP | Graphics.LEFT);
        Sprite item = new Sprite(new Frame(image));
        item.data[2] = id;
        item.timer = flags;
        // The default is the screen current at this call; a later reset does not move the item to
        // the new screen.
        item.listener = listener == null ? GameMidlet.listener : listener;
        int[] bounds = group.bounds();
        // The position is the item's centre, so the item sits in the middle of the group.
        item.position[0] = bounds[0] + bounds[2] / 2;
        item.position[1] = bounds[1] + bounds[3] / 2;
        group.add(item);
        return item;
    }

    public static final void saveData(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Only record 1 is used: the first save adds it and later ones overwrite it. A store
            // failure is printed and the data dropped.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the data saved under the name, or null when none is.
     */
    public static final DataInputStream openNamedStream(String name) {
        try {
            // A store that doesn't exist throws a RecordStoreException here, and the method
            // returns null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public final Frame getBackground() {
        return this.background;
    }

    public final void setActive(boolean active) {
        // listener must be set before this is called.
        pauseState = active ? 0 : 1;
        listener.setPaused(!active);
    }

    public final void pause() {
        this.setActive(false);
    }

    /**
     * Replaces the current screen with a fresh game.
     */
    public final void reset() {
        if (listener != null) {
            // The old screen is only marked killed, and the root drops it on its next update. The
            // new screen is added above it.
            listener.kill();
        }
        listener = new Arena(this);
        this.getRoot().add(listener);
        listener.onEnter();
        this.setActive(true);
    }

    public final void loadData(byte[] data) {
        this.data = data;
    }

    public final DataInputStream openStream() {
        // loadData must have been called first.
        return new DataInputStream(new ByteArrayInputStream(this.data));
    }

    public final String getProperty(String key) {
        return GameScreen.getResources().get(key);
    }

    public final String getString(String key, String fallback) {
        String value = this.getProperty(key);
        return value == null ? fallback : value;
    }

    /**
     * True when the current screen's score beats the best saved in the given table, which then
     * keeps it.
     */
    public final boolean isHighScore(int table) {
        int score = listener.getScore();
        try {
            // Each table has its own store, "best0", "best1" and so on. With nothing saved the
            // best is 0, so a score of 0 never counts, and neither does a tie.
            DataInputStream saved = openNamedStream("best" + table);
            int best = saved == null ? 0 : saved.readInt();
            if (score <= best) {
                return false;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DataOutputStream(out).writeInt(score);
            saveData("best" + table, out.toByteArray());
            return true;
        } catch (IOException e) {
            // A failed read or write reports no high score.
            return false;
        }
    }
}
