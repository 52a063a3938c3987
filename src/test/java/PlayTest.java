/*
 * Drives the real game through its canvas, one step at a time, and checks what a player sees.
 * Helpers fire a shot and step until every ball stops, aim a shot where it can miss, and read
 * single pixels from an image the canvas paints. Each test starts from freshGame, and the
 * high-score test first deletes its record store so that earlier runs don't change the outcome.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

/**
 * The game's jobs as a player meets them: the table, shots, lives, game over, the best score and
 * the quit dialog.
 */
public class PlayTest extends GameTest {

    /**
     * A shot counts as still running while any ball is in play.
     */
    static boolean rolling(Arena arena) {
        for (int i = 0; i < arena.balls.length; ++i) {
            if (arena.balls[i].inPlay) {
                return true;
            }
        }
        return false;
    }

    /**
     * FIRE is held for one tick, then the loop steps the canvas until everything stops. The cap of
     * 1000 ticks turns a shot that never ends into a failed assertion instead of a hung test.
     */
    static void shoot(Arena arena) {
        press(FIRE);
        for (int i = 0; i < 1000 && rolling(arena); ++i) {
            game.step();
        }
        assertFalse(rolling(arena));
    }

    /**
     * Aims sideways along the cue ball's row, where no ball lies, and shoots.
     */
    static void miss(Arena arena) {
        arena.aimX = Ball.round(arena.balls[0].locX) + 20;
        arena.aimY = Ball.round(arena.balls[0].locY);
        shoot(arena);
    }

    /**
     * getRGB returns ARGB, so the mask drops the alpha byte before the value is compared with
     * plain RGB colours.
     */
    static int pixel(Image image, float x, float y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, Ball.round(x), Ball.round(y), 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startShowsTheTableWithItsBallsScaledToTheScreen() {
        Arena arena = freshGame();
        assertTrue(game.getRoot().children.contains(arena));
        Image screen = Image.createImage(GameCanvas.width, GameCanvas.height);
        game.paint(screen.getGraphics());
        for (int i = 0; i < arena.balls.length; ++i) {
            Ball ball = arena.balls[i];
            assertTrue(ball.locX >= ball.minX && ball.locX <= ball.maxX && ball.locY >= ball.minY && ball.locY <= ball.maxY);
            // The sample sits 2 pixels right of each ball's centre, inside the ball: white for the
            // cue ball, red for the rack.
            assertEquals(i == 0 ? 0xFFFFFF : 0xCC0000, pixel(screen, ball.locX + 2, ball.locY));
        }
        assertEquals(0x006633, pixel(screen, GameCanvas.width / 4, GameCanvas.height / 2));
    }

    @Test
    public void fireShootsTheCueBallIntoTheRackAndTheShotEndsWhenAllStop() {
        Arena arena = freshGame();
        float apexY = arena.balls[1].locY;
        // Ticks without a key leave the rack where initLevel put it.
        tick(5);
        assertEquals(apexY, arena.balls[1].locY, 0);
        shoot(arena);
        assertTrue(arena.balls[1].locY < apexY);
        assertTrue(arena.getScore() >= 1);
        assertEquals(1, arena.children.size()); // no life lost
        press(FIRE); // nothing moves, so fire shoots again
        assertTrue(arena.balls[0].inPlay);
    }

    @Test
    public void ballsExchangeSpeedOnImpactBounceOffCushionsAndStop() {
        Arena arena = freshGame();
        Frame image = arena.balls[0].image;
        Ball a = new Ball(arena, 20, 30, image, (byte) 8);
        Ball b = new Ball(arena, 30, 30, image, (byte) 9);
        a.scale(1);
        b.scale(1);
        a.setVelocity(new float[]{4, 0});
        // At scale 1 the centres are 10 apart and touch at 5. A speed of 4 doesn't close that gap
        // within one tick, so the result is -1; a speed of 6 reaches contact after 5.
        assertEquals(-1, a.timeToCollision(b, 1), 0); // 5 apart, moving 4
        a.setVelocity(new float[]{6, 0});
        assertEquals(5, a.timeToCollision(b, 1), 0.001);
        assertEquals(-1, b.timeToCollision(a, 1), 0); // b does not move
        a.collideWith(5, b);
        assertFalse(a.inPlay); // head on, equal masses: a stops, b takes its speed, damped
        // a stops where it touches b: 20 + 5 = 25.
        assertEquals(25, a.locX, 0.001);
        assertEquals(6 * 0.8f, b.speed, 0.001);
        assertEquals(1, b.dirX, 0.001);
        assertEquals(12 + 2.5f, a.minX, 0);
        assertEquals(GameCanvas.width - 12 - 2.5f, a.maxX, 0.001);
        b.damp(0.01f);
        assertFalse(b.inPlay);
        Ball cue = arena.balls[0];
        // One tick damps 5 to 4.75, which still carries the cue ball past maxX. roll then clamps
        // it to maxX and flips dirX.
        cue.locX = cue.maxX - 1;
        cue.setVelocity(new float[]{5, 0});
        game.step();
        assertEquals(cue.maxX, cue.locX, 0);
        assertEquals(-1, cue.dirX, 0);
        assertEquals("BALL: loc_x=25.0, loc_y=30.0, id=8, in_play=false", a.toString());
    }

    @Test
    public void aShotThatHitsNoBallCostsALifeAndTheFourthEndsTheGame() {
        Arena arena = freshGame();
        Sprite note = GameScreen.addOption(arena, "note", (short) -5, 24); // leaves after its ticks
        // The note's timer counts down once per tick, so after 24 ticks its update kills it.
        tick(24);
        assertTrue(note.killed);
        for (int life = 2; life >= 0; --life) {
            miss(arena);
            Sprite message = lastChild(arena);
            assertEquals(-3, message.data[2]);
            Image screen = Image.createImage(GameCanvas.width, GameCanvas.height);
            game.paint(screen.getGraphics());
            for (int dot = 0; dot < 3; ++dot) { // the status bar's dots
                // Dot i is drawn from x 2 + 10i and is 8 wide, so its centre is at 6 + 10i, y 5.
                // Dots for lives left are white; the others are the bar's black.
                assertEquals(dot < life ? 0xFFFFFF : 0, pixel(screen, 6 + 10 * dot, 5));
            }
            assertEquals(0, GameCanvas.pauseState); // play goes on
            // The miss message lasts 24 ticks: it is still up after 23 and gone after the 24th.
            tick(23);
            assertFalse(message.killed);
            tick(1);
            assertTrue(message.killed);
        }
        miss(arena);
        assertEquals(1, GameCanvas.pauseState);
        assertEquals(-4, lastChild(arena).data[2]);
        tick(48); // no score, so no best: a fresh game at once
        assertNotSame(arena, GameMidlet.listener);
        assertEquals(0, GameCanvas.pauseState);
    }

    @Test
    public void aGameOverWithABetterScoreShowsTheNewHighScoreAndKeepsIt() throws RecordStoreException {
        try {
            // Without a saved best, the first game's score beats the default of 0.
            RecordStore.deleteRecordStore("best0");
        } catch (RecordStoreException e) {
        }
        for (int game = 0; game < 2; ++game) {
            Arena arena = freshGame();
            shoot(arena);
            for (int life = 0; life < 4; ++life) {
                miss(arena);
                // The waits let each miss message leave, and after the fourth miss they cover the
                // game-over message.
                tick(life < 3 ? 24 : 48);
            }
            if (game == 0) {
                assertEquals(-1, lastChild(arena).data[2]);
                tick(48);
            }
            assertNotSame(arena, GameMidlet.listener); // the same score again is no new best
        }
        // saveData rewrites record 1 once the store has one, so repeated saves keep a single
        // record.
        assertEquals(1, RecordStore.openRecordStore("best0", false).getNumRecords());
    }

    @Test
    public void backAsksToQuitWhileTheGameStandsStill() {
        Arena arena = freshGame();
        press(FIRE);
        float cueY = arena.balls[0].locY;
        // LEFT_SOFT maps to action 15, which goes to onBack while no dialog shows.
        press(LEFT_SOFT);
        SpriteGroup dialog = (SpriteGroup) lastChild(game.getRoot());
        Sprite yes = (Sprite) dialog.children.elementAt(1);
        Sprite no = (Sprite) dialog.children.elementAt(2);
        assertEquals(GameCanvas.width, yes.getRight());
        assertEquals(GameCanvas.height, yes.getBottom());
        assertEquals(0, no.bounds()[0]);
        // While the dialog shows, only the dialog updates and pauseState stops onUpdate, so the
        // cue ball stays put.
        tick(10);
        assertEquals(cueY, arena.balls[0].locY, 0);
        press('1');
        assertFalse(dialog.killed);
        // With the dialog up, keyPressed sends LEFT_SOFT to onKey instead of onBack, where it
        // answers no.
        press(LEFT_SOFT); // no: play goes on where it was
        assertTrue(dialog.killed);
        assertSame(arena, GameMidlet.listener);
        tick(1);
        assertTrue(arena.balls[0].locY < cueY);

        press(LEFT_SOFT);
        press('#'); // yes: a fresh game
        assertNotSame(arena, GameMidlet.listener);
        assertEquals(0, GameCanvas.pauseState);
        assertFalse(game.getRoot().children.contains(dialog));
    }

    @Test
    public void keyHintsPutTheKeysBeforeTheAnswers() {
        Arena arena = freshGame();
        int[] widths = new int[2];
        for (int hints = 0; hints < 2; ++hints) {
            GameMidlet.keyHints = hints == 1;
            press(LEFT_SOFT);
            // The width of the yes item grows when keyHints puts "# " before its text.
            widths[hints] = ((Sprite) ((SpriteGroup) lastChild(game.getRoot())).children.elementAt(1)).bounds()[2];
            press('*');
        }
        GameMidlet.keyHints = false;
        assertSame(arena, GameMidlet.listener);
        assertTrue(widths[1] > widths[0]);
        press(LEFT_SOFT);
        // RIGHT_SOFT maps to action 17; the test expects it to answer yes and start a fresh game.
        press(RIGHT_SOFT);
        assertNotSame(arena, GameMidlet.listener);
    }

    @Test
    public void stringsComeFromTheTableWithTheCodesFallbacks() {
        assertEquals("Are you sure you want to quit?", game.getProperty("M_INGAME_QUIT"));
        assertEquals("New high score!", game.getString("M_NEW_HIGH_SCORE", "x"));
        // A key missing from strings.txt makes getProperty return null, so getString falls back to
        // the value it was given.
        assertEquals("fallback", game.getString("M_NONE", "fallback"));
    }
}
