/*
 * Keeps keyboard focus over a grid of focusable items held as a vector of column vectors, with the
 * focused cell tracked by focusRow and focusColumn. Items are appended to the newest column,
 * handleKey turns direction keys into row or column moves, and dispatchEvent passes other input to
 * the focused item. Each key move blurs the old item before a move method focuses the new one,
 * wraps at either end and passes over inactive items and empty columns.
 */
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class FocusNavigator extends SpriteGroup {

    private Vector columns = new Vector();
    private int focusRow = 0;
    private int focusColumn = 0;
    private boolean enabled = true;
    private boolean active = true;

    public FocusNavigator() {
        super();

        // This first column lets addItem and currentColumn find a column before any addColumn
        // call.
        this.columns.addElement(new Vector());
    }

    private Vector currentColumn() {
        return (Vector) this.columns.elementAt(this.focusColumn);
    }

    private Vector columnAt(int index) {
        if (index >= this.columns.size()) {
            return null;
        }
        return (Vector) this.columns.elementAt(index);
    }

    public final void addColumn() {
        this.columns.addElement(new Vector());
    }

    public final void addItem(Focusable item) {
        // Items go to the last column; only the very first item of the first column is focused on
        // add, matching the starting focusRow and focusColumn of 0.
        Vector v = this.columnAt(this.columns.size() - 1);

        // autofocus initial item
        if (v.size() == 0 && this.columns.size() == 1) {
            item.focus();
        }

        v.addElement(item);
    }

    private Focusable itemInCurrent(int index) {
        Vector v = this.currentColumn();

        if (index >= v.size()) {
            return null;
        }
        return (Focusable) v.elementAt(index);
    }

    private Focusable itemAt(int index, int column) {
        if (column >= this.columns.size()) {
            return null;
        }
        Vector v = this.columnAt(column);

        if (index >= v.size()) {
            return null;
        }
        return (Focusable) v.elementAt(index);
    }

    public final void focusItem(Focusable item) {
        // The old item is blurred before the search, so an item found in no column leaves nothing
        // focused while the indices stay as they were.
        Focusable focusedItem = this.itemInCurrent(this.focusRow);
        focusedItem.blur();
        Vector v;

        for (int col = 0; col < this.columns.size(); col++) {
            v = this.columnAt(col);

            for (int i = 0; i < v.size(); i++) {
                if (this.itemAt(i, col) == item) {
                    item.focus();
                    this.focusRow = i;
                    this.focusColumn = col;
                    return;
                }
            }
        }
    }

    public final void handleKey(int key) {
        if (!this.enabled) {
            return;
        }
        if (!this.active) {
            return;
        }
        // Keys are ignored when the focused item claims the key itself or when the grid is a
        // single column of at most one item.
        Vector v = this.currentColumn();
        Focusable focusedItem = this.itemInCurrent(this.focusRow);

        // single items allow no keys
        if (focusedItem == null || focusedItem.consumesKey(key) ||
                v.size() <= 1 && this.columns.size() <= 1) {
            return;
        }

        int action = GameCanvas.canvas.getGameAction(key);

        // With more than one column, UP and DOWN change column; with one column they fall through
        // to LEFT and RIGHT, which change row, or change column when the current column holds one
        // item.
        switch (action) {
            case Canvas.UP:
                if (this.columns.size() != 1) {
                    focusedItem.blur();
                    this.moveLeft(this.focusColumn);
                    break;
                }
            case Canvas.LEFT:
                if (v.size() == 1) {
                    focusedItem.blur();
                    this.moveLeft(this.focusColumn);
                } else {
                    focusedItem.blur();
                    this.moveUp(this.focusRow);
                }
                break;
            case Canvas.DOWN:
                if (this.columns.size() != 1) {
                    focusedItem.blur();
                    this.moveRight(this.focusColumn);
                    break;
                }
            case Canvas.RIGHT:
                if (v.size() == 1) {
                    focusedItem.blur();
                    this.moveRight(this.focusColumn);
                } else {
                    focusedItem.blur();
                    this.moveDown(this.focusRow);
                }
                break;
        }
    }

    public final void dispatchEvent(int key) {
        Focusable focusedItem = this.itemInCurrent(this.focusRow);
        if (focusedItem != null) {
            // Only the focused item receives the event; a focus row outside the current column
            // sends nothing.
            focusedItem.handleEvent(key);
        }
    }

    // =================================================================
    private void moveUp(int focus) {
        Vector v = this.currentColumn();
        // focus is the row to step from, not always focusRow: each recursive call steps on from
        // the last inactive row tried. With three rows, focus on 0 and row 2 inactive, index wraps
        // from -1 to 2, row 2 is skipped and the call from 2 lands on row 1.
        int index = focus;
        index--;

        if (index < 0) {
            index = v.size() - 1;
        }

        // index becomes current focus if no valid focus found
        if (!this.itemInCurrent(index).isActive()) {
            // Arriving back at focusRow means no other row is active, so the current row is
            // focused again even if inactive.
            if (index != this.focusRow) {
                this.moveUp(index);
                return;
            } else {
                index = this.focusRow;
            }
        }

        this.itemInCurrent(index).focus();
        this.focusRow = index;
    }

    private void moveDown(int focus) {
        Vector v = this.currentColumn();
        // Mirrors moveUp, stepping forward and wrapping from the last row to row 0.
        int index = focus;
        index++;

        if (index >= v.size()) {
            index = 0;
        }

        // index becomes current focus if no valid focus found
        if (!this.itemInCurrent(index).isActive()) {
            if (index != this.focusRow) {
                this.moveDown(index);
                return;
            } else {
                index = this.focusRow;
            }
        }

        this.itemInCurrent(index).focus();
        this.focusRow = index;
    }

    private void moveLeft(int focus) {
        int index = focus;
        index--;

        if (index < 0) {
            index = this.columns.size() - 1;
        }

        Vector v = this.columnAt(index);

        // An empty column is skipped.
        if (v.size() == 0) {
            this.moveLeft(index);
            return;
        }

        // focusRow is clamped to the target column's last row and stays clamped even if that
        // column is then passed over.
        if (this.focusRow >= v.size()) {
            this.focusRow = v.size() - 1;
        }

        if (!this.itemAt(this.focusRow, index).isActive() && this.hasActive(index)) {
            // select nearest item in column (shortest distance)
            int nearest = Integer.MAX_VALUE;
            // Starting nearest at Integer.MAX_VALUE lets the first active item win; the strict
            // comparison keeps the lower row on a tie, e.g. from row 2 with rows 0 and 4 active,
            // row 0 is chosen.
            Enumeration e = this.columnAt(index).elements();

            for (int i = 0; e.hasMoreElements(); i++) {
                Focusable item = (Focusable) e.nextElement();

                if (item.isActive() &&
                        Math.abs(this.focusRow - i) < Math.abs(this.focusRow - nearest)) {
                    // closer active item found
                    nearest = i;
                }
            }

            this.focusRow = nearest;
        } else {
            // index becomes current focus if no valid focus found
            if (!this.itemAt(this.focusRow, index).isActive()) {
                // Reached only when the column has no active item; coming back round to
                // focusColumn ends the search there.
                if (index != this.focusColumn) {
                    this.moveLeft(index);
                    return;
                } else {
                    index = this.focusColumn;
                }
            }
        }

        this.itemAt(this.focusRow, index).focus();
        this.focusColumn = index;
    }

    private void moveRight(int focus) {
        // Mirrors moveLeft, stepping to the next column and wrapping to column 0.
        int index = focus;
        index++;

        if (index >= this.columns.size()) {
            index = 0;
        }

        Vector v = this.columnAt(index);

        // An empty column is skipped.
        if (v.size() == 0) {
            this.moveRight(index);
            return;
        }

        if (this.focusRow >= v.size()) {
            this.focusRow = v.size() - 1;
        }

        if (!this.itemAt(this.focusRow, index).isActive() &&
                this.hasActive(index)) {
            // select nearest item in column (shortest distance)
            int nearest = Integer.MAX_VALUE;
            Enumeration e = this.columnAt(index).elements();

            for (int i = 0; e.hasMoreElements(); i++) {
                Focusable item = (Focusable) e.nextElement();

                if (item.isActive() &&
                        Math.abs(this.focusRow - i) < Math.abs(this.focusRow - nearest)) {
                    // closer active item found
                    nearest = i;
                }
            }

            this.focusRow = nearest;
        } else {
            // index becomes current focus if no valid focus found
            if (!this.itemAt(this.focusRow, index).isActive()) {
                if (index != this.focusColumn) {
                    this.moveRight(index);
                    return;
                } else {
                    index = this.focusColumn;
                }
            }
        }

        this.itemAt(this.focusRow, index).focus();
        this.focusColumn = index;
    }

    /**
     * Lets the column moves choose between picking the nearest active item and skipping the
     * column.
     */
    private final boolean hasActive(int column) {
        Vector v = this.columnAt(column);
        Enumeration e = v.elements();

        while (e.hasMoreElements()) {
            Focusable item = (Focusable) e.nextElement();

            if (item.isActive()) {
                return true;
            }
        }

        return false;
    }
}
