import javax.microedition.media.control.VolumeControl;

/**
 * The game's volume: setVolume hands on to a sound player's MIDP volume control.
 */
public final class Volume {
    private final VolumeControl control;

    public Volume(VolumeControl control) {
        this.control = control;
    }

    public final void setVolume(int level) {
        // The level is passed on unchanged; VolumeControl takes 0 to 100.
        this.control.setLevel(level);
    }
}
