/**
 * An item that FocusNavigator moves the focus over.
 */
public interface Focusable {
    void focus();

    void blur();

    boolean consumesKey(int keyCode);

    void handleEvent(int keyCode);

    /**
     * An item that returns false is skipped when the focus moves.
     */
    boolean isActive();
}
