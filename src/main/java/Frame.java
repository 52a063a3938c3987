/*
 * Holds a list of Drawable frames and steps through them on game ticks, either looping (mode 0),
 * going back and forth (mode 1) or following a list of frame indexes (mode 2), while keeping a
 * bounding box that covers every frame. Constructors fill the list through addFrame, whose reset
 * recomputes the bounds and sets running true only when exactly one frame is held. advance is
 * called once per tick to move currentFrame, and draw then renders frames[currentFrame]. Once a
 * loop limit is reached, currentFrame becomes 65535 and draw returns false. cachedBounds takes a
 * copy of the bounds only while its width and height are both zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Frame {
    // 帧数据
    private Drawable[] frames;
    /**
     * Index into frames; 65535 marks an animation that reached its loop limit, after which draw
     * renders nothing and advance stops.
     */
    private int currentFrame;
    /**
     * Frame indexes walked in mode 2; advance copies each entry into currentFrame without range
     * checks.
     */
    private int[] sequence;
    int[] cachedBounds;    // 缓存的边界: [x, y, width, height]
    /**
     * Union of the bounds of every frame, rebuilt by recalcBounds; getBounds hands out this same
     * array, so callers see later changes.
     */
    private int[] bounds;
    
    // 动画控制
    private int mode;              // 0=循环,1=来回,2=序列
    /**
     * advance moves only on every frameDelay-th distinct tick; for example, 3 moves on the third,
     * sixth and ninth tick.
     */
    private int frameDelay;        // 每帧延迟tick数
    boolean running;
    private boolean playing;
    
    // 播放状态
    private transient int cycles;
    /**
     * Number of full passes before the animation finishes; 65535 means no limit.
     */
    private transient int loopCount;
    private int sequenceIndex;
    private transient int delayCounter;
    private transient int lastTick;
    /**
     * Direction in mode 1: 3 is forward, 4 is backward.
     */
    private transient int pingPongState;
    private transient boolean visible;
    
    // 引用
    Frame parent;
    
    // 共享实例
    private static Drawable defaultDrawable;
    /**
     * Shared instance built from the default drawable; clear leaves it untouched.
     */
    static Frame empty;
    
    static {
        // Must come first: the no-argument constructor used for empty passes defaultDrawable,
        // which would still be null otherwise.
        defaultDrawable = new DefaultFrame();
        empty = new Frame();
    }
    
    public Frame() {
        this(defaultDrawable);
    }
    
    public Frame(Image image) {
        this(new ImageFrame(image));
    }
    
    public Frame(Image image, int x, int y, int width, int height, int count) {
        // Defaults to direction 15 and perRow 127; 127 means the cells never wrap to a new row or
        // column.
        this(image, x, y, width, height, count, 15, 127);
    }
    
    /**
     * Cuts count cells of width by height from one image, starting at (x, y), stepping across for
     * direction 15 or down for direction 16.
     */
    public Frame(Image image, int x, int y, int width, int height, int count, int direction, int perRow) {
        this.frames = new Drawable[0];
        this.currentFrame = 0;
        this.cachedBounds = new int[4];
        this.running = false;
        this.playing = true;
        this.cycles = 0;
        this.loopCount = 65535;
        this.mode = 0;
        this.pingPongState = 3;
        this.frameDelay = 1;
        this.delayCounter = 0;
        this.visible = true;
        int startX = x;
        int startY = y;
        
        for(int index = 0; index < count; ++index) {
            // Wraps before each cell after the first whose index is a multiple of perRow. Example:
            // perRow 4, width 16, direction 15, x 0: cells 0 to 3 sit at x 0, 16, 32 and 48, and
            // cell 4 goes back to x 0 one row lower.
            if (perRow != 127 && index > 0 && index % perRow == 0) {
                switch (direction) {
                    case 15:
                        x = startX;
                        y += height;
                        break;
                    case 16:
                        y = startY;
                        x += width;
                }
            }
            
            int[] rect = GameCanvas.makeRect(x, y, width, height);
            // Each cell goes through addFrame, so reset runs once per cell, and running ends true
            // only when count is 1.
            this.addFrame(new ImageFrame(0, 0, image, rect, null));
            
            switch (direction) {
                case 15:
                    x += width;
                    break;
                case 16:
                    y += height;
            }
        }
    }
    
    public Frame(Drawable drawable) {
        this.frames = new Drawable[0];
        this.currentFrame = 0;
        this.cachedBounds = new int[4];
        this.running = false;
        this.playing = true;
        this.cycles = 0;
        this.loopCount = 65535;
        this.mode = 0;
        this.pingPongState = 3;
        this.frameDelay = 1;
        this.delayCounter = 0;
        this.visible = true;
        this.addFrame(drawable);
        this.recalcBounds();
        this.syncBounds();
    }
    
    public Frame(boolean empty) {
        this.frames = new Drawable[0];
        this.currentFrame = 0;
        this.cachedBounds = new int[4];
        this.running = false;
        this.playing = true;
        this.cycles = 0;
        this.loopCount = 65535;
        this.mode = 0;
        this.pingPongState = 3;
        this.frameDelay = 1;
        this.delayCounter = 0;
        this.visible = true;
        // No frame is added, so the bounds are all zero and cachedBounds is left unsynced.
        this.recalcBounds();
    }
    
    // ---------- 更新 ----------
    
    final boolean advance(int tick) {
        // Frames move at most once per distinct tick, never while paused and never once finished. A
        // repeated, paused or finished call returns the playing flag unchanged.
        if (GameCanvas.pauseState == 0 && this.lastTick != tick && this.currentFrame != 65535) {
            this.lastTick = tick;
            
            // With frameDelay 2, the first call raises delayCounter to 1 and returns without
            // moving. The second call reaches 2, clears the counter and moves.
            if (++this.delayCounter < this.frameDelay) {
                return true;
            } else {
                this.delayCounter = 0;
                switch (this.mode) {
                    case 0:
                        ++this.currentFrame;
                        if (this.currentFrame >= this.frames.length) {
                            this.currentFrame = 0;
                            // The limit is checked only when the frame index wraps. With loopCount
                            // 2, the second wrap sets currentFrame to 65535 and returns false.
                            if (++this.cycles >= this.loopCount && this.loopCount != 65535) {
                                this.currentFrame = 65535;
                                this.playing = false;
                                return false;
                            }
                        }
                        break;
                    case 1:
                        switch (this.pingPongState) {
                            case 3:
                                // With 4 frames, the order is 0,1,2,3,2,1,0,1,2, so each end shows
                                // once per turn. A cycle is counted each time the backward run
                                // reaches frame 0.
                                if (this.currentFrame >= this.frames.length - 1) {
                                    // With one or two frames, this clamps to 0, so the animation
                                    // never indexes below zero.
                                    this.currentFrame = this.frames.length - 2 > 0 ? this.frames.length - 2 : 0;
                                    this.pingPongState = 4;
                                } else {
                                    ++this.currentFrame;
                                }
                                break;
                            case 4:
                                if (this.currentFrame <= 0) {
                                    this.currentFrame = this.frames.length >= 2 ? 1 : 0;
                                    this.pingPongState = 3;
                                    if (++this.cycles >= this.loopCount && this.loopCount != 65535) {
                                        this.currentFrame = 65535;
                                        this.playing = false;
                                        return false;
                                    }
                                } else {
                                    --this.currentFrame;
                                }
                        }
                        break;
                    case 2:
                        // setSequence leaves sequenceIndex at -1, so the first advance lands on
                        // entry 0. This mode needs a non-null, non-empty sequence.
                        ++this.sequenceIndex;
                        if (this.sequenceIndex >= this.sequence.length) {
                            this.sequenceIndex = 0;
                            if (++this.cycles >= this.loopCount && this.loopCount != 65535) {
                                this.currentFrame = 65535;
                                this.playing = false;
                                return false;
                            }
                        }
                        this.currentFrame = this.sequence[this.sequenceIndex];
                }
                
                return true;
            }
        } else {
            return this.playing;
        }
    }
    
    // ---------- 绘制 ----------
    
    public final boolean draw(Graphics graphics, int x, int y) {
        // A false return tells the caller that the animation has finished.
        if (this.currentFrame == 65535) {
            return false;
        } else if (!this.visible) {
            return true;
        } else {
            return this.frames[this.currentFrame].draw(graphics, x, y);
        }
    }
    
    // ---------- 控制 ----------
    
    public final void stop() {
        this.running = false;
    }
    
    public final void start() {
        this.running = true;
    }
    
    public final void setMode(int mode) {
        this.mode = mode;
    }
    
    // ---------- 访问器 ----------
    
    public final int getFrame() {
        return this.currentFrame;
    }
    
    public final Drawable getCurrentFrame() {
        // Returns null instead of throwing for any index outside frames, including the finished
        // marker 65535.
        return this.frames != null && this.currentFrame < this.frames.length && this.currentFrame >= 0 
            ? this.frames[this.currentFrame] : null;
    }
    
    public final Drawable frameAt(int index) {
        // No range check is done, so a bad index throws ArrayIndexOutOfBoundsException.
        return this.frames[index];
    }
    
    public final Drawable frameAtOrNull(int index) {
        return this.frames != null && index < this.frames.length && index >= 0 
            ? this.frames[index] : null;
    }
    
    public final void setFrame(int index) {
        // Out-of-range indexes are ignored silently, so setFrame(65535) leaves the current frame
        // as it is.
        if (index >= 0 && index <= this.frames.length - 1) {
            this.currentFrame = index;
        }
    }
    
    public final void setFrameDelay(int delay) {
        this.frameDelay = delay;
    }
    
    public final void setLoopCount(int count) {
        // Besides setting the limit, this also restarts a finished animation: 65535 is out of
        // range, so playback resumes at frame 0 moving forward, with cycles cleared.
        this.loopCount = count;
        this.cycles = 0;
        if (this.currentFrame > this.frames.length - 1 || this.currentFrame < 0) {
            this.pingPongState = 3;
            this.currentFrame = 0;
        }
    }
    
    public final void setSequence(int[] sequence) {
        this.sequence = sequence;
        // The -1 makes the first advance step to entry 0, while sequence[0] is shown until then.
        // An empty array throws here.
        this.sequenceIndex = -1;
        this.mode = 2;
        this.currentFrame = sequence[0];
    }
    
    // ---------- 帧操作 ----------
    
    public final void addFrame(Drawable drawable) {
        // The array grows by exactly one and is copied on every add.
        Drawable[] grown = new Drawable[this.frames.length + 1];
        System.arraycopy(this.frames, 0, grown, 0, this.frames.length);
        grown[this.frames.length] = drawable;
        this.frames = grown;
        // Recomputes the bounds but leaves currentFrame and the playback counters as they are.
        this.reset();
    }
    
    private final void reset() {
        this.recalcBounds();
        this.syncBounds();
        if (this.frames.length == 1) {
            this.running = true;
        } else {
            this.running = false;
        }
    }
    
    public final void rewind() {
        this.sequenceIndex = this.currentFrame = 0;
        this.cycles = 0;
    }
    
    public final Drawable[] getFrames() {
        return this.frames;
    }
    
    public final void setFrames(Drawable[] frames) {
        this.currentFrame = 0;
        // The given array is stored as is; copy passes its own array here, so the two Frames share
        // it.
        this.frames = frames;
        this.reset();
    }
    
    // ---------- 边界管理 ----------
    
    public final void setBoundsFrom(int[] source) {
        System.arraycopy(source, 0, this.cachedBounds, 0, 4);
    }
    
    public final void syncBounds() {
        // Fills the cache only while width and height are both zero, so a value set by
        // setBoundsFrom or by an earlier sync is kept.
        if (this.cachedBounds[2] == 0 && this.cachedBounds[3] == 0) {
            System.arraycopy(this.getBounds(), 0, this.cachedBounds, 0, 4);
        }
    }
    
    public final int[] getBounds() {
        return this.bounds;
    }
    
    /**
     * Writes into the existing bounds array; the next recalcBounds overwrites these values.
     */
    public final void setBounds(int[] source) {
        this.bounds[0] = source[0];
        this.bounds[1] = source[1];
        this.bounds[2] = source[2];
        this.bounds[3] = source[3];
    }
    
    public final void refreshBounds() {
        this.recalcBounds();
    }
    
    private final void recalcBounds() {
        if (this.bounds == null) {
            this.bounds = new int[4];
        }
        
        if (this.frames.length == 0) {
            this.bounds[0] = 0;
            this.bounds[1] = 0;
            this.bounds[2] = 0;
            this.bounds[3] = 0;
            return;
        }
        
        // If the first frame has no bounds, the old values are kept. Later frames are assumed to
        // return non-null bounds.
        int[] first = this.frames[0].getBounds();
        if (first == null) {
            return;
        }
        
        this.bounds[0] = first[0];
        this.bounds[1] = first[1];
        this.bounds[2] = first[2];
        this.bounds[3] = first[3];
        
        for(int index = 1; index < this.frames.length; ++index) {
            int[] frameBounds = this.frames[index].getBounds();
            
            // Widens the box to cover each frame. Example: the box is (10,10,20,20) and a frame is
            // (5,12,10,10). The left edge moves to 5 and the width becomes 25; the frame's right
            // edge, 5+10-5=10, does not exceed 25, so the result is (5,10,25,20).
            if (frameBounds[0] < this.bounds[0]) {
                this.bounds[2] += this.bounds[0] - frameBounds[0];
                this.bounds[0] = frameBounds[0];
            }
            
            if (frameBounds[1] < this.bounds[1]) {
                this.bounds[3] += this.bounds[1] - frameBounds[1];
                this.bounds[1] = frameBounds[1];
            }
            
            if (frameBounds[0] + frameBounds[2] - this.bounds[0] > this.bounds[2]) {
                this.bounds[2] = frameBounds[0] + frameBounds[2] - this.bounds[0];
            }
            
            if (frameBounds[1] + frameBounds[3] - this.bounds[1] > this.bounds[3]) {
                this.bounds[3] = frameBounds[1] + frameBounds[3] - this.bounds[1];
            }
        }
    }
    
    // ---------- 其他 ----------
    
    public final void setParent(Frame parent) {
        this.parent = parent;
    }
    
    public final void clear() {
        // The shared empty instance is never cleared.
        if (this != empty) {
            for(int index = 0; index < this.frames.length; ++index) {
                // Nulls the slots of the current array; a Frame made by copy that shares this
                // array loses the same entries.
                this.frames[index] = null;
            }
            this.frames = new Drawable[0];
            this.recalcBounds();
            this.reset();
        }
    }
    
    public final Frame copy() {
        // Starts with the default drawable, which setFrames then replaces with the source's shared
        // array.
        Frame result = new Frame();
        result.setFrames(this.frames);
        result.frameDelay = this.frameDelay;
        result.mode = this.mode;
        result.sequence = this.sequence;
        result.sequenceIndex = this.sequenceIndex;
        // setLoopCount clears cycles, so the copy starts a fresh count. setFrame runs last and
        // ignores 65535, so a copy of a finished animation starts at frame 0.
        result.setLoopCount(this.loopCount);
        result.parent = this.parent;
        result.setFrame(this.currentFrame);
        return result;
    }
}
