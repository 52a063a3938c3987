/**
 * Receives a Sprite's events: attribute events, reel events, keys and the calls of focusable items.
 */
public interface Updatable {
    /**
     * An attribute of the given type on the sprite raised an event; false ends the attribute's step.
     */
    boolean onEvent(Sprite sprite, int type, int event);

    /**
     * A sprite raised an event, e.g. a reel: 1 a column stopped, 2 all stopped.
     */
    void onEvent(Sprite sprite, int event);

    void onKey(int keyCode);

    /**
     * False makes the focus skip the item.
     */
    boolean isItemEnabled(Sprite item);

    void onItemFocus(Sprite item);

    void onItemKey(Sprite item, int keyCode);

    /**
     * Called on fire for the focused item, and when a timed item's ticks run out.
     */
    void onItemEvent(Sprite item);
}
