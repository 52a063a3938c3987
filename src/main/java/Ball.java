public final class Ball {

    // definitions
    private float friction = 0.25f;
    Arena table; // reference to table
    byte id; // ball identifier
    // attributes
    float locX; // center x
    float locY; // center y
    private float diameter; // diameter
    private float radius; // half of diameter
    float dirX; // direction vector normalized x-component
    float dirY; // direction vector normalized y-component
    float speed; // speed
    boolean inPlay = false; // is ball in play yet?
    boolean visible = true; // is ball visible?

    float minX;
    float minY;
    float maxX;
    float maxY;
    
    Frame image;

    // mass
    private float mass = 1;

    // constructors
    public Ball(Arena table, float x, float y, Frame image, byte id) {
        this.table = table;
        this.locX = x;
        this.locY = y;
        this.id = id;
        this.diameter = 5f;
        this.radius = this.diameter / 2;
        this.image = image;
    }

    // scale ball metrics and compute movement bounds
    final void scale(float factor) {
        this.locX *= factor;
        this.locY *= factor;
        this.diameter *= factor;
        this.radius = this.diameter / 2;
        this.friction *= factor;

        // The bounds keep the ball's centre one radius inside the table, offset by the table's
        // left edge.
        this.minX = this.table.left + this.radius;
        this.maxX = this.table.right - this.table.left - this.radius;
        this.minY = this.table.left + this.radius;
        this.maxY = this.table.bottom - this.table.left - this.radius;
    }

    final float timeToCollision(Ball b, float elapsed) {
        // check for non-collision conditions
        float vmag = this.speed;
        // Centre distance; subtracting the combined radii gives the gap the ball must cover.
        float D = length((b.locX - this.locX), (b.locY - this.locY));
        float r = this.radius + b.radius;
        if (vmag < D - r) {
            // not traveling faster than distance to collision
            return -1;
        }

        // direction vector for this velocity object
        float[] v = {this.dirX, this.dirY};

        // vector from this ball to the other
        float[] dc = {(b.locX - this.locX), (b.locY - this.locY)};

        // solve for t1 distance (from ball center to vector intersection)
        float t1 = dot(v, dc);
        if (t1 <= 0) {
            // the ball is rolling away from the other ball
            return -1;
        }

        // solve for the d (length of other ball center to vector intersection)
        float d = (length(dc[0], dc[1]) * length(dc[0], dc[1])) - (t1 * t1);
        if (d >= (r * r)) {
            // balls will miss
            return -1;
        }

        // solve for the t2 distance (from vector intersection to collision points)
        float d2 = ((r * r) - d);
        if (d2 < 0) {
            return -1;
        }
        // Distance along the path to first contact, e.g. t1 10, r 5, d 9 gives 10 - 4 = 6.
        float t2 = t1 - ((float) Math.sqrt(d2));

        // compare distance to collision with distance that ball will travel
        if (vmag < t2) {
            return -1; // no collision will occur within given elapsed time
        }

        // work around for floating-point errors
        if (t2 < this.friction) {
            t2 = 0;
        }

        return t2;
    }

    // attenuate ball's speed
    final void damp(float factor) {
        if (!this.inPlay) {
            return;
        }

        // attenuate speed
        this.speed *= factor;

        // work around for floating-point errors
        if (this.speed < this.friction) {
            this.stop();
        }
    }

    final void stop() {
        this.speed = 0;
        this.dirX = 0;
        this.dirY = 0;
        this.inPlay = false;
        this.table.onBallStopped();
    }

    final void collideWith(float elapsed, Ball b) {
        // make sure the balls won't jump over each other
        if (elapsed >= this.friction) {
            // update positions
            this.locX += (this.dirX * elapsed);
            this.locY += (this.dirY * elapsed);
        }

        // compute directional normal (from center of first_ball to center of second_ball)
        float[] n = new float[2];

        // N = V[B]Loc - V[A]Loc - normalized
        n[0] = b.locX - this.locX;
        n[1] = b.locY - this.locY;
        normalize(n);

        // compute velocity vectors of both balls
        float[] a = new float[2];
        a[0] = this.dirX * this.speed;
        a[1] = this.dirY * this.speed;

        float[] b1 = new float[2];
        b1[0] = b.dirX * b.speed;
        b1[1] = b.dirY * b.speed;

        // Elastic exchange along the centre line with equal masses; the normal components swap.
        float impulse = 2 * (dot(a, n) - dot(b1, n)) / (this.mass + b.mass);

        float[] a_final = {a[0] - (impulse * b.mass * n[0]), a[1] - (impulse * b.mass * n[1])};
        float[] b_final = {b1[0] + (impulse * this.mass * n[0]), b1[1] + (impulse * this.mass * n[1])};

        this.setVelocity(a_final);
        b.setVelocity(b_final);

        float coeff = 0.8f;
        this.damp(coeff);
        b.damp(coeff);
    }

    void setVelocity(float[] v) {
        // set speed and direction from a velocity vector
        this.speed = this.length(v[0], v[1]);
        // A zero velocity makes speed 0 and these divisions give NaN directions.
        this.dirX = v[0] / this.speed;
        this.dirY = v[1] / this.speed;

        // Only the first movement notifies the table, matching one onBallStopped per run.
        if (!this.inPlay) {
            this.table.onBallMoving();
            this.inPlay = true;
        }
    }

    public static final float[] directionBetween(float x1, float y1, float x2, float y2) {
        float[] dir = {(x2 - x1), (y2 - y1)};
        return normalize(dir);
    }

    private static float[] normalize(float[] v) {
        float mag = length(v[0], v[1]);

        if (mag > 0) {
            // If the length is greater than zero, divide each
            // vector component by it.
            v[0] /= mag;
            v[1] /= mag;
        } else {
            v[0] = 0;
            v[1] = 0;
        }

        // Always return the vector back to the callee
        return v;
    }

    public static final float length(float dx, float dy) {
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    private static float dot(float[] v1, float[] v2) {
        return (v1[0] * v2[0]) + (v1[1] * v2[1]);
    }

    // Utilities //////////////////////////////////////////////////////////////////////
    public static int round(double d) {
        // Rounds half up for positive values; negatives truncate toward zero first.
        int truncated = (int) d;
        if (d - truncated < 0.5) {
            return truncated;
        }
        return truncated + 1;
    }

    public final String toString() {
        return "BALL: loc_x=" + this.locX + ", loc_y=" + this.locY + ", id=" + this.id + ", in_play=" + this.inPlay;
    }
}
