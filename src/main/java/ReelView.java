public final class ReelView extends SpriteGroup {

    // spin strategies
    private int strategy = 3;

    private int step;
    private int maxSpeed;
    private int accel;
    private int easeThreshold;
    private int columns;
    private int rows;
    private int tileWidth;
    private int tileHeight;
    private int viewHeight;
    private int midRow;
    private int centerY;
    private  Frame[] frames;
    private Sprite[][] cells;
    private int[] offsets;
    private int[] velocities;
    private int[] targets;
    private boolean[] spinning;
    private int runningColumns;
    private int[] holdTimers;

    public ReelView(int columns, int viewHeight, Frame source, int gap) {
        // The group is as wide as all columns plus one gap after each, e.g. 3 columns of 20-wide
        // tiles with gap 4 give 72.
        super(0, 0, (source.getBounds()[2] + gap) * columns, viewHeight);

        this.columns = columns;
        this.rows = source.getFrames().length;
        this.tileWidth = source.getBounds()[2];
        this.tileHeight = source.getBounds()[3];
        this.viewHeight = viewHeight;
        // The middle row is the payline; with 5 rows it is index 2, with 4 rows index 2 as well.
        this.midRow = this.rows / 2;
        this.centerY = this.viewHeight / 2;

        this.frames = new Frame[this.rows];
        for (int r = 0; r < this.rows; r++) {
            this.frames[r] = new Frame(source.frameAt(r));
        }

        // build cells
        this.offsets = new int[columns];
        this.spinning = new boolean[columns];
        this.velocities = new int[columns];
        this.holdTimers = new int[columns];
        this.runningColumns = 0;
        this.cells = new Sprite[columns][this.rows];

        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < this.rows; row++) {
                this.cells[col][row] = new Sprite(this.frames[row]);
                this.cells[col][row].setX(
                        (col * this.tileWidth) + (col * gap));
                // data[2] keeps each cell's original row index so it survives reordering of the
                // column array and picks the right frame later.
                this.cells[col][row].data[2] = (byte) row;
                this.add(this.cells[col][row]);
            }
            this.offsets[col] = 0;
        }

        // Speeds 1 to 6 a tick, accelerating by 1.
        this.setSpeedLimits(1, 6, 1);
        this.layoutCells();
        this.markDirty();
    }

    /**
     * Replaces the artwork per row while keeping each cell's identity, so reel positions are
     * unchanged.
     */
    public final void setFrames(Frame source) {
        // rebuild frames
        for (int i = 0; i < this.rows; i++) {
            this.frames[i] = new Frame(source.frameAt(i));
        }

        // reassign frames without changing indices
        for (int col = 0; col < this.columns; col++) {
            for (int row = 0; row < this.rows; row++) {
                this.cells[col][row].setFrame(this.frames[cells[col][row].data[2]]);
            }
        }
    }

    public final void setSpeedLimits(int min, int max, int a) {
        this.maxSpeed = max;
        this.accel = a;
        this.step = 1;
        this.easeThreshold = 0;

        // The ease threshold is the sum min..max-1, e.g. min 1 and max 6 give 1+2+3+4+5 = 15 pixels.
        for (int i = min; i < max; i++) {
            this.easeThreshold += i;
        }
    }

    private final int[] computeStops(int stopCode) {
        // The divisor is the highest decimal place of the stop code, one per column, e.g. 100 for
        // three columns.
        int divisor = GameCanvas.power(10, this.columns) / 10;
        int c = 0;
        int code = stopCode;
        int digit = 0;
        int[] targets = new int[this.columns];

        // split the code into one decimal digit per column
        while (divisor >= 1) {
            digit = code / divisor;
            code = code - (digit * divisor);
            targets[c] = digit;
            divisor = divisor / 10;
            c++;
        }

        return targets;
    }

    public final void stopAt(int stopCode) {
        int[] targets = computeStops(stopCode);

        // stop reels immediately
        // immediately show target frame without animating
        for (int c = 0; c < this.columns; c++) {
            // Rotates until the payline cell carries the target index; a target that no cell has
            // never ends this loop.
            while (this.cells[c][this.midRow].data[2] != targets[c]) {
                this.shiftColumn(c);
                // Offsets are cleared on each shift so the column lands exactly on the grid.
                this.offsets[c] = 0;
            }
        }

        this.layoutCells();

    }

    public final void spin(int stopCode) {
        int[] targets = computeStops(stopCode);

        // spin reels
        // animate reels into the target frames
        this.targets = targets;
        int c = 0;

        for (c = 0; c < this.columns; c++) {
            this.spinning[c] = true;
            this.holdTimers[c] = 0;
        }

        // Every column counts as running; stopColumn decrements it, including columns already on
        // target.
        this.runningColumns = this.columns;

        for (c = 0; c < this.columns; c++) {
            if (this.cells[c][this.midRow].data[2] == targets[c]) {
                // skip the column if it already has the correct frame
                this.stopColumn(c);
                continue;
            }

            switch (this.strategy) {
                case 2:
                    this.velocities[c] = this.step; // roll up
                    break;
                case 3:
                    // set the velocity closest to the target
                    int down = this.cells[c][this.midRow].data[2] - targets[c];
                    if (down < 0) {
                        down += this.rows;
                    }
                    int up = targets[c] - this.cells[c][this.midRow].data[2];
                    if (up < 0) {
                        up += this.rows;
                    }
                    if (down < up) {
                        this.velocities[c] = this.step; // roll up
                    } else {
                        this.velocities[c] = 0 - this.step; // roll down
                    }
                    break;
                case 4:
                    // roll up or down based on random coin flip
                    if (GameCanvas.randomBelow(2) == 0) {
                        this.velocities[c] = this.step;
                    } else {
                        this.velocities[c] = 0 - this.step;
                    }
                    break;
                default:
                    this.velocities[c] = 0 - this.step; // roll down
                    break;
            }
        }

        // If every column was already on target, the finished event is sent at once without any
        // update call.
        if (this.runningColumns == 0) {
            this.listener.onEvent(this, 2);
        }
    }

    private void shiftColumn(int c) {
        // Pulling the last cell to the top moves content down a row, so the offset jumps back one
        // tile height to keep the picture continuous.
        this.offsets[c] -= this.tileHeight;

        // move the bottom cell to the top
        Sprite s = this.cells[c][this.rows - 1];

        // shift cells down
        for (int i = this.rows - 1; i >= 1; i--) {
            this.cells[c][i] = this.cells[c][i - 1];
        }

        // place new cell at top of array
        this.cells[c][0] = s;
    }

    /**
     * Must be called once per running column, or runningColumns never reaches zero.
     */
    private final void stopColumn(int c) {
        this.runningColumns--;
        this.offsets[c] = 0;
        this.spinning[c] = false;
    }

    private final void layoutCells() {
        int col;
        int row;
        int y = 0;
        Sprite s = null;

        for (col = 0; col < this.columns; col++) {
            // mid-row is centered around viewport center
            y = this.centerY - (this.tileHeight * this.midRow);

            for (row = 0; row < this.rows; row++) {
                s = this.cells[col][row];
                s.position[1] = y + this.offsets[col];
                y += this.tileHeight; // move to next row

                // only draw rows that are visible
                if (s.getBottom() >= 0 && s.bounds()[1] <= this.viewHeight) {
                    s.show();
                } else {
                    s.hide();
                }
            }
        }

    }

    public final boolean update() {
        // Nothing is moving; returning true keeps the group updating.
        if (this.runningColumns == 0) {
            return true;
        }

        int c = 0;
        int dir = 0;
        int distance = 0;
        boolean easing = false;
        boolean stopping = false; // at least one column is hitting its target
        Sprite s = null;

        // update reel positions and velocities
        for (c = 0; c < this.columns; c++) {
            if (!this.spinning[c]) {
                continue; // reel stopped spinning so skip it
            }

            // advance coordinate
            this.offsets[c] += this.velocities[c];

            // determine direction
            dir = 1; // reeling down
            if (this.velocities[c] > 0) { // reeling up
                dir = 2;
            }

            // determine distance to travel
            easing = false;
            // holdTimers start at 0 and only grow, so this check passes for every spinning column.
            if (this.holdTimers[c] >= 0) {
                if (this.velocities[c] > 0) { // reeling up
                    distance = this.cells[c][this.midRow].data[2] - this.targets[c];
                } else { // reeling down
                    distance = this.targets[c] - this.cells[c][this.midRow].data[2];
                }
                // Remaining rows in the travel direction, wrapped, then turned into pixels below.
                if (distance < 0) {
                    distance += this.rows;
                }

                // convert distance to coordinates
                distance *= this.tileHeight;

                // ease in when within the threshold or exactly one row away
                easing = distance <= this.easeThreshold || distance == this.tileHeight;
            }

            if (easing) {
                // reeling down
                if (this.velocities[c] < 0) {
                    this.velocities[c] += this.accel;
                    // min velocity of 1
                    if (this.velocities[c] > (0 - this.step)) {
                        this.velocities[c] = 0 - this.step; // roll down
                    }
                    // reeling up
                } else {
                    this.velocities[c] -= this.accel;
                    // min velocity of 1
                    if (this.velocities[c] < this.step) {
                        this.velocities[c] = this.step; // roll up
                    }
                }
                // max speed otherwise
            } else {
                if (this.velocities[c] < 0) {
                    this.velocities[c] -= this.accel;
                    // Outside the easing zone speed grows by accel each frame up to maxSpeed.
                    if (this.velocities[c] < (0 - this.maxSpeed)) {
                        this.velocities[c] = 0 - this.maxSpeed; // roll down
                    }
                } else {
                    this.velocities[c] += this.accel;
                    if (this.velocities[c] > this.maxSpeed) {
                        this.velocities[c] = this.maxSpeed; // roll up
                    }
                }
            }

            // handle cell rotation
            if (((this.offsets[c] <= 0 - this.tileHeight) && dir == 1) || // reeling down
                    ((this.offsets[c] >= this.tileHeight) && dir == 2)) { // reeling up
                if (this.velocities[c] < 0) {
                    // shift column the other way
                    this.offsets[c] += this.tileHeight;

                    // save top cell
                    s = this.cells[c][0];

                    // shift cells up
                    for (int i = 0; i < this.rows - 1; i++) {
                        this.cells[c][i] = this.cells[c][i + 1];
                    }

                    // place saved cell at bottom of array
                    this.cells[c][this.rows - 1] = s;
                } else {
                    this.shiftColumn(c);
                }
                // The column stops only on a row boundary with its target on the payline, so
                // resting reels are aligned.
                if (this.holdTimers[c] >= 0 &&
                        this.cells[c][this.midRow].data[2] ==
                        this.targets[c]) {
                    this.stopColumn(c);
                    stopping = true;
                }
            }

            this.holdTimers[c] += Math.abs(this.velocities[c]);
        }

        // update reel viewport
        this.layoutCells();

        // Finished is reported once when the last column stops; otherwise a stop event fires for
        // frames where some column landed.
        if (this.runningColumns == 0) {
            this.listener.onEvent(this, 2);
        } else {
            if (stopping) {
                this.listener.onEvent(this, 1);
            }
        }

        return true;
    }
}
