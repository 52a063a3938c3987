import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pool table, the program's game screen. The arrows move the aim and fire shoots the cue ball
 * at it while nothing moves; each ball the cue ball hits scores, and a shot that hits none costs
 * a life.
 */
public final class Arena extends GameScreen {
    private static final int TABLE = 0x006633;
    // how much of its speed a rolling ball keeps each tick
    private static final float ROLL = 0.95f;

    // the table's edges as Ball.scale reads them: it spans left..right - left, left..bottom - left
    float left;
    float right;
    float bottom;
    // the cue ball is first
    Ball[] balls;
    int aimX;
    int aimY;
    private int moving;
    private int score;
    private boolean hit;

    public Arena(GameMidlet engine) {
        super(engine);
    }

    /**
     * Racks the balls; GameScreen calls it before Arena's field initializers would run, so the
     * fields have none.
     */
    public final void initLevel() {
        // Positions are given in units of a hundredth of the width and handed to Ball.scale with
        // this factor. A 240x320 canvas gives a factor of 2.4, about 133.3 units down the screen
        // and balls 12 pixels across.
        float factor = this.width / 100f;
        float units = this.height / factor;
        int size = Ball.round(5 * factor);
        this.left = 12;
        this.right = this.width;
        this.bottom = this.height;
        this.balls = new Ball[7];
        this.balls[0] = new Ball(this, 50, units * 0.8f, ballFrame(0xFFFFFF, size), (byte) 0);
        Frame red = ballFrame(0xCC0000, size);
        int n = 1;
        // Three rows of one, two and three balls fill slots 1 to 6, so the array of 7 must grow
        // with any extra row. Each row is centred on 50 with its balls 5.2 units apart, and each
        // row sits 4.6 units above the last.
        for (int row = 0; row < 3; ++row) {
            for (int k = 0; k <= row; ++k) {
                this.balls[n] = new Ball(this, 50 + (2 * k - row) * 2.6f, units * 0.35f - row * 4.6f, red, (byte) n);
                ++n;
            }
        }
        // Every ball is built before any is scaled, and all are scaled by the same factor.
        for (int i = 0; i < this.balls.length; ++i) {
            this.balls[i].scale(factor);
        }
        // The aim starts on the first red ball, the apex of the rack.
        this.aimX = Ball.round(this.balls[1].locX);
        this.aimY = Ball.round(this.balls[1].locY);
    }

    private static Frame ballFrame(int color, int size) {
        Image image = GameCanvas.createImage(size, size, TABLE);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillArc(0, 0, size, size, 0, 360);
        return new Frame(image);
    }

    public final void onUpdate() {
        // The aim moves and fire shoots only while no ball moves. A held key moves the aim 2
        // pixels a tick, with no limit at the table's edge.
        if (this.moving == 0) {
            if (this.engine.isPressed(Canvas.LEFT)) {
                this.aimX -= 2;
            }
            if (this.engine.isPressed(Canvas.RIGHT)) {
                this.aimX += 2;
            }
            if (this.engine.isPressed(Canvas.UP)) {
                this.aimY -= 2;
            }
            if (this.engine.isPressed(Canvas.DOWN)) {
                this.aimY += 2;
            }
            if (this.engine.isPressed(Canvas.FIRE)) {
                this.shoot();
            }
            return;
        }
        // While any ball moves the keys are ignored, and each ball still in play rolls once a
        // tick, in array order.
        for (int i = 0; i < this.balls.length; ++i) {
            if (this.balls[i].inPlay) {
                this.roll(this.balls[i]);
            }
        }
    }

    private void shoot() {
        Ball cue = this.balls[0];
        float[] direction = Ball.directionBetween(cue.locX, cue.locY, this.aimX, this.aimY);
        // This is a speed in pixels per tick: 240 wide gives 9.6. hit is cleared here so each shot
        // is judged on its own.
        float speed = this.width / 25f;
        this.hit = false;
        cue.setVelocity(new float[]{direction[0] * speed, direction[1] * speed});
    }

    /**
     * Moves the ball one tick: up to the nearest ball in its path and off it, or on, bouncing off
     * the cushions and slowing down.
     */
    private void roll(Ball ball) {
        Ball target = null;
        // Only a ball reached within this tick's travel counts, and -1 leaves out the ball itself.
        // On equal times the later ball in the array wins.
        float nearest = ball.speed;
        for (int i = 0; i < this.balls.length; ++i) {
            float distance = this.balls[i] == ball ? -1 : ball.timeToCollision(this.balls[i], 1);
            if (distance >= 0 && distance <= nearest) {
                nearest = distance;
                target = this.balls[i];
            }
        }
        if (target != null) {
            // Only a collision with the cue ball scores, one point for each tick it collides. Hits
            // between red balls score nothing.
            if (ball == this.balls[0] || target == this.balls[0]) {
                ++this.score;
                this.hit = true;
            }
            // A colliding ball neither slows nor meets the cushions in this tick.
            ball.collideWith(nearest, target);
            return;
        }
        // The ball slows before it moves, so this tick it covers 95% of its last speed.
        ball.damp(ROLL);
        ball.locX += ball.dirX * ball.speed;
        ball.locY += ball.dirY * ball.speed;
        // A ball past a cushion is put back on it and its direction along that axis is reversed.
        if (ball.locX < ball.minX || ball.locX > ball.maxX) {
            ball.locX = ball.locX < ball.minX ? ball.minX : ball.maxX;
            ball.dirX = -ball.dirX;
        }
        if (ball.locY < ball.minY || ball.locY > ball.maxY) {
            ball.locY = ball.locY < ball.minY ? ball.minY : ball.maxY;
            ball.dirY = -ball.dirY;
        }
    }

    final void onBallMoving() {
        ++this.moving;
    }

    /**
     * When the last ball stops the shot is over; one whose cue ball hit nothing costs a life.
     */
    final void onBallStopped() {
        // moving counts the balls in motion through these two calls, and the shot is over only
        // when it falls back to 0. A miss is reported as an item with id -6.
        if (--this.moving == 0 && !this.hit) {
            Sprite miss = new Sprite(Frame.empty);
            miss.data[2] = -6;
            this.onItemEvent(miss);
        }
    }

    public final void paint(Graphics graphics) {
        // The border is left pixels wide on every side, and the table fills the rest.
        int edge = (int) this.left;
        graphics.setColor(0x663300);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(TABLE);
        graphics.fillRect(edge, edge, this.width - 2 * edge, this.height - 2 * edge);
        for (int i = 0; i < this.balls.length; ++i) {
            Ball ball = this.balls[i];
            ball.image.draw(graphics, Ball.round(ball.locX), Ball.round(ball.locY));
        }
        // The aim line shows only between shots.
        if (this.moving == 0) {
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(Ball.round(this.balls[0].locX), Ball.round(this.balls[0].locY), this.aimX, this.aimY);
        }
        // The screen's own sprites are painted last, over the table.
        super.paint(graphics);
    }

    public final int getScore() {
        return this.score;
    }

    public final void onEnter() {
    }

    public final void onConfirm() {
    }

    public final void setPaused(boolean paused) {
    }

    public final boolean onEvent(Sprite sprite, int type, int event) {
        return true;
    }

    public final void onEvent(Sprite sprite, int event) {
    }
}
