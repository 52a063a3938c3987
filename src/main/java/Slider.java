/**
 * 滑块属性 - 驱动Sprite在一个轴上的位置移动
 * <p>
 * 通过设置min/max定义移动范围。支持循环、弹跳和钳位模式，
 * 以及速度与加速度。
 * </p>
 *
 * @see Attribute
 * @see Sprite
 */
public final class Slider extends Attribute {

    /** 当前位置（内部单位） */
    private int position;
    
    /** 当前速度 */
    private int speed;
    
    /** 加速度 */
    private int accel;
    
    /** 最大速度 */
    private int maxSpeed;
    
    /** 循环/弹跳计数器 */
    private int counter = 0;
    
    /** 循环/弹跳次数限制 (127=无限) */
    private int stepLimit = 127;
    
    /** 最小位置坐标 */
    private int minPos;
    
    /** 最大位置坐标 */
    private int maxPos;
    
    /** 上次同步的目标值 */
    private int lastValue;

    /**
     * 创建滑块属性
     *
     * @param target 目标精灵
     * @param type   方向类型（15 使用 position[0]，否则 position[1]）
     */
    public Slider(Sprite target, int type) {
        super(target, type);
        // reset sets every default, so the constructor only delegates to it.
        reset(target, type);
    }

    /**
     * 重置滑块属性
     */
    public final void reset(Sprite target, int type) {
        super.reset(target, type);
        this.speed = 0;
        this.value = 0;
        // min and max hold plain units over the full int range, while minPos and maxPos are their
        // fixed-point edges, starting at the GameCanvas bounds.
        this.min = Integer.MIN_VALUE;
        this.max = Integer.MAX_VALUE;
        this.minPos = GameCanvas.lowerBound;
        this.maxPos = GameCanvas.upperBound;
        this.mode = 10;
        // 127 means unlimited: every edge hit bounces.
        this.stepLimit = 127;
        if (type == 15) {
            // position is kept in fixed-point units; the sprite's position holds plain units.
            this.position = GameCanvas.toFixed(target.position[0]);
        } else {
            this.position = GameCanvas.toFixed(target.position[1]);
        }
    }

    /**
     * 更新滑块状态
     */
    public final void advance() {
        // Returns before acceleration is applied, so acceleration alone cannot start a slider at
        // rest.
        if (speed == 0 || target == null) {
            return;
        }

        // 同步目标属性变化
        if (type == 15) {
            // If the sprite's coordinate no longer matches the last value written, something else
            // moved it, and position is reloaded from the sprite.
            if (lastValue != target.position[0]) {
                this.position = GameCanvas.toFixed(target.position[0]);
            }
        } else if (lastValue != target.position[1]) {
            this.position = GameCanvas.toFixed(target.position[1]);
        }

        // 应用加速度
        if (accel != 0) {
            // Acceleration increases the magnitude in the current direction and is clamped to
            // maxSpeed. Example: speed -5, accel 2, maxSpeed 6 gives -7, which is clamped to -6.
            if (speed >= 0) {
                speed += accel;
                if (speed > maxSpeed) {
                    speed = maxSpeed;
                }
            } else {
                speed -= accel;
                if (speed < 0 - maxSpeed) {
                    speed = 0 - maxSpeed;
                }
            }
        }

        position += speed;

        // 检测边界并处理
        if (position <= minPos && speed < 0) {
            counter++;
            // Until counter passes stepLimit, the slider bounces: it is clamped to the edge,
            // turned around, and fires event 1 at the minimum or 0 at the maximum. With stepLimit
            // 2, hits 1 and 2 bounce and the third applies the mode.
            if (counter > stepLimit && stepLimit != 127) {
                switch (mode) {
                    // Mode 9 clamps and stops after event 9, mode 7 jumps to the opposite edge
                    // after event 7, and other modes widen the edge to the GameCanvas bound after
                    // event 10.
                    case 9:
                        position = minPos;
                        // A false result returns before applyPosition, so the sprite keeps its old
                        // coordinate while the internal position has already changed.
                        if (!fireEvent(9)) {
                            return;
                        }
                        speed = 0;
                        break;
                    case 7:
                        if (fireEvent(7)) {
                            if (speed < 0) {
                                position = maxPos;
                            }
                        } else {
                            return;
                        }
                        break;
                    default:
                        minPos = GameCanvas.lowerBound;
                        if (!fireEvent(10)) {
                            return;
                        }
                        break;
                }
            } else {
                position = minPos;
                speed = Math.abs(speed);
                if (!fireEvent(1)) {
                    return;
                }
            }
        } else if (position >= maxPos && speed > 0) {
            counter++;
            if (counter > stepLimit && stepLimit != 127) {
                switch (mode) {
                    case 9:
                        position = maxPos;
                        if (!fireEvent(9)) {
                            return;
                        }
                        speed = 0;
                        break;
                    case 7:
                        if (fireEvent(7)) {
                            if (speed > 0) {
                                position = minPos;
                            }
                        } else {
                            return;
                        }
                        break;
                    default:
                        maxPos = GameCanvas.upperBound;
                        if (!fireEvent(10)) {
                            return;
                        }
                        break;
                }
            } else {
                position = maxPos;
                speed = 0 - speed;
                if (!fireEvent(0)) {
                    return;
                }
            }
        }

        applyPosition();
    }

    /**
     * 应用当前位置到目标属性
     */
    private final void applyPosition() {
        // lastValue records what was written, so advance can tell when the sprite was moved from
        // outside.
        this.lastValue = GameCanvas.fromFixed(position);
        // Attribute 5 is read through the superclass; 15 writes position[0], and any other value
        // writes position[1].
        if (getAttr(5) == 15) {
            target.position[0] = this.lastValue;
        } else {
            target.position[1] = this.lastValue;
        }
    }

    /**
     * 获取属性值
     */
    public final int getAttr(int attrIndex) {
        switch (attrIndex) {
            // 2212041 and 10220220 give raw fixed-point values; 3 converts speed to plain units.
            case 2212041:
                return position;
            case 3:
                return GameCanvas.fromFixed(speed);
            case 10220220:
                return speed;
            case 10220222:
                return stepLimit;
            default:
                return super.getAttr(attrIndex);
        }
    }

    /**
     * 设置属性值
     * @return 总是返回true
     */
    public final boolean setAttr(int attrIndex, int value) {
        switch (attrIndex) {
            case 2212041:
                this.position = value;
                return true;
            case 10220220:
                this.speed = value;
                return true;
            case 3:
                // Speed given as attribute 3 is in plain units and is converted; min and max each
                // store both a plain and a fixed-point copy.
                this.speed = GameCanvas.toFixed(value);
                return true;
            case 1:
                this.min = value;
                this.minPos = GameCanvas.toFixed(value);
                return true;
            case 0:
                this.max = value;
                this.maxPos = GameCanvas.toFixed(value);
                return true;
            case 10220222:
                this.stepLimit = value;
                return true;
            case 905071:
                // Acceleration and maxSpeed are stored as given and used directly against the
                // fixed-point speed.
                this.accel = value;
                return true;
            case 905072:
                this.maxSpeed = value;
                return true;
            default:
                super.setAttr(attrIndex, value);
                return true;
        }
    }

    /**
     * 将滑块直接移到运动方向上的边界，不触发任何事件。
     */
    public final void resetToEdge() {
        // Zero or negative speed moves to minPos.
        if (speed > 0) {
            position = maxPos;
            applyPosition();
        } else {
            position = minPos;
            applyPosition();
        }
    }
}
