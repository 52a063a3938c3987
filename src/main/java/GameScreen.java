/*
 * Base class for game screens: a full-screen sprite group that, on construction, calls the
 * subclass's initLevel, adds an overlay holding a status bar for lives, and enters state 0. The
 * shared Resources and Panel are created in the static block, and their getters rebuild them if
 * they are null. Key input depends on mode: -8 is the in-game quit dialog built by showQuitDialog,
 * and -7 is a confirmation that calls onConfirm. Option events handle lost lives, game over and
 * high scores. Most other methods pass straight to GameMidlet.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * 游戏屏幕基类 - 所有游戏屏幕继承此类
 */
public abstract class GameScreen extends SpriteGroup implements Updatable {

    // ============================================================
    // 常量
    // ============================================================
    private static final int MODE_CONFIRM = -7;
    /**
     * Set by showQuitDialog; onKey restores savedMode when the dialog is cancelled.
     */
    private static final int MODE_QUIT = -8;

    // 本地化字符串ID
    private static final String MSG_YES = "M_YES";
    private static final String MSG_NO = "M_NO";
    private static final String MSG_INGAME_QUIT = "M_INGAME_QUIT";

    // ============================================================
    // 引擎和资源
    // ============================================================
    public GameMidlet engine;
    public int width;
    public int height;
    /**
     * Status bar in the overlay; onItemEvent updates it when a life is lost.
     */
    private StatusBar stats;
    private Frame animation;
    private SpriteGroup overlay;
    private SpriteGroup quitDialog;
    /**
     * Removed and dropped by tick once quitTimer reaches zero.
     */
    private Sprite timerItem;

    // 游戏状态
    public int mode;
    /**
     * Mode in force before the quit dialog opened.
     */
    private int savedMode;
    public int level = 0;
    private int counter = 0;
    private int lives = 3;
    /**
     * tick recomputes this only while it is above zero.
     */
    private int quitTimer;

    // ============================================================
    // 共享资源
    // ============================================================
    private static int dialogWidth;
    public static final int dialogX;
    private static Resources resources;
    private static Panel panel;
    private static int[] palette;

    // ============================================================
    // 静态初始化
    // ============================================================
    static {
        dialogWidth = 176;
        // Centres the dialog; for example, a screen width of 240 gives (240 - 176) / 2 = 32.
        // dialogWidth must be assigned first.
        dialogX = (GameCanvas.width - dialogWidth) / 2;
        // If creation fails, the stack trace is printed and resources stays null; getResources
        // then tries again.
        loadResources();
        createPanel();
    }

    // ============================================================
    // 构造函数和初始化
    // ============================================================
    
    /**
     * 构造游戏屏幕
     */
    public GameScreen(GameMidlet engine) {
        super(0, 0, GameCanvas.width, GameCanvas.height);
        this.engine = engine;
        this.width = GameCanvas.width;
        this.height = GameCanvas.height;
        
        // Runs before the overlay and stats exist, so subclass overrides of initLevel cannot use
        // them. Field initialisers such as lives = 3 have already run.
        initLevel();
        this.overlay = new SpriteGroup(0, 0, this.width, this.height);
        // The status bar is built after initLevel, so it shows any lives value the level set.
        this.overlay.add(this.stats = new StatusBar(this.lives));
        this.add(this.overlay);
        
        // A negative volume leaves the device volume unchanged.
        if (GameMidlet.volume >= 0) {
            GameCanvas.volumeControl.setVolume(GameMidlet.volume);
        }
        
        // The palette is static, built by the first screen and reused by later ones.
        if (palette == null) {
            palette = GameCanvas.createPalette(0, 0, 51);
        }
        
        setState(0);
    }

    // ============================================================
    // 资源管理
    // ============================================================

    private static void loadResources() {
        try {
            resources = GameMidlet.createResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createPanel() {
        // Width is two thirds of the screen: division binds before the shift, so 240 / 3 = 80, and
        // 80 << 1 = 160.
        panel = new Panel(-1, 3, 26, GameCanvas.width / 3 << 1);
    }

    public static Resources getResources() {
        if (resources == null) {
            loadResources();
        }
        return resources;
    }

    public static Panel getPanel() {
        if (panel == null) {
            createPanel();
        }
        return panel;
    }

    public static void showPanel(Panel panel) {
        GameMidlet.showPanel(panel);
    }

    public final void flush() {
        if (animation != null) {
            animation.clear();
        }
    }

    // ============================================================
    // 生命周期方法
    // ============================================================
    
    public abstract void onEnter();

    public void onShow() {
        
    }

    public abstract void onConfirm() throws IOException;

    public final Sprite addOption(String text, short id, int flags) {
        return GameMidlet.addItem(this, text, id, flags, null);
    }

    public static Sprite addOption(SpriteGroup group, String text, short id, int flags) {
        return GameMidlet.addItem(group, text, id, flags, null);
    }

    public abstract void onUpdate();

    public abstract void setPaused(boolean paused);

    public abstract void initLevel();

    public abstract int getScore();

    public final void pause() {
        this.engine.pause();
    }

    public final void loadData(byte[] data) {
        this.engine.loadData(data);
    }

    public static void saveData(String name, byte[] data) {
        GameMidlet.saveData(name, data);
    }

    public final DataInputStream openStream() {
        return this.engine.openStream();
    }

    public static DataInputStream openNamedStream(String name) {
        return GameMidlet.openNamedStream(name);
    }

    public void onLoad() {
        
    }

    public final void reset() {
        this.engine.reset();
    }

    public void kill() {
        // Also kills the overlay, which holds the status bar.
        super.kill();
        if (this.overlay != null) {
            this.overlay.kill();
        }

    }

    public boolean tick() {
        if (this.quitTimer > 0) {
            this.quitTimer = (int) Math.max(0L, 2000L - System.currentTimeMillis());
            // Clearing timerItem here pairs with the quitTimer > 0 guard, so this cleanup runs
            // only once.
            if (this.quitTimer == 0) {
                this.timerItem.kill();
                this.timerItem = null;
            }
        }

        return true;
    }

    public void onItemEvent(Sprite item) {
        // data[2] holds the id given when the option was added.
        switch (item.data[2]) {
            case -6:
                // A player with 3 lives reaches game over on the fourth loss, when lives drops to
                // -1.
                --this.lives;
                if (this.lives < 0) {
                    this.engine.pause();
                    this.addOption(this.engine.getProperty("M_GAME_OVER"), (short) -4, 48);
                    this.mode = -4;
                } else {
                    this.overlay.state = 1;
                    this.stats.setLives(this.lives);
                    this.addOption(this.engine.getProperty("M_LOST_LIFE"), (short) -3, 24);
                    this.mode = -3;
                }
                break;
            case -5:
                break;
            case -4:
                // If this is a new high score, another option with id -1 is added, whose own event
                // later resets the engine. Otherwise the case falls through and resets at once.
                if (this.engine.isHighScore(0)) {
                    this.addOption(this.engine.getProperty("M_NEW_HIGH_SCORE"), (short) -1, 48);
                    break;
                }
                // 未创新高分时按 -1 处理
            case -1:
                this.engine.reset();
                break;
            case -3:
                break;
        }

    }

    public void onItemFocus(Sprite item) {
        
    }

    public final boolean isItemEnabled(Sprite item) {
        return true;
    }

    public boolean onItemPointer(Sprite item, int x, int y) {
        return true;
    }

    public void onItemKey(Sprite item, int keyCode) {
        
    }

    public boolean onBack() {
        // Back always opens the quit dialog and returns false.
        showQuitDialog();
        return false;
    }

    public boolean canExit() {
        return true;
    }

    protected void showQuitDialog() {
        // Saved before switching, so cancelling with star can restore it.
        savedMode = mode;
        mode = MODE_QUIT;
        quitDialog = new SpriteGroup(0, 0, GameCanvas.width, GameCanvas.height);
        // Texts come from the engine's strings, with English fallbacks.
        Sprite item = GameMidlet.addItem(this.quitDialog, this.engine.getString(MSG_INGAME_QUIT, "Are you sure you want to quit?"), (short) 0, 0, null);
        String label;
        // With key hints on, each label is prefixed with its key, matching onKey: pound picks yes
        // and star picks no.
        if (GameMidlet.keyHints) {
            label = "# ".concat(this.engine.getString(MSG_YES, "yes"));
        } else {
            label = this.engine.getString(MSG_YES, "yes");
        }

        // Yes sits at the bottom right and no at the bottom left, both reporting to this screen.
        item = GameMidlet.addItem(this.quitDialog, label, (short) 10240, 0, null);
        item.setBottom(GameCanvas.height);
        item.setRight(GameCanvas.width);
        item.listener = this;
        if (GameMidlet.keyHints) {
            label = "* ".concat(this.engine.getString(MSG_NO, "no"));
        } else {
            label = this.engine.getString(MSG_NO, "no");
        }

        item = GameMidlet.addItem(this.quitDialog, label, (short) 10241, 0, null);
        item.setBottom(GameCanvas.height);
        item.setX(0);
        item.listener = this;
        this.engine.showDialog(this.quitDialog);
    }

    protected void hideQuitDialog() {
        this.quitDialog.kill();
        // Dropping the reference lets the next showQuitDialog build a fresh group.
        this.engine.getRoot().remove(this.quitDialog);
        this.quitDialog = null;
    }

    @Override
    public void onKey(int keyCode) {
        // Both the raw key code and its game action are checked; 15 and 17 are the left and right
        // soft keys.
        int gameAction = this.engine.getGameAction(keyCode);
        switch (mode) {
            case MODE_QUIT:
                // Star, as key or game action, or the left soft key (15) cancel: the dialog closes,
                // the saved mode comes back and the engine is reactivated. Pound, or the right soft
                // key (17), close the dialog and reset. Any other key is ignored.
                if (keyCode != Canvas.KEY_STAR && gameAction != Canvas.KEY_STAR && gameAction != 15) {
                    if (keyCode == Canvas.KEY_POUND || gameAction == Canvas.KEY_POUND || gameAction == 17) {
                        this.hideQuitDialog();
                        this.reset();
                    }
                } else {
                    this.hideQuitDialog();
                    this.mode = this.savedMode;
                    this.engine.setActive(true);
                }
                break;
            // Reuses quitDialog. Star, or the left soft key, kills it and runs onConfirm; pound,
            // or the right soft key, only kills it. Mode is not changed here.
            case MODE_CONFIRM:
                if (keyCode != Canvas.KEY_STAR && gameAction != Canvas.KEY_STAR && gameAction != 15) {
                    if (keyCode == Canvas.KEY_POUND || gameAction == Canvas.KEY_POUND || gameAction == 17) {
                        this.quitDialog.kill();
                    }
                } else {
                    this.quitDialog.kill();

                    try {
                        // Any exception from onConfirm, including IOException, is caught and
                        // ignored.
                        this.onConfirm();
                    } catch (Exception e) {
                        
                    }
                }
        }

    }
}
