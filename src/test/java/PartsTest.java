import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The engine parts that game screens use, each joined to the program's running canvas.
 */
public class PartsTest extends GameTest {

    static Frame sheet(int cells, int color) {
        // A sheet of cells 16 wide and 64 high, stacked downwards.
        return new Frame(GameCanvas.createImage(16, 64 * cells, color), 0, 0, 16, 64, cells, 16, 127);
    }

    static int[] rect(Frame frame, int index) {
        return ((ImageFrame) frame.frameAt(index)).rect;
    }

    static int pixel(Frame frame, int x, int y) {
        int[] rgb = new int[1];
        ((ImageFrame) frame.frameAt(0)).image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and the mask drops the alpha.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void framesAreCutFromASheetAndPlayInLoopPingPongAndSequence() {
        Image image = GameCanvas.createImage(64, 64, 0);
        Frame across = new Frame(image, 0, 0, 16, 16, 5, 15, 3);
        // Here the cells run across, three to a row: cell 2 is at (32, 0) and cell 4 at (16, 16).
        assertArrayEquals(new int[]{32, 0, 16, 16}, rect(across, 2));
        assertArrayEquals(new int[]{16, 16, 16, 16}, rect(across, 4));
        Frame down = new Frame(image, 0, 0, 16, 16, 3, 16, 2);
        // These cells run downwards, two to a column: cell 1 is at (0, 16) and cell 2 at (16, 0).
        assertArrayEquals(new int[]{0, 16, 16, 16}, rect(down, 1));
        assertArrayEquals(new int[]{16, 0, 16, 16}, rect(down, 2));

        Frame loop = new Frame(image, 0, 0, 16, 16, 3);
        loop.setLoopCount(1);
        loop.setFrameDelay(2);
        // Three frames held two ticks each make one pass. Frame 1 shows by tick 3, and at tick 6
        // the pass is over, with advance and draw both returning false.
        assertTrue(loop.advance(1));
        assertEquals(0, loop.getFrame());
        loop.advance(2);
        loop.advance(2); // a tick is counted once
        loop.advance(3);
        assertEquals(1, loop.getFrame());
        loop.advance(4);
        loop.advance(5);
        assertFalse(loop.advance(6));
        assertFalse(loop.draw(image.getGraphics(), 0, 0));

        Frame pingPong = new Frame(image, 0, 0, 16, 16, 4);
        // Ping-pong over four frames bounces without repeating the end frames, 1 2 3 2 1 0 1,
        // while the sequence repeats 2 0. Each pair in the string is ping-pong then sequence.
        pingPong.setMode(1);
        Frame sequence = new Frame(image, 0, 0, 16, 16, 3);
        sequence.setSequence(new int[]{2, 0});
        StringBuffer played = new StringBuffer();
        for (int tick = 1; tick <= 7; ++tick) {
            pingPong.advance(tick);
            sequence.advance(tick);
            played.append(pingPong.getFrame()).append(sequence.getFrame()).append(' ');
        }
        assertEquals("12 20 32 20 12 00 12 ", played.toString());
        pingPong.setLoopCount(1);
        sequence.setLoopCount(1);
        Frame copy = sequence.copy(); // plays the same sequence
        for (int tick = 8; tick < 20; ++tick) {
            pingPong.advance(tick);
            sequence.advance(tick);
            copy.advance(tick);
        }
        assertFalse(pingPong.advance(20)); // finished ones stay finished
        assertFalse(sequence.advance(20));
        assertFalse(copy.advance(20));
        // A finished copy reports 65535 as its frame.
        assertEquals(65535, copy.getFrame());

        Frame union = new Frame(new ImageFrame(GameCanvas.createImage(20, 20, 0)));
        union.addFrame(new ImageFrame(GameCanvas.createImage(10, 30, 0)));
        // The union of [-10, -10, 20, 20] and [-5, -15, 10, 30].
        assertArrayEquals(new int[]{-10, -15, 20, 30}, union.getBounds());
    }

    @Test
    public void aSpriteAdvancesItsFrameOncePerTickAndNotWhilePaused() {
        freshGame();
        Sprite sprite = new Sprite(new Frame(GameCanvas.createImage(48, 16, 0), 0, 0, 16, 16, 3));
        game.getRoot().add(sprite);
        game.step();
        // The step has already advanced the frame this tick, so this extra update leaves it at 1.
        sprite.update();
        assertEquals(1, sprite.frame.getFrame());
        game.pause();
        // The root still updates while paused, but the frames stand still.
        tick(2);
        assertEquals(1, sprite.frame.getFrame());
        game.setActive(true);
        game.step();
        assertEquals(2, sprite.frame.getFrame());
        sprite.kill();
        game.step();
        // A killed sprite is dropped on the next step.
        assertFalse(game.getRoot().children.contains(sprite));
    }

    static Slider slider(Recorder recorder, int mode, int stepLimit) {
        Sprite sprite = new Sprite(Frame.empty);
        sprite.listener = recorder;
        sprite.position[0] = 10;
        Slider slider = new Slider(sprite, 15);
        slider.setAttr(1, 0);
        slider.setAttr(0, 20);
        slider.setAttr(3, 4);
        slider.setAttr(4, mode);
        slider.setAttr(10220222, stepLimit);
        for (int i = 0; i < 3; ++i) {
            slider.advance();
        }
        return slider;
    }

    @Test
    public void aSliderBouncesBetweenItsEdgesThenStopsJumpsOrCarriesOn() {
        Recorder recorder = new Recorder();
        Slider bouncing = slider(recorder, 10, 127);
        // Three advances from x 10 reach the edge at 20.
        assertEquals(20, bouncing.target.position[0]);
        for (int i = 0; i < 5; ++i) {
            bouncing.advance();
        }
        // Five more bring it back to 0, raising events 0 and 1.
        assertEquals(0, bouncing.target.position[0]);
        assertEquals("[0, 1]", recorder.events.toString());
        bouncing.setAttr(905071, 128);
        bouncing.setAttr(905072, GameCanvas.toFixed(5));
        bouncing.advance();
        assertEquals(4, bouncing.target.position[0]); // 4.5 in fixed point
        bouncing.advance();
        assertEquals(5, bouncing.getAttr(3));

        Recorder stops = new Recorder();
        Slider stopping = slider(stops, 9, 0);
        stopping.advance();
        assertEquals(20, stopping.target.position[0]);
        assertEquals(0, stopping.getAttr(10220220));
        Recorder jumps = new Recorder();
        assertEquals(0, slider(jumps, 7, 0).target.position[0]);
        Recorder carries = new Recorder();
        Slider carrying = slider(carries, 10, 0);
        carrying.advance();
        assertEquals(26, carrying.target.position[0]);
        // Each mode raises one event, numbered as the mode: 9, 7 and 10.
        assertEquals("[9][7][10]", stops.events.toString() + jumps.events + carries.events);
    }

    static int payline(ReelView reel, int column) {
        for (int row = 0; row < 5; ++row) {
            Sprite cell = (Sprite) reel.children.elementAt(column * 5 + row);
            // The cell at y 24 is on the payline; -1 means no cell sits there.
            if (cell.position[1] == 24) {
                return cell.data[2];
            }
        }
        return -1;
    }

    /**
     * Spins to the stop code and returns the most a cell moved in one tick.
     */
    static int spin(ReelView reel, Recorder recorder, int stopCode) {
        recorder.events.removeAllElements();
        reel.spin(stopCode);
        Sprite cell = (Sprite) reel.children.elementAt(0);
        int fastest = 0;
        for (int ticks = 0; !recorder.events.contains(new Integer(2)) && ticks < 1000; ++ticks) {
            int before = cell.position[1];
            game.step();
            int moved = Math.abs(cell.position[1] - before);
            fastest = moved < 64 ? Math.max(fastest, moved) : fastest; // not a wrap to the other end
        }
        return fastest;
    }

    @Test
    public void reelsSpinUntilTheStopCodeSitsOnThePayline() {
        freshGame();
        Recorder recorder = new Recorder();
        ReelView reel = new ReelView(3, 48, sheet(5, 0), 4);
        reel.setListener(recorder);
        game.getRoot().add(reel);
        spin(reel, recorder, 241);
        // Each digit of the stop code, highest first, picks a column's payline cell: 241 gives 2,
        // 4 and 1.
        assertEquals(2, payline(reel, 0));
        assertEquals(4, payline(reel, 1));
        assertEquals(1, payline(reel, 2));
        assertTrue(recorder.events.contains(new Integer(1)));
        // Each column raises 1 as it stops, and the last event is 2.
        assertEquals(recorder.events.indexOf(new Integer(2)), recorder.events.size() - 1);

        reel.stopAt(302);
        // stopAt sets the cells at once, without spinning: 302 gives 3, 0 and 2.
        assertEquals(3, payline(reel, 0));
        assertEquals(0, payline(reel, 1));
        assertEquals(2, payline(reel, 2));
        Frame art = sheet(5, 0xFFFFFF);
        reel.setFrames(art);
        // New art keeps the cells where they were and shares the sheet's cells.
        assertEquals(2, payline(reel, 2));
        Sprite cell = (Sprite) reel.children.elementAt(3);
        assertSame(art.frameAt(cell.data[2]), cell.frame.frameAt(0));

        reel.setSpeedLimits(1, 12, 3);
        // With these limits the cells move more than 6 pixels in some tick.
        assertTrue(spin(reel, recorder, 124) > 6);
        assertEquals(4, payline(reel, 2));
        reel.kill();
    }

    @Test
    public void theArrowPadScrollsAPictureThatOverhangsTheScreen() {
        freshGame();
        OffscreenBuffer copy = new OffscreenBuffer(game, "picture", 0, sheet(1, 0));
        ArrowPadScreen pad = new ArrowPadScreen(copy);
        game.getRoot().add(pad);
        Sprite picture = (Sprite) pad.children.elementAt(0);
        SpriteGroup arrows = (SpriteGroup) pad.children.elementAt(1);
        // The picture is centred across and starts at the top edge.
        assertEquals(GameCanvas.width / 2, picture.position[0]);
        assertEquals(0, picture.bounds()[1]);
        game.step();
        String shown = "";
        for (int i = 0; i < 4; ++i) {
            shown += ((Sprite) arrows.children.elementAt(i)).visible ? 1 : 0;
        }
        // Only the up arrow hides, since the top of the picture already shows.
        assertEquals("1101", shown); // left, right, up, down
        game.keyPressed(LEFT);
        tick(2);
        game.keyReleased(LEFT);
        // Holding left moves the picture right, 3 pixels a tick.
        assertEquals(GameCanvas.width / 2 + 6, picture.position[0]);
        game.keyPressed(RIGHT);
        tick(100);
        game.keyReleased(RIGHT);
        // The picture stops once its right edge meets the screen's, and the right arrow hides.
        assertEquals(GameCanvas.width, picture.getRight());
        assertFalse(((Sprite) arrows.children.elementAt(1)).visible);
        game.keyPressed(DOWN);
        tick(100);
        game.keyReleased(DOWN);
        assertEquals(GameCanvas.height, picture.getBottom());
        pad.kill();
    }

    @Test
    public void theFocusMovesOverEnabledItemsAndFireReachesTheListener() {
        Recorder recorder = new Recorder();
        FocusNavigator navigator = new FocusNavigator();
        Sprite[] items = new Sprite[4];
        for (short i = 0; i < 4; ++i) {
            if (i == 3) {
                navigator.addColumn();
            }
            items[i] = GameMidlet.addItem(navigator, "item", i, 0, recorder);
            navigator.addItem(items[i]);
        }
        navigator.addColumn(); // an empty column is skipped
        assertSame(items[0], recorder.focused);
        // A disabled item is skipped, so right goes from item 0 to item 2.
        recorder.disabled = items[1];
        navigator.handleKey(RIGHT);
        assertSame(items[2], recorder.focused);
        navigator.handleKey(RIGHT);
        assertSame(items[0], recorder.focused); // wraps round the column
        navigator.handleKey(DOWN);
        assertSame(items[3], recorder.focused); // the next column
        navigator.dispatchEvent(FIRE);
        assertSame(items[3], recorder.fired);
        recorder.fired = null;
        navigator.dispatchEvent(UP);
        // Only fire reaches the listener.
        assertNull(recorder.fired);
        navigator.handleKey(DOWN);
        assertSame(items[0], recorder.focused);
        navigator.handleKey(UP);
        assertSame(items[3], recorder.focused);
    }

    @Test
    public void aShuffleBagHoldsCopiesInAShuffledOrderAndRewindsThem() {
        Frame[] frames = new Frame[4];
        for (int i = 0; i < 4; ++i) {
            frames[i] = sheet(3, i);
        }
        ShuffleBag bag = new ShuffleBag(frames);
        int seen = 0;
        for (int i = 0; i < 4; ++i) {
            seen |= 1 << bag.orderAt(i);
            Frame copy = bag.get(bag.indexOf(i));
            // Each copy is a new Frame that shares the original's cells.
            assertNotSame(frames[i], copy);
            assertSame(frames[i].frameAt(0), copy.frameAt(0));
        }
        // 15 means orders 0 to 3 each came up exactly once.
        assertEquals(15, seen);
        // next and previous wrap around the order.
        assertEquals(bag.orderAt(0), bag.next(bag.orderAt(3)));
        assertEquals(bag.orderAt(2), bag.next(bag.orderAt(1)));
        assertEquals(bag.orderAt(3), bag.previous(bag.orderAt(0)));
        bag.get(0).setFrame(1);
        bag.get(1).setFrame(1);
        // resetItem rewinds one item, and resetAll rewinds every one.
        bag.resetItem(bag.orderAt(0));
        assertEquals(0, bag.get(0).getFrame());
        assertEquals(1, bag.get(1).getFrame());
        bag.resetAll();
        assertEquals(0, bag.get(1).getFrame());
    }

    @Test
    public void anOffscreenBufferSnapsItsSourceOverTheBackgroundAndRefreshes() {
        Image source = GameCanvas.createImage(10, 10, 0xFF0000);
        OffscreenBuffer buffer = new OffscreenBuffer(game, "source", 0, new Frame(source));
        assertArrayEquals(new int[]{-5, -5, 10, 10}, buffer.snapshot.getBounds());
        assertEquals(0xFF0000, pixel(buffer.snapshot, 5, 5));
        Graphics graphics = source.getGraphics();
        graphics.setColor(0x0000FF);
        graphics.fillRect(0, 0, 10, 10);
        // The buffer keeps its snapshot until refresh, which also sets changed.
        assertFalse(buffer.changed);
        buffer.refresh();
        assertTrue(buffer.changed);
        assertEquals(0x0000FF, pixel(buffer.snapshot, 5, 5));
    }
}
