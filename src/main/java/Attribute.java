/**
 * An attribute bound to one Sprite with a range and a value; subclasses define advance to drive
 * it.
 */
public abstract class Attribute {

    /**
     * The <i>Sprite</i> reference this attribute is assigned to
     */
    protected Sprite target;
    /**
     * The value of the attribute
     */
    protected int value;
    /**
     * The minimum allowed value
     */
    protected int min;
    /**
     * The maximum allowed value
     */
    protected int max;
    /**
     * The state of this attribute
     */
    private int state = 18;
    /**
     * Value <i>mode</i> determines how to apply the attribute update
     * to the affected Sprites
     */
    protected int mode;
    /**
     * Value <i>type</i> determines what type of attribute to
     * perform on the affected Sprites
     */
    protected int type = 17;

    public Attribute(Sprite target, int type) {
        this.target = target;
        this.type = type;

        // setup valid min/max ranges - note: setAttr() calls markDirty()
        switch (this.type) {
            case 15:
                this.setAttr(1, this.target.position[0]);
                this.setAttr(0, this.target.position[0]);
                break;
            case 16:
                this.setAttr(1, this.target.position[1]);
                this.setAttr(0, this.target.position[1]);
                break;
            default:
                // The minimum is set before the maximum; both calls mark the target dirty.
                this.setAttr(1, -1073741824);
                this.setAttr(0, Integer.MAX_VALUE);
                break;
        }
    }

    /**
     * Sets field <i>attrID</i> to <i>arg</i>.<br>
     * Field 0 is the maximum, 1 the minimum, 2 the state, 3 the value
     * and 4 the mode. Setting the minimum or maximum marks the target dirty.
     * @param attrID The field index that will have its value set
     * @param arg The new value of the field
     * @return false if the field index is unknown
     */
    public boolean setAttr(int attrID, int arg) {
        switch (attrID) {
            case 0:
                this.max = arg;
                if (this.target != null) {
                    this.target.markDirty();
                }
                return true;
            case 1:
                this.min = arg;
                if (this.target != null) {
                    this.target.markDirty();
                }
                return true;
            case 2:
                this.state = arg;
                return true;
            case 3:
                this.value = arg;
                return true;
            case 4:
                this.mode = arg;
                return true;
            default:
                return false;
        }
    }

    /**
     * Index 5 returns the type, which cannot be set through setAttr; unknown indices return -1.
     */
    public int getAttr(int attrID) {
        switch (attrID) {
            case 0:
                return this.max;
            case 1:
                return this.min;
            case 2:
                return this.state;
            case 3:
                return this.value;
            case 4:
                return this.mode;
            case 5:
                return this.type;
            default:
                return -1;
        }
    }

    public abstract void advance();

    /**
     * With no listener the event counts as handled and true is returned. The target must not be
     * null here.
     */
    protected final boolean fireEvent(int eventID) {
        // notify the target's listener, if any
        if (this.target.listener != null) {
            return this.target.listener.onEvent(this.target, this.type, eventID);
        } else {
            return true;
        }
    }

    /**
     * Clears the attribute's target Sprite reference, thus invalidating it.
     */
    public final void invalidate() {
        this.target = null;
    }

    /**
     * Returns true if this attribute is valid, otherwise false.
     * This is exactly the opposite of <code>invalidate()</code>.
     * @return True if the attribute refers to a valid Sprite, otherwise returns false
     */
    public final boolean isValid() {
        if (this.target != null) {
            return true;
        }

        return false;
    }

    /**
     * Reassigns this attribute to enable attribute reuse
     */
    public void reset(Sprite target, int type) {
        this.target = target;
        this.type = type;
        this.state = 18;
    }

} // END Attribute CLASS
