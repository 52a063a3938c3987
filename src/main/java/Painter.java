/**
 * Gives the background that OffscreenBuffer bakes under its source.
 */
public interface Painter {
    /**
     * GameCanvas.paint draws it centred on the canvas, under the root, on every paint.
     */
    Frame getBackground();
}
