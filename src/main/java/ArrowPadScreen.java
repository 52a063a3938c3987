/*
 * Shows an image larger than the screen as a cursor sprite, with four edge arrows that appear only
 * on sides where the image spills past the screen. The constructor builds the cursor from the
 * buffer's label image and places the arrows, and update, called each tick, shows or hides each
 * arrow and slides the image 3 pixels back while the matching direction key is held. Each axis is
 * handled on its own, so a diagonal overflow shows two arrows at once.
 */
import javax.microedition.lcdui.Canvas;

public final class ArrowPadScreen extends SpriteGroup {

    private Sprite cursor;
    private Sprite leftArrow;
    private Sprite rightArrow;
    private Sprite upArrow;
    private Sprite downArrow;
    private SpriteGroup arrows;
    private boolean pressedLeft = false;
    private boolean pressedUp = false;

    public ArrowPadScreen(OffscreenBuffer buffer) {
        this.cursor = new Sprite(new Frame(GameCanvas.createImage(buffer.label)));
        this.cursor.position[0] = GameCanvas.width / 2;
        // A cursor shorter than the screen sits a third of the way down the spare height, e.g.
        // screen 320 and cursor 200 give y = 40; a taller one is pinned at 0 so it overflows only
        // at the bottom.
        if (this.cursor.bounds()[3] < GameCanvas.height) {
            this.cursor.setY((GameCanvas.height - this.cursor.bounds()[3]) / 3);
        } else {
            this.cursor.setY(0);
        }
        this.add(this.cursor);
        this.arrows = new SpriteGroup();
        // Midlet images 0 to 3 hold the up, left, down and right arrows in that order.
        this.leftArrow = new Sprite(((GameMidlet) GameCanvas.canvas).images[1]); // left
        this.arrows.add(this.leftArrow);
        this.rightArrow = new Sprite(((GameMidlet) GameCanvas.canvas).images[3]); // right
        this.arrows.add(this.rightArrow);
        this.upArrow = new Sprite(((GameMidlet) GameCanvas.canvas).images[0]); // up
        this.arrows.add(this.upArrow);
        this.downArrow = new Sprite(((GameMidlet) GameCanvas.canvas).images[2]);
        this.arrows.add(this.downArrow);

        this.leftArrow.position[1] = GameCanvas.height / 2;
        this.leftArrow.setX(6);
        this.rightArrow.position[1] = GameCanvas.height / 2;
        this.rightArrow.setRight(GameCanvas.width - 6);
        this.upArrow.position[0] = GameCanvas.width / 2;
        this.upArrow.setY(6);
        this.downArrow.position[0] = GameCanvas.width / 2;
        this.downArrow.setBottom(GameCanvas.height - 6);

        // Only the arrow group gets the listener; the cursor is added to this screen outside that
        // group.
        this.arrows.setListener(GameMidlet.listener);

        this.add(this.arrows);
    }

    public final boolean update() {
        if (this.cursor.bounds()[0] < 0) { // cursor off left side?
            this.leftArrow.show();

            // Unlike the right and bottom cases this step is not clamped: a left edge at -2 moves
            // to +1, and the next update hides the arrow.
            if (GameCanvas.canvas.isPressed(Canvas.LEFT)) {
                this.cursor.position[0] += 3;
            }
        } else {
            this.leftArrow.hide();
        }

        if (this.cursor.getRight() > GameCanvas.width) { // cursor off right side?
            this.rightArrow.show();

            if (GameCanvas.canvas.isPressed(Canvas.RIGHT)) {
                // A step that would pass the edge clamps the cursor to it.
                if (this.cursor.getRight() - 3 > GameCanvas.width) {
                    this.cursor.position[0] -= 3;
                } else {
                    this.cursor.setRight(GameCanvas.width);
                }
            }
        } else {
            this.rightArrow.hide();
        }

        if (this.cursor.bounds()[1] < 0) { // cursor off top side?
            this.upArrow.show();

            if (GameCanvas.canvas.isPressed(Canvas.UP)) {
                this.cursor.position[1] += 3;
            }
        } else {
            this.upArrow.hide();
        }

        if (this.cursor.getBottom() > GameCanvas.height) { // cursor off bottom side?
            this.downArrow.show();

            if (GameCanvas.canvas.isPressed(Canvas.DOWN)) {
                if (this.cursor.getBottom() - 3 > GameCanvas.height) {
                    this.cursor.position[1] -= 3;
                } else {
                    this.cursor.setBottom(GameCanvas.height);
                }
            }
        } else {
            this.downArrow.hide();
        }

        return true;
    }
} // END ArrowPadScreen CLASS
