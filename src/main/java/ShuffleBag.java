/*
 * Holds copies of a set of frames in random order and steps through them by original index. The
 * constructor copies and rewinds each frame, then shuffles frames and indexes together so
 * order[slot] names the original index of the frame in that slot; next and previous find a slot by
 * original index, step one slot with wrap-around and return the original index there.
 */
import java.util.Random;

public final class ShuffleBag {

    private static Random random = new Random();

    private int[] order;
    private Frame[] items;

    public ShuffleBag(Frame[] items) {
        this.items = new Frame[items.length];
        this.order = new int[items.length];

        for (int i = 0; i < items.length; i++) {
            this.order[i] = i;
            this.items[i] = items[i].copy();
            this.items[i].rewind();
        }

        // shuffle frames together with their original indexes
        for (int i = 0; i < items.length; i++) {
            // get random index to exchange with
            int randomIndex = Math.abs(random.nextInt() % this.order.length);

            // exchange primary objects based on index
            Frame temp = this.items[randomIndex];
            // Frames and indexes are swapped in step so each slot keeps its pairing.
            int tempOrder = this.order[randomIndex];
            this.items[randomIndex] = this.items[i];
            this.order[randomIndex] = this.order[i];
            this.items[i] = temp;
            this.order[i] = tempOrder;
        }
    }

    /**
     * Takes a slot position, not an original index.
     */
    public final Frame get(int index) {
        return this.items[index];
    }

    public final int previous(int current) {
        int curr = this.indexOf(current);

        if (curr == 0) {
            return this.order[this.order.length - 1];
        } else {
            return this.order[curr - 1];
        }
    }

    public final int next(int current) {
        // With order {2, 0, 1}, next(1) finds slot 2, the last, and wraps to order[0] = 2;
        // previous(2) wraps to order[2] = 1.
        int curr = this.indexOf(current);

        if (curr == this.order.length - 1) {
            return this.order[0];
        } else {
            return this.order[curr + 1];
        }
    }

    public final int indexOf(int i) {
        for (int n = 0; n < this.order.length; n++) {
            if (this.order[n] == i) {
                return n;
            }
        }

        return -1;
    }

    public final int orderAt(int index) {
        return this.order[index];
    }

    public final void resetItem(int index) {
        // The slot is found by original index; its frame is reset as resetAll does.
        this.items[this.indexOf(index)].rewind();
    }

    /**
     * Unlike resetItem, also sets each frame back to frame 0 before rewinding.
     */
    public final void resetAll() {
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].setFrame(0);
            this.items[i].rewind();
        }
    }
} // END ShuffleBag CLASS
