import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Single canvas for the game: the constructor stores itself in instance, and the static fields
 * (config, unlocked, tick, the skill-menu cursors and the popup) outlive state changes, unlike the
 * per-screen counters that changeState resets.
 */
public final class EffectLayer extends BaseCanvas {
    /**
     * Frame counter raised once at the top of each paint; tick % 2 alternates the flashing
     * highlight boxes between red and yellow on successive frames, and the intro scrolls its
     * clouds with it.
     */
    public static int tick;
    /**
     * Command shown by state 111; setMenu stores it and handleMenuCommandKey forwards both presses
     * and releases to it.
     */
    private MenuCommand menu;
    /**
     * Per-screen frame counter, zeroed by changeState; the timed sequence, the loading bar, the
     * splash, the intro phases and both grid transitions all count with it, and each starts from 0
     * because changeState zeroes it on entry.
     */
    private int frame;
    public static Config config;
    /**
     * Cursor of whichever list is on screen; changeState zeroes it, so screens entered through
     * changeState open on their first entry.
     */
    private int menuIndex;
    public static EffectLayer instance;
    /**
     * Horizontal offset of the shop description text; zeroed when the selection moves and lowered
     * by 5 per paint until the text settles inside the box.
     */
    private int slideOffset;
    private String message;
    /**
     * Frames left for the shop or save message box; tickMessage consumes one per paint, so
     * showMessage's 15 keeps the box up for 15 frames.
     */
    private int messageTimer;
    /**
     * State that was active when setMenu switched to the command screen; read back through
     * getReturnState.
     */
    private int returnState;
    /**
     * One entry per spirit slot: 0 means open and -1 closed; the static block starts all five
     * closed and setUnlocked changes them.
     */
    public static int[] unlocked;
    /**
     * 0 while choosing a spirit in the slot list, 1 while that spirit's three-row submenu is open.
     */
    private int skillPage;
    /**
     * Selected spirit slot, 0 to 4; it also indexes config.player.slots and the columns of
     * descriptions.
     */
    private int skillIndex;
    /**
     * Row in the spirit submenu, 0 to 2: assign the spirit, open its stats (state 104), open its
     * description screen (state 105).
     */
    private int skillRow;
    /**
     * Row of descriptions shown by the description screen, 0 or 1, chosen with the left and right
     * keys.
     */
    private int descPage;
    /**
     * Two rows by five spirits, read as descriptions[descPage][skillIndex].
     */
    private String[][] descriptions = {{"\u501f\u7528\u708e\u5f66\u7684\u80fd\u529b\u53d1\u5c04\u51fa\u4e00\u679a\u706b\u7403\u3002LV\uff1a10\u53ef\u4e60\u5f97\u3002",
            "\u501f\u7528\u78d0\u77f3\u7684\u80fd\u529b\u77ed\u589e\u5f3a\u9632\u5fa1\u80fd\u529b\u3002LV\uff1a10\u53ef\u4e60\u5f97\u3002",
            "\u501f\u7528\u5578\u9e23\u7684\u80fd\u529b\u77ed\u65f6\u95f4\u5185\u5f3a\u5316\u6b66\u5668\u3002LV\uff1a10\u53ef\u4e60\u5f97\u3002",
            "\u501f\u7528\u67f3\u71d5\u7684\u80fd\u529b\u6cbb\u7597\u81ea\u5df1\u3002LV\uff1a10\u53ef\u4e60\u5f97\u3002",
            "\u501f\u7528\u67f3\u71d5\u7684\u80fd\u529b\u53ec\u5524\u5730\u523a\u653b\u51fb\u5bf9\u624b\u3002LV\uff1a10\u53ef\u4e60\u5f97\u3002"},
            {"\u5c06\u81ea\u8eab\u5e7b\u5316\u4e3a\u4e00\u53ea\u706b\u51e4\u3002LV\uff1a20\u53ef\u4e60\u5f97\u3002",
            "\u4ee5\u5176\u575a\u632f\u7684\u76ae\u80a4\u4fdd\u62a4\u4e3b\u89d2\u4e0d\u53d7\u4fb5\u5bb3\u3002LV\uff1a20\u53ef\u4e60\u5f97\u3002",
            "\u5c06\u5176\u7075\u529b\u6ce8\u5165\u5251\u5185\u4f7f\u5176\u65e0\u575a\u4e0d\u6467\u3002LV\uff1a20\u53ef\u4e60\u5f97\u3002",
            "\u53ec\u5524\u575a\u786c\u7684\u51b0\u5c71\u7ed9\u4e88\u654c\u4eba\u6c89\u75db\u6253\u51fb\u3002LV\uff1a20\u53ef\u4e60\u5f97\u3002",
            "\u67f3\u71d5\u5373\u4f7f\u5e7b\u5316\u4e5f\u662f\u6700\u7f8e\u7684\u82b1\u74e3\u59ff\u6001\u3002LV\uff1a20\u53ef\u4e60\u5f97\u3002"}};
    /**
     * Wrapped text of the current description; paintWizardDetail builds it on demand and the key
     * handler drops it whenever the row or screen changes, so the next paint rebuilds it for the
     * new text.
     */
    private PagedTextView pagedView = null;
    /**
     * Animation of the timed sequence; its clips are used as 3 = opening, 0 = target phase, 1 =
     * after the fifth target is hit, 2 = closing, at whose end the result goes to config.
     */
    private SpriteAnimation killSkill = new SpriteAnimation("/data/killSkill.data", (short) 169);
    // x/y offsets of the five hit targets, as pairs
    private final byte[] offsets = {0, -60, 57, -17, 36, 43, -36, 43, -57, -17};
    /**
     * Order in which the five targets of offsets appear; starts as 0..4 and is shuffled by
     * startKillSequence. Target t uses offsets[2t] and offsets[2t + 1], so target 1 sits at (57,
     * -17) from the screen centre.
     */
    private byte[] order = new byte[5];
    /**
     * Number of targets already hit, which is also the position in order of the target now shown.
     */
    private byte index;
    /**
     * True while the current target waits for a key; false while it plays its closing frames
     * before the next one appears.
     */
    private boolean waiting;
    private boolean targetHit;
    /**
     * Digit 0 to 9 the player must press, compared with key - 48 because the number keys report
     * the codes 48 ('0') to 57 ('9').
     */
    private int hitKey;
    /**
     * Width in pixels of each revealed half of the title logo, grown by 2 per frame up to 86;
     * onSoftKey waits for 86 before leaving the title.
     */
    private int slideX;
    /**
     * Gates the title logo reveal in intro phase 2; no code in this class sets it.
     */
    public static boolean visible;
    /**
     * True until the two opening effect bursts of the title have been spawned.
     */
    private boolean needsBurst = true;
    /**
     * Scrolling story text of states 112 and 113, built on the first paint and dropped when the
     * scroll ends, so a later showing starts fresh.
     */
    private PagedTextView storyView = null;
    /**
     * Pixels the story text has risen from the bottom edge, 3 per frame.
     */
    private int storyScroll;
    /**
     * Frames the opening story has held at its final position; after 50 the pending stage is
     * entered.
     */
    private int storyFrames;
    /**
     * Frames the closing image of state 113 stays up before the title returns; restored to 30
     * after use.
     */
    private int countdown = 30;
    /**
     * Source rectangles (x, y, width, height) inside image 202 for the pieces of the music screen:
     * two 22-pixel-wide pieces and two 11-pixel-wide ones.
     */
    private int[][] frameRects = {{0, 0, 22, 11}, {22, 0, 22, 11}, {44, 0, 11, 11}, {55, 0, 11, 11}};
    /**
     * Volume step 0 to 4; volumeLevel + 1 bars are lit, so the initial 2 matches the three true
     * entries of volumeBars.
     */
    private byte volumeLevel = 2;
    /**
     * Filled state of the five volume bars, rebuilt from volumeLevel after each press on the music
     * screen.
     */
    private boolean[] volumeBars = {true, true, true, false, false};
    /**
     * True when the music screen's selector is on the on/off row, false when it is on the volume
     * row; up and down toggle it.
     */
    private boolean musicMode = true;
    /**
     * Marker animation drawn below the selected world map node.
     */
    private SpriteAnimation playerAnim = new SpriteAnimation("/data/player.data", (short) 151);
    /**
     * Selected world map node: 0 is the hub and 1 to 4 sit left, below, above and right of it, as
     * placed by the node table in paint.
     */
    private int cursor = 0;
    /**
     * Paged text shared by the task tip screen (114) and the text screens of states 6 and 7;
     * onKeyState7 drops it on exit so the next of these screens loads its own text.
     */
    private PagedTextView tipView;
    /**
     * Loading screen visuals, created on the first loading frame that does not finish the load and
     * dropped once loadStage succeeds.
     */
    private SpriteAnimation wizardAnim;
    /**
     * Lines of the /xts resource, read once and kept for every later loading screen.
     */
    private static String[] tips;
    private PagedTextView loadingTipView;
    /**
     * Arrow highlight flags of the title menu, set by a left or right press and cleared by any key
     * release.
     */
    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Maps a title menu position to an action id and to the row of image 203 drawn for it;
     * position 3 holds 5, which onKeyState3 turns into state 6.
     */
    private int[] menuMap = {0, 1, 2, 5, 3, 6, 4};
    /**
     * Image keys of the splash, each shown for 25 frames; built lazily by getFrameIds.
     */
    private short[] frameIds;
    /**
     * Intro phase 0 to 3 in paintState11; onSoftKey moves it from 2 to 3.
     */
    private byte phase = 0;
    /**
     * Dialog text, portrait image key (-1 for none) and portrait side (-1 left, 1 right), set by
     * showDialog.
     */
    private PagedTextView dialogView;
    private int dialogIcon;
    private byte dialogIconPos;
    /**
     * config.stage saved by onStageSelected and re-entered when the continue prompt is confirmed.
     */
    private int savedStage;
    /**
     * Stage to load next; the loading state passes it to config.loadStage and the opening story
     * enters it when it ends.
     */
    private int pendingStage;
    /**
     * Cell 0 to 3 of the spinning icon, advanced by each drawSpinnerRow call.
     */
    private static int iconFrame;
    /**
     * Skill menu cursors are static, so they persist across visits: activeTab 0 shows stats and 1
     * the growth page; subTab 0 browses while 1 or 2 picks the stat group; skillCursor chooses
     * between that group's two rows.
     */
    private static int activeTab;
    private static int subTab;
    private static int skillCursor;
    /**
     * Points spent per frame while fire is held on the growth page; grows by one each frame and
     * drops to 0 on release.
     */
    private static int pointsSpent;
    /**
     * Banner shown over whatever state is painting; popupFrame indexes its open and close height
     * table in paint.
     */
    private static Popup popup;
    private static int popupFrame;
    /**
     * Small plain system font, set on the Graphics every frame and used to size text cells.
     */
    private static final Font font;

    static {
        // Layers and the image loader are set up once when the class loads, before the constructor
        // draws or requests any image.
        RenderQueue.initLayers(3, null);
        ImageCache.init(new ImageSource());
        // All five spirit slots start closed.
        unlocked = new int[]{-1, -1, -1, -1, -1};
        // Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(0, 0, 8);
    }

    /**
     * Builds the canvas, the game config and the start screens, then requests the intro images and
     * publishes the instance.
     */
    public EffectLayer(MIDlet midlet) {
        super(midlet);
        // order starts as the identity 0..4; startKillSequence only swaps entries, so it stays a
        // permutation.
        for (byte i = 0; i < this.order.length; i++) {
            this.order[i] = i;
        }
        RenderQueue.setFont(font);
        // Text cells are one font line high.
        PagedTextView.setCellSize(font.getHeight());
        // Full-screen mode is switched on before getWidth and getHeight are read, so the render
        // size covers the whole display.
        setFullScreenMode(true);
        config = new Config(this);
        RenderQueue.setScreenSize(getWidth(), getHeight());
        // The start screens come first; subState 3 is stored as the state to follow them.
        changeState(115, (byte) -1);
        new StartScreens(this);
        this.subState = 3;
        // Requested after changeState so that its ImageCache.clear call runs before these loads
        // rather than after them.
        ImageCache.getImage(123);
        ImageCache.getImage(119);
        ImageCache.getImage(120);
        ImageCache.getImage(121);
        ImageCache.getImage(122);
        ImageCache.getImage(126);
        ImageCache.getImage(123);
        ImageCache.getImage(223);
        ImageCache.getImage(124);
        ImageCache.getImage(125);
        // Published last, once config and the first state are set.
        instance = this;
    }

    /**
     * Shop screen (state 100): three item rows 35 pixels apart, each with a frame, its third of
     * the name strip in image 211, the item's price and icon; below them a cursor, the spinning
     * icon with the gold total, a boxed description of the selected item and, while messageTimer
     * runs, the purchase message.
     */
    private void paintShop(Graphics g) {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        short sw = RenderQueue.getScreenWidth();
        short sh = RenderQueue.getScreenHeight();
        int centerX = cx + (sw >> 1);
        int centerY = cy + (sh >> 1);
        drawBorder();
        RenderQueue.drawImage(152, cx + (sw - ImageCache.getImage(130).getWidth()) / 2, centerY - 115, 14, 0);
        RenderQueue.drawImageAnchored(207, cx + (sw - ImageCache.getImage(207).getWidth()) / 2, centerY - 95, (byte) 20, (byte) 0, 14, 0);
        for (int row = 0; row < 3; row++) {
            RenderQueue.drawImage(208, centerX - 50, centerY - 60 + row * 35, 14, 0);
            // Image 211 stacks the three names; row r takes the r-th third, so a 45-pixel-high
            // image gives 15-pixel strips starting at 0, 15 and 30.
            int regionY = row * (ImageCache.getImage(211).getHeight() / 3);
            int width = ImageCache.getImage(211).getWidth();
            RenderQueue.drawRegion((short) 211, centerX - 15, centerY - 55 + row * 35, 0, regionY, width, ImageCache.getImage(211).getHeight() / 3, (byte) 20, (byte) 0, 14, 0);
            // Rows map to hpPotion, mpPotion and talisman in that order, the same order
            // handleShopKey buys in.
            RenderQueue.drawText(new StringBuffer().append((row == 0 ? config.player.hpPotion : row == 1 ? config.player.mpPotion : config.player.talisman).getPrice()).toString(), centerX + 50, centerY - 57 + row * 35, 16777215, (byte) 20, 14, 0);
            int icon;
            switch (row) {
                case 0:
                    icon = 84;
                    break;
                case 1:
                    icon = 127;
                    break;
                default:
                    icon = 56;
                    break;
            }
            RenderQueue.drawImage(icon, centerX - 47, centerY - 52 + row * 35, 14, 0);
        }
        // The cursor follows menuIndex with the same 35-pixel row pitch.
        RenderQueue.drawImage(210, centerX - 70, centerY - 52 + 35 * this.menuIndex, 14, 0);
        drawSpinnerRow(centerX - 80, centerY + 75, (byte) 0, 14);
        drawNumber(263, config.player.gold, centerX - 50, centerY + 80, 9, 9, 14);
        // The box is one text line plus 5 pixels high; the black rectangle 3 pixels lower and
        // further right acts as its shadow.
        int boxHeight = g.getFont().getHeight() + 5;
        int boxY = centerY + 42;
        int boxX = centerX - 75;
        RenderQueue.drawRect(boxX + 3, boxY + 3, 150, boxHeight, 0, true, (byte) 20, 14, 0);
        RenderQueue.drawRect(boxX, boxY, 150, boxHeight, 4434431, true, (byte) 20, 14, 0);
        // the description scrolls inside the box, so clip to it and restore afterwards
        RenderQueue.setClip(centerX - 75, centerY + 42, 150, boxHeight, (byte) 20, 15, 0);
        // Text starts at centerX + 65 + slideOffset: 10 pixels inside the right edge of the
        // 150-wide box at first, then moving left as slideOffset falls.
        RenderQueue.drawText(new StringBuffer().append((this.menuIndex == 0 ? config.player.hpPotion : this.menuIndex == 1 ? config.player.mpPotion : config.player.talisman).getLabel()).toString(), centerX + 75 + this.slideOffset - 10, centerY + 47, 16777215, (byte) 20, 15, 0);
        RenderQueue.setClip(cx, cy, sw, sh, (byte) 20, 15, 0);
        // tickMessage both tests and counts down, so the box stays for exactly as many paints as
        // messageTimer held.
        if (tickMessage()) {
            RenderQueue.drawRect(cx + (sw - 200) / 2, cy + (sh - 30) / 2, 200, 30, 0, true, (byte) 20, 17, 0);
            RenderQueue.drawRect(cx + (sw - 200) / 2, cy + (sh - 30) / 2, 200, 30, 16777215, false, (byte) 20, 17, 0);
            RenderQueue.drawText(this.message, centerX, centerY, 16711680, (byte) 3, 17, 0);
        }
        // Scrolling stops once slideOffset reaches -135: the text then starts at centerX - 70, 5
        // pixels inside the box's left edge; from 0 in steps of 5 this takes 27 frames.
        if (centerX + 75 - 15 + this.slideOffset > centerX - 75) {
            this.slideOffset -= 5;
        }
        drawSoftKeys(0, 1);
    }

    /**
     * Shop keys, on press: the right soft key (-7) drops any message and returns to the game menu;
     * -6, -5 or '5' (53) buy the selected row; -2 or '8' and -1 or '2' move down and up, wrapping
     * between rows 0 and 2.
     */
    private void handleShopKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -7:
                    this.messageTimer = 0;
                    changeState(101, (byte) -1);
                    return;
                case -6:
                case -5:
                case 53: {
                    BattleScreen player = config.player;
                    switch (this.menuIndex) {
                        case 0:
                            buyItem(player.hpPotion);
                            return;
                        case 1:
                            buyItem(player.mpPotion);
                            return;
                        case 2:
                            buyItem(player.talisman);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case -2:
                case 56:
                    // Moving restarts the description scroll from the right.
                    this.slideOffset = 0;
                    this.menuIndex++;
                    if (this.menuIndex > 2) {
                        this.menuIndex = 0;
                        return;
                    }
                    break;
                case -1:
                case 50:
                    this.slideOffset = 0;
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 2;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Buys one unit. A full stack (count 99) is refused first, whatever the money; otherwise the
     * price must not exceed getProp(10), and on success count rises by one and the price is taken
     * from config.player.gold. Each outcome replaces the message and shows it for 15 frames.
     */
    private void buyItem(Item item) {
        int money = config.player.getProp(10);
        if (item.count < 99) {
            if (money >= item.getPrice()) {
                item.count++;
                config.player.gold -= item.getPrice();
                StringBuffer buffer = new StringBuffer("\u8d2d\u4e70\u6210\u529f,").append(item.getCaption()).append("\u6570\u91cf:");
                showMessage(buffer.append(item.count).toString());
                return;
            }
            showMessage("\u8d2d\u4e70\u5931\u8d25,\u6ca1\u6709\u8db3\u591f\u7684\u94b1");
            return;
        }
        showMessage("\u8d2d\u4e70\u5931\u8d25,\u7269\u54c1\u5df2\u6ee1");
    }

    private void showMessage(String msg) {
        this.messageTimer = 15;
        this.message = msg;
    }

    /**
     * Returns whether a message is showing and counts its timer down; the shop and the game menu
     * call it once per paint.
     */
    private boolean tickMessage() {
        if (this.messageTimer > 0) {
            this.messageTimer--;
            return true;
        }
        return false;
    }

    /**
     * In-game menu (state 101): five framed rows 36 pixels apart, labels taken as 12-pixel strips
     * of image 204 (row r from y = 12r), a cursor at the selected row and a message box after a
     * successful save.
     */
    private void paintGameMenu() {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        short sw = RenderQueue.getScreenWidth();
        short sh = RenderQueue.getScreenHeight();
        int centerX = cx + (sw >> 1);
        int centerY = cy + (sh >> 1);
        int width = ImageCache.getImage(204).getWidth();
        ImageCache.getImage(204).getHeight();
        drawBorder();
        RenderQueue.drawImage(130, cx + (sw - ImageCache.getImage(130).getWidth()) / 2, cy + 45, 14, 0);
        for (int row = 0; row < 5; row++) {
            RenderQueue.drawImage(115, cx + (sw - ImageCache.getImage(115).getWidth()) / 2, centerY - 90 + row * 36, 15, 0);
            RenderQueue.drawRegion((short) 204, cx + (sw - width) / 2, centerY - 75 + row * 36, 0, row * 12, width, 12, (byte) 20, (byte) 0, 16, 0);
        }
        // Tutorial flags 7 or 22 flash a box on the first row and flag 9 on the second,
        // alternating red and yellow with tick.
        if (config.getFlags()[7] == 1 || config.getFlags()[22] == 1) {
            RenderQueue.drawRect(cx + (sw - ImageCache.getImage(115).getWidth()) / 2 + 13, centerY - 90 + 16, 75, 10, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 16, 0);
        }
        if (config.getFlags()[9] == 1) {
            RenderQueue.drawRect(cx + (sw - ImageCache.getImage(115).getWidth()) / 2 + 13, centerY - 90 + 16 + 36, 75, 10, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 16, 0);
        }
        int menuX = cx + (sw - ImageCache.getImage(115).getWidth()) / 2;
        // The cursor sits left of the row frame, overlapping it by 5 pixels.
        RenderQueue.drawImage(1, menuX - ImageCache.getImage(1).getWidth() + 5, centerY - 80 + this.menuIndex * 36, 15, 0);
        if (tickMessage()) {
            RenderQueue.drawRect(cx + (sw - 100) / 2, cy + (sh - 30) / 2, 100, 30, 0, true, (byte) 20, 17, 0);
            RenderQueue.drawRect(cx + (sw - 100) / 2, cy + (sh - 30) / 2, 100, 30, 16777215, false, (byte) 20, 17, 0);
            RenderQueue.drawText("\u5df2\u4fdd\u5b58", centerX, centerY, 16711680, (byte) 3, 17, 0);
        }
        drawSoftKeys(0, 1);
    }

    /**
     * Continue prompt (state 108), on press: -6 sets player property 111 to 0 and re-enters
     * savedStage through onStageSelected; -7 returns to the title.
     */
    private void handleRestartKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -7:
                    changeState(3, (byte) -1);
                    break;
                case -6:
                    config.player.setProp(111, 0);
                    onStageSelected(this.savedStage);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a command prompt: remembers the current state for getReturnState and writes state 111
     * directly, bypassing changeState, so frame, menuIndex, the key mask and the image cache stay
     * as they were for the screen underneath.
     */
    private void setMenu(MenuCommand cmd) {
        this.menu = cmd;
        this.returnState = getState();
        this.state = 111;
    }

    /**
     * Draws a soft key label 5 pixels in from a bottom corner: anchor 36 is BOTTOM|LEFT and 40 is
     * BOTTOM|RIGHT; a null label draws nothing.
     */
    private static void drawSoftKey(String text, boolean isLeft) {
        if (text == null) {
            return;
        }
        if (isLeft) {
            RenderQueue.drawText(text, RenderQueue.getCameraX() + 5, RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 5, 16777215, (byte) 36, 1, 2);
            return;
        }
        RenderQueue.drawText(text, RenderQueue.getCameraX() + RenderQueue.getScreenWidth() - 5, RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 5, 16777215, (byte) 40, 1, 2);
    }

    /**
     * Draws the left and right soft key images, the two 15-pixel rows of image 159; -1 hides a
     * side, and any other value just shows that side's fixed image.
     */
    private static void drawSoftKeys(int leftLabel, int rightLabel) {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        if (leftLabel != -1) {
            RenderQueue.drawRegion((short) 159, cx + 3, cy + RenderQueue.getScreenHeight() - 3, 0, 0, 33, 15, (byte) 36, (byte) 0, 100, 2);
        }
        if (rightLabel != -1) {
            RenderQueue.drawRegion((short) 159, cx + RenderQueue.getScreenWidth() - 3, cy + RenderQueue.getScreenHeight() - 3, 0, 15, 33, 15, (byte) 40, (byte) 0, 100, 2);
        }
    }

    /**
     * Game menu keys, on press: -7 resumes play (state 5); a confirm key opens spirits (103),
     * skills (102) or the shop (100), saves, or opens the task tip (114) with subState 101 so
     * leaving it comes back here.
     */
    private void handleGameMenuKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -7:
                    changeState(5, (byte) -1);
                    break;
                case -6:
                case -5:
                case 53:
                    switch (this.menuIndex) {
                        case 0:
                            changeState(103, (byte) -1);
                            return;
                        case 1:
                            changeState(102, (byte) -1);
                            return;
                        case 2:
                            changeState(100, (byte) -1);
                            return;
                        case 3:
                            // messageTimer is set only when saving returns normally; after an
                            // IOException the menu shows no message.
                            try {
                                Config.saveGame();
                                this.messageTimer = 10;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        case 4:
                            changeState(114, (byte) -1);
                            this.subState = 101;
                            return;
                        default:
                            return;
                    }
                case -2:
                case 56:
                    this.menuIndex++;
                    this.menuIndex %= 5;
                    return;
                case -1:
                case 50:
                    // Adding 4 and taking mod 5 steps back one without going negative, so 0
                    // becomes 4.
                    this.menuIndex += 4;
                    this.menuIndex %= 5;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Character screen (state 102). Tab 0 shows hp and mp as current/max pairs and four stats; tab
     * 1 shows the experience bars of powerStats or rateStats with the skill points and gold. The
     * end of the method also spends skill points while fire or -6 is held.
     */
    private void paintSkillMenu() {
        BattleScreen player = config.player;
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        int centerX = cx + (RenderQueue.getScreenWidth() >> 1);
        short sw = RenderQueue.getScreenWidth();
        int x = cx + (sw - ImageCache.getImage(152).getWidth()) / 2;
        short sh = RenderQueue.getScreenHeight();
        int y = cy + (sh - ImageCache.getImage(152).getHeight()) / 2;
        RenderQueue.drawImage(152, x, y, 13, 0);
        x += 10;
        y += 20;
        RenderQueue.drawRegion((short) 257, x, y, activeTab == 1 ? 71 : 0, 0, 71, 24, (byte) 20, (byte) 0, 13, 0);
        RenderQueue.drawRegion(activeTab == 0 ? (short) 258 : (short) 259, x + 20, y + 4, 0, 0, 28, 14, (byte) 20, (byte) 0, 13, 0);
        int transform = activeTab == 1 ? 2 : 0;
        RenderQueue.drawImageAnchored(260, x + (activeTab == 1 ? -2 : 77), y, (byte) 20, (byte) transform, 13, 0);
        x += 85;
        RenderQueue.drawRegion((short) 257, x, y, activeTab == 1 ? 0 : 71, 0, 71, 24, (byte) 20, (byte) 0, 13, 0);
        RenderQueue.drawRegion(activeTab == 1 && subTab == 0 ? (short) 258 : (short) 259, x + 20, y + 4, 28, 0, 28, 14, (byte) 20, (byte) 0, 13, 0);
        if (config.getFlags()[9] == 1) {
            RenderQueue.drawRect(x + 3, y, 65, 20, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 16, 0);
        }
        switch (activeTab) {
            case 0: {
                x -= 80;
                int top = y + ImageCache.getImage(257).getHeight() + 5;
                RenderQueue.drawImage(160, x, top, 13, 0);
                // values pairs index i with i + 2: hpLeft with maxHp and curMp with maxMp.
                int[] values = {player.hpLeft, player.curMp, player.maxHp, player.maxMp};
                for (int i = 0; i < 3; i++) {
                    RenderQueue.drawRegion((short) 261, x + 60, top + i * 23 + 5, i * 22, 0, 22, 12, (byte) 20, (byte) 0, 13, 0);
                }
                for (int i = 0; i < 2; i++) {
                    drawNumber(263, values[i], x + 90, top + i * 23 + 28, 9, 9, 13);
                    // The slash glyph goes right after the current value's digits, 9 pixels each:
                    // hp 85 of 120 draws 85 at x + 90, the slash at x + 108 and 120 at x + 115.
                    RenderQueue.drawRegion((short) 57, x + new StringBuffer().append(values[i]).toString().length() * 9 + 90, top + i * 23 + 28, 0, 0, 8, 12, (byte) 20, (byte) 0, 13, 0);
                    drawNumber(263, values[i + 2], x + new StringBuffer().append(values[i]).toString().length() * 9 + 97, top + i * 23 + 28, 9, 9, 13);
                }
                x += 84;
                RenderQueue.drawImage(139, x, top, 13, 0);
                RenderQueue.drawImage(0, x + 20, top + 5, 13, 0);
                int[] icons = {60, 50, 2, 129};
                x -= 80;
                int statY = top + 59 + 10;
                for (int i = 0; i < icons.length; i++) {
                    RenderQueue.drawImage(icons[i], x, statY + i * 22, 13, 0);
                }
                int[] stats = {player.power, player.defense, player.critRate, player.skillPoints};
                for (int i = 0; i < 4; i++) {
                    RenderQueue.drawRegion((short) 262, x + ImageCache.getImage(129).getWidth() + 15, statY + i * 22 + 2, 0, i * 12, 36, 12, (byte) 20, (byte) 0, 13, 0);
                    if (i == 2) {
                        // critRate is followed by the second 8-pixel glyph of image 57, placed
                        // after its digits like the slash above.
                        RenderQueue.drawRegion((short) 57, x + new StringBuffer().append(stats[2]).toString().length() * 9 + 85, statY + 44 + 2, 8, 0, 8, 12, (byte) 20, (byte) 0, 13, 0);
                    }
                    drawNumber(263, stats[i], x + 85, statY + i * 22 + 3, 9, 9, 13);
                }
                drawSoftKeys(-1, 1);
                break;
            }
            case 1: {
                x -= 80;
                int top = y + ImageCache.getImage(257).getHeight() + 15;
                for (int i = 0; i < 2; i++) {
                    RenderQueue.drawImage(139, x + i * 84, top, 13, 0);
                    RenderQueue.drawRegion((short) 192, x + i * 84 + 12, top + 4, i * 37, 0, 37, 14, (byte) 20, (byte) 0, 14, 0);
                }
                if (config.getFlags()[9] == 1) {
                    RenderQueue.drawRect(x, top - 1, 63, 23, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 16, 0);
                }
                int points = player.skillPoints;
                drawNumber(263, points, x + ImageCache.getImage(129).getWidth() + 40, top + 108 + 3, 9, 9, 13);
                RenderQueue.drawRegion((short) 262, x + ImageCache.getImage(129).getWidth() + 5, top + 110, 0, 36, 36, 12, (byte) 20, (byte) 0, 13, 0);
                RenderQueue.drawImage(129, x, top + 105, 13, 0);
                drawSpinnerRow(x, top + 130, (byte) 0, 13);
                drawNumber(263, player.gold, x + 30, top + 135, 9, 9, 13);
                // subTab 0 draws the power rows with no selection frame; 1 frames the power group
                // and 2 the rate group, with markers at skillCursor's row, the two rows 40 pixels
                // apart.
                switch (subTab) {
                    case 0:
                        RenderQueue.drawRegion((short) 155, x, top + 35, 0, 0, 34, 12, (byte) 20, (byte) 0, 13, 0);
                        drawNumber(263, player.powerStats.getCLevel() + 1, x + 40, top + 36, 9, 9, 13);
                        RenderQueue.drawRegion((short) 156, x + 60, top + 35, 23, 0, 12, 12, (byte) 20, (byte) 0, 13, 0);
                        RenderQueue.drawRegion((short) 155, x, top + 75, 0, 12, 34, 12, (byte) 20, (byte) 0, 13, 0);
                        drawNumber(263, player.powerStats.getDLevel() + 1, x + 40, top + 76, 9, 9, 13);
                        RenderQueue.drawRegion((short) 156, x + 60, top + 75, 23, 0, 12, 12, (byte) 20, (byte) 0, 13, 0);
                        drawStatBar(centerX, top + 50, player.powerStats.getCExp(), player.powerStats.expToNextC(), 0, 0, 13);
                        drawStatBar(centerX, top + 90, player.powerStats.getDExp(), player.powerStats.expToNextD(), 1, 1, 13);
                        break;
                    case 1:
                        RenderQueue.drawRegion((short) 155, x, top + 35, 0, 0, 34, 12, (byte) 20, (byte) 0, 13, 0);
                        drawNumber(263, player.powerStats.getCLevel() + 1, x + 40, top + 36, 9, 9, 13);
                        RenderQueue.drawRegion((short) 156, x + 60, top + 35, 23, 0, 12, 12, (byte) 20, (byte) 0, 13, 0);
                        if (config.getFlags()[9] == 1) {
                            RenderQueue.drawRect(x + 20, top + 49, 112, 12, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 16, 0);
                        }
                        drawStatBar(centerX, top + 50, player.powerStats.getCExp(), player.powerStats.expToNextC(), 0, 0, 13);
                        drawStatBar(centerX, top + 90, player.powerStats.getDExp(), player.powerStats.expToNextD(), 1, 1, 13);
                        RenderQueue.drawRegion((short) 155, x, top + 75, 0, 12, 34, 12, (byte) 20, (byte) 0, 13, 0);
                        drawNumber(263, player.powerStats.getDLevel() + 1, x + 40, top + 76, 9, 9, 13);
                        RenderQueue.drawRegion((short) 156, x + 60, top + 75, 23, 0, 12, 12, (byte) 20, (byte) 0, 13, 0);
                        RenderQueue.drawImage(199, x, top, 13, 0);
                        RenderQueue.drawImage(154, x + 5, top + 50 + skillCursor * 40, 13, 0);
                        RenderQueue.drawImage(154, x + 135, top + 50 + skillCursor * 40, 13, 0);
                        drawSoftKeys(0, 1);
                        break;
                    case 2:
                        RenderQueue.drawRegion((short) 155, x, top + 35, 0, 24, 34, 12, (byte) 20, (byte) 0, 13, 0);
                        drawNumber(263, player.rateStats.getCLevel() + 1, x + 40, top + 36, 9, 9, 13);
                        RenderQueue.drawRegion((short) 156, x + 60, top + 35, 23, 0, 12, 12, (byte) 20, (byte) 0, 13, 0);
                        drawStatBar(centerX, top + 50, player.rateStats.getCExp(), player.rateStats.expToNextC(), 0, 0, 13);
                        drawStatBar(centerX, top + 90, player.rateStats.getDExp(), player.rateStats.expToNextD(), 1, 1, 13);
                        RenderQueue.drawRegion((short) 155, x, top + 75, 0, 36, 34, 12, (byte) 20, (byte) 0, 13, 0);
                        drawNumber(263, player.rateStats.getDLevel() + 1, x + 40, top + 76, 9, 9, 13);
                        RenderQueue.drawRegion((short) 156, x + 60, top + 75, 23, 0, 12, 12, (byte) 20, (byte) 0, 13, 0);
                        RenderQueue.drawImage(199, x + 84, top, 13, 0);
                        RenderQueue.drawImage(154, x + 5, top + 50 + skillCursor * 40, 13, 0);
                        RenderQueue.drawImage(154, x + 135, top + 50 + skillCursor * 40, 13, 0);
                        drawSoftKeys(0, 1);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        drawBorder();
        // Spending needs fire or -6 held and a group chosen (subTab 1 or 2); otherwise pointsSpent
        // returns to 0 so the next hold starts slowly again.
        if (!KeyInput.isFire()) {
            if (!KeyInput.isKeyDown(-6, false)) {
                pointsSpent = 0;
                return;
            }
        }
        if (subTab == 0) {
            pointsSpent = 0;
            return;
        }
        // Tutorial flag 9 moves from 1 to 2 once the player spends here; the flashing boxes test
        // for 1, so they stop.
        if (config.getFlags()[9] == 1) {
            config.getFlags()[9] = 2;
        }
        // while the key is held, spend an ever larger amount of points per frame
        if (player.skillPoints > pointsSpent) {
            // pointsSpent goes 1, 2, 3, ... so four held frames spend 1 + 2 + 3 + 4 = 10 points;
            // nothing is spent once skillPoints is no longer above pointsSpent.
            pointsSpent++;
            switch (subTab) {
                case 1:
                    switch (skillCursor) {
                        case 0:
                            // When the add call returns true, player.refreshAll runs, and for the
                            // power group loadWeaponData as well.
                            if (player.powerStats.addCExp(pointsSpent)) {
                                player.refreshAll();
                                player.loadWeaponData();
                            }
                            break;
                        case 1:
                            if (player.powerStats.addDExp(pointsSpent)) {
                                player.refreshAll();
                                player.loadWeaponData();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (skillCursor) {
                        case 0:
                            if (player.rateStats.addCExp(pointsSpent)) {
                                player.refreshAll();
                            }
                            break;
                        case 1:
                            if (player.rateStats.addDExp(pointsSpent)) {
                                player.refreshAll();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The pool loses the same amount that was just added as experience.
            player.skillPoints -= pointsSpent;
        }
    }

    /**
     * Character screen keys, on press. Tab 0: -7 back to the game menu, right (-4 or '6') to tab
     * 1. Tab 1 with subTab 0: left back to tab 0, down into the power group. Inside a group: right
     * picks rate, left picks power, down and up move skillCursor, and up from row 0 leaves the
     * group.
     */
    private void handleSkillKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (activeTab) {
                case 0:
                    switch (key) {
                        case -7:
                            changeState(101, (byte) -1);
                            return;
                        case -4:
                        case 54:
                            activeTab = 1;
                            return;
                        default:
                            return;
                    }
                case 1:
                    switch (key) {
                        // After -7 the subTab switch below still runs for the same key, but none
                        // of its cases match -7.
                        case -7:
                            changeState(101, (byte) -1);
                            break;
                        default:
                            break;
                    }
                    switch (subTab) {
                        case 0:
                            switch (key) {
                                case -3:
                                case 52:
                                    activeTab = 0;
                                    return;
                                case -2:
                                case 56:
                                    subTab = 1;
                                    return;
                                default:
                                    return;
                            }
                        case 1:
                        case 2:
                            switch (key) {
                                case -4:
                                case 54:
                                    subTab = 2;
                                    break;
                                case -3:
                                case 52:
                                    subTab = 1;
                                    return;
                                case -2:
                                case 56:
                                    skillCursor = 1;
                                    return;
                                case -1:
                                case 50:
                                    if (skillCursor == 0) {
                                        subTab = 0;
                                        return;
                                    }
                                    skillCursor = 0;
                                    return;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The sign selects the action and the magnitude the slot: setUnlocked(3) opens slot 2 (entry
     * 0) and setUnlocked(-3) closes it (-1). 0, or a magnitude above 5, indexes outside the array
     * and throws.
     */
    public static void setUnlocked(int typeFlag) {
        unlocked[Math.abs(typeFlag) - 1] = typeFlag > 0 ? 0 : -1;
    }

    /**
     * Spirit list (state 103): five slots 40 pixels apart drawn open (image 109) or closed (image
     * 110), a frame on skillIndex, a marker beside the spirit in spiritSlot, and on page 1 a
     * three-row submenu 19 pixels apart with its cursor on skillRow.
     */
    private void paintSkillList() {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        short sw = RenderQueue.getScreenWidth();
        int x = cx + (sw - ImageCache.getImage(104).getWidth()) / 2;
        short sh = RenderQueue.getScreenHeight();
        int y = cy + (sh - ImageCache.getImage(104).getHeight()) / 2;
        RenderQueue.drawImage(104, x, y, 13, 0);
        // Source x of each slot's 25-pixel-wide icon: 75, 100, 0, 50 and 25 for slots 0 to 4.
        int[] iconOffsets = new int[5];
        iconOffsets[0] = 75;
        iconOffsets[1] = 100;
        iconOffsets[3] = 50;
        iconOffsets[4] = 25;
        for (int i = 0; i < 5; i++) {
            RenderQueue.drawImage(99, x + 20, y + 15 + i * 40, 13, 0);
            RenderQueue.drawRegion(unlocked[i] == 0 ? (short) 109 : (short) 110, x + 23, y + 17 + i * 40, iconOffsets[i], 0, 25, 27, (byte) 20, (byte) 0, 13, 0);
        }
        RenderQueue.drawImage(101, x + 19, y + 14 + this.skillIndex * 40, 13, 0);
        // Tutorial flags flash slot frames: flag 7 on slot 4 (y + 15 + 4 * 40 - 1 = y + 174) and
        // flag 22 on slot 3 (y + 134).
        if (config.getFlags()[7] == 1) {
            RenderQueue.drawRect(x + 19, y + 174, 33, 33, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 13, 0);
        }
        if (config.getFlags()[22] == 1) {
            RenderQueue.drawRect(x + 19, y + 134, 33, 33, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 13, 0);
        }
        int slot = 0;
        switch (config.player.spiritSlot) {
            case 0:
                slot = 0;
                break;
            case 1:
                slot = 1;
                break;
            case 2:
                slot = 2;
                break;
            case 3:
                slot = 3;
                break;
            case 4:
                slot = 4;
                break;
            default:
                break;
        }
        // spiritSlot -1 means no spirit is assigned, so no marker is drawn.
        if (config.player.spiritSlot != -1) {
            RenderQueue.drawRegion((short) 107, x + 60, y + 22 + slot * 40, 0, 120, 23, 12, (byte) 20, (byte) 0, 13, 0);
        }
        switch (this.skillPage) {
            case 1:
                RenderQueue.drawImage(102, x + 115, y + 14, 13, 0);
                for (int i = 0; i < 3; i++) {
                    RenderQueue.drawRegion((short) 107, x + 123, y + 18 + i * 19, 0, 120 + i * 12, 23, 12, (byte) 20, (byte) 0, 13, 0);
                }
                RenderQueue.drawImage(103, x + 122, y + 17 + this.skillRow * 19, 13, 0);
                // The submenu's first row flashes while flag 7 or 22 is set.
                if (config.getFlags()[7] != 1 && config.getFlags()[22] != 1) {
                    break;
                }
                RenderQueue.drawRect(x + 122, y + 17, 24, 14, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 13, 0);
                break;
            default:
                break;
        }
        drawBorder();
        drawSoftKeys(0, 1);
    }

    /**
     * On page 0 a confirm key opens the submenu for an open slot and shows a popup for a closed
     * one; up and down stop at slots 0 and 4 without wrapping. On page 1 -7 returns to page 0, -5
     * or '5' runs skillRow, and up and down stop at rows 0 and 2.
     */
    private void handleSkillListKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            if (this.skillPage == 0) {
                switch (key) {
                    case -7:
                        changeState(101, (byte) -1);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        if (unlocked[this.skillIndex] == 0) {
                            this.skillPage = 1;
                            return;
                        }
                        showPopup(new Popup("\u7cbe\u7075\u672a\u5f00\u542f", 10, true));
                        return;
                    case -2:
                    case 56:
                        if (this.skillIndex < 4) {
                            this.skillIndex++;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.skillIndex > 0) {
                            this.skillIndex--;
                            return;
                        }
                        break;
                    default:
                        return;
                }
            } else {
                switch (key) {
                    case -7:
                        this.skillPage = 0;
                        break;
                    case -5:
                    case 53:
                        switch (this.skillRow) {
                            case 0: {
                                // slotIds maps slot i to id i, so the selected slot becomes the
                                // player's spirit.
                                byte[] slotIds = new byte[5];
                                slotIds[1] = 1;
                                slotIds[2] = 2;
                                slotIds[3] = 3;
                                slotIds[4] = 4;
                                config.player.setSpiritSlot(slotIds[this.skillIndex]);
                                return;
                            }
                            case 1:
                                changeState(104, (byte) -1);
                                return;
                            case 2:
                                changeState(105, (byte) -1);
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case 56:
                        if (this.skillRow < 2) {
                            this.skillRow++;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.skillRow > 0) {
                            this.skillRow--;
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Spirit stats (state 104): the unit of slot skillIndex drawn and animated at a fixed spot,
     * its name cell from image 105, then level, hp, mp and experience as value/max pairs, power,
     * crit rate and defense, all in digits from image 106.
     */
    private void paintSkillDetail(Graphics g) {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        Unit unit = config.player.slots[this.skillIndex];
        int level = unit.level + 1;
        int curHp = unit.hpLeft;
        int maxHp = unit.maxHp;
        int curMp = unit.curMp;
        int maxMp = unit.maxMp;
        int exp = unit.exp;
        int expToNext = unit.expToNext;
        int power = unit.power;
        int defense = unit.defense;
        int critRate = unit.critRate;
        short sw = RenderQueue.getScreenWidth();
        int x = cx + (sw - ImageCache.getImage(104).getWidth()) / 2;
        short sh = RenderQueue.getScreenHeight();
        int y = cy + (sh - ImageCache.getImage(104).getHeight()) / 2;
        RenderQueue.drawImage(104, x, y, 13, 0);
        unit.posX = x + 40;
        unit.posY = y + 50;
        // The unit is moved to this spot before drawing and its animation advanced once per paint.
        unit.draw(g);
        unit.anim.advance();
        RenderQueue.drawRegion((short) 105, x + 70, y + 14, 31 * this.skillIndex, 0, 31, 15, (byte) 20, (byte) 0, 13, 0);
        RenderQueue.drawRegion((short) 108, x + 110, y + 14, 0, 0, 37, 13, (byte) 20, (byte) 0, 13, 0);
        for (int i = 0; i < 2; i++) {
            RenderQueue.drawRegion((short) 108, x + 70, y + 35 + i * 20, 0, 13 + i * 13, 37, 13, (byte) 20, (byte) 0, 13, 0);
        }
        for (int i = 0; i < 4; i++) {
            RenderQueue.drawRegion((short) 108, x + 20, y + 80 + i * 25, 0, 39 + i * 13, 37, 13, (byte) 20, (byte) 0, 13, 0);
        }
        // The current value's digit width places the separator: hp 123 is 27 pixels wide, so the
        // separator sits at x + 127 and the maximum starts at x + 137.
        int hpWidth = new StringBuffer().append(curHp).toString().length() * 9;
        drawNumber(106, level, x + 140, y + 14, 9, 12, 13);
        drawNumber(106, curHp, x + 100, y + 35, 9, 12, 13);
        RenderQueue.drawRegion((short) 98, x + hpWidth + 100, y + 35, 0, 0, 10, 11, (byte) 20, (byte) 0, 13, 0);
        drawNumber(106, maxHp, x + hpWidth + 110, y + 35, 9, 12, 13);
        int mpWidth = new StringBuffer().append(curMp).toString().length() * 9;
        drawNumber(106, curMp, x + 100, y + 55, 9, 12, 13);
        RenderQueue.drawRegion((short) 98, x + mpWidth + 100, y + 55, 0, 0, 10, 11, (byte) 20, (byte) 0, 13, 0);
        drawNumber(106, maxMp, x + mpWidth + 110, y + 55, 9, 12, 13);
        int expWidth = new StringBuffer().append(exp).toString().length() * 9;
        drawNumber(106, exp, x + 70, y + 80, 9, 12, 13);
        RenderQueue.drawRegion((short) 98, x + expWidth + 70, y + 80, 0, 0, 10, 11, (byte) 20, (byte) 0, 13, 0);
        drawNumber(106, expToNext, x + expWidth + 80, y + 80, 9, 12, 13);
        drawNumber(106, power, x + 70, y + 105, 9, 12, 13);
        int critRateWidth = new StringBuffer().append(critRate).toString().length() * 9;
        drawNumber(106, critRate, x + 70, y + 130, 9, 12, 13);
        RenderQueue.drawRegion((short) 98, x + critRateWidth + 70, y + 130, 10, 0, 10, 11, (byte) 20, (byte) 0, 13, 0);
        drawNumber(106, defense, x + 70, y + 155, 9, 12, 13);
        drawBorder();
    }

    /**
     * Only -7 acts, returning to the spirit list.
     */
    private void handleSkillDetailKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -7:
                    changeState(103, (byte) -1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Spirit description screen (state 105): the unit animated at a fixed spot, its name cell, two
     * tabs 80 pixels apart with captions from image 107, a frame on descPage and the wrapped
     * description below.
     */
    private void paintWizardDetail(Graphics g) {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        Unit unit = config.player.slots[this.skillIndex];
        short sw = RenderQueue.getScreenWidth();
        int x = cx + (sw - ImageCache.getImage(104).getWidth()) / 2;
        short sh = RenderQueue.getScreenHeight();
        int y = cy + (sh - ImageCache.getImage(104).getHeight()) / 2;
        RenderQueue.drawImage(104, x, y, 13, 0);
        unit.posX = x + 35;
        unit.posY = y + 45;
        unit.draw(g);
        unit.anim.advance();
        RenderQueue.drawRegion((short) 105, x + 80, y + 20, 31 * this.skillIndex, 0, 31, 15, (byte) 20, (byte) 0, 13, 0);
        // Caption source y per spirit is 0, 48, 12, 36 and 24; the second tab adds 60, so spirit
        // 1's second caption comes from y = 108.
        int[] nameOffsets = new int[5];
        nameOffsets[1] = 48;
        nameOffsets[2] = 12;
        nameOffsets[3] = 36;
        nameOffsets[4] = 24;
        for (int i = 0; i < 2; i++) {
            RenderQueue.drawImage(139, x + 15 + i * 80, y + 70, 13, 0);
            RenderQueue.drawRegion((short) 107, x + 35 + i * 80, y + 75, 0, i * 60 + nameOffsets[this.skillIndex], 23, 12, (byte) 20, (byte) 0, 14, 0);
        }
        RenderQueue.drawImage(199, x + 15 + this.descPage * 80, y + 70, 13, 0);
        // Built once per row and spirit; the key handler nulls it on every change, so this branch
        // then rebuilds the text.
        if (this.pagedView == null) {
            this.pagedView = new PagedTextView(new ColoredText(this.descriptions[this.descPage][this.skillIndex]), 120, RenderQueue.getScreenHeight());
            this.pagedView.invalidate(true);
        }
        this.pagedView.setOrigin(x + 32, y + 105);
        RenderQueue.enqueue(this.pagedView, 13, 0);
        drawBorder();
    }

    /**
     * Screen of state 116; pressed ? key : 0 turns releases into 0, which matches no case, so only
     * presses act: -7 goes to the title and -6 to state 117.
     */
    private void handleHelpKey(int key, boolean pressed) {
        switch (pressed ? key : 0) {
            case -7:
                changeState(3, (byte) -1);
                return;
            case -6:
                changeState(117, (byte) -1);
                break;
            default:
                break;
        }
    }

    /**
     * State 117, presses only: -7 ends the MIDlet; -6 asks the platform to open a web address, and
     * if that throws the screen stays as it is.
     */
    private void handleExitKey(int key, boolean pressed) {
        switch (pressed ? key : 0) {
            case -7:
                this.midlet.notifyDestroyed();
                return;
            case -6:
                try {
                    this.midlet.platformRequest("http://more-games.example/go");
                    return;
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Left and right select description row 1 or 0 and -7 returns to the spirit list; each drops
     * pagedView so the text is rebuilt.
     */
    private void handleWizardDetailKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -7:
                    changeState(103, (byte) -1);
                    this.pagedView = null;
                    return;
                case -4:
                case 54:
                    this.pagedView = null;
                    this.descPage = 1;
                    break;
                case -3:
                case 52:
                    this.pagedView = null;
                    this.descPage = 0;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the timed sequence (state 106): opening clip 3 plays once, the first target waits for
     * a random digit, and order is shuffled.
     */
    public final void startKillSequence() {
        changeState(106, (byte) -1);
        this.killSkill.setAnim(3);
        this.killSkill.setRepeat(1);
        this.index = 0;
        this.waiting = true;
        this.hitKey = MathUtil.random(10);
        // shuffle the order in which the targets appear
        for (int i = 0; i <= this.order.length / 2; i++) {
            // i runs from 0 to 2 (5 / 2 = 2, inclusive), so three swaps, each with a random
            // position in the whole array; swapping keeps every target in order exactly once.
            int swapWith = MathUtil.random(this.order.length);
            byte tmp = this.order[i];
            this.order[i] = this.order[swapWith];
            this.order[swapWith] = tmp;
        }
    }

    /**
     * Ends the wait on the current target and records whether it was hit; paint then plays that
     * target's closing frames and moves on.
     */
    private void resolveTarget(boolean hit) {
        this.waiting = false;
        this.targetHit = hit;
    }

    /**
     * A key counts only during the target clip (0), while a target waits and after frame has
     * passed 2.
     */
    private void handleTimedKey(int key, boolean isPressedNow) {
        if (isPressedNow && this.killSkill.getAnimIndex() == 0 && this.waiting && this.frame > 2) {
            // With flag 120 at 0 wrong keys are ignored and the target waits for the right digit;
            // otherwise the first key decides, so hitKey 7 is hit by key 55 ('7') and missed by
            // any other key.
            if (config.getFlags()[120] == 0 && this.hitKey != key - 48) {
                return;
            }
            if (this.hitKey == key - 48) {
                resolveTarget(true);
            } else {
                resolveTarget(false);
            }
            // frame restarts so the closing frames play from their first cell.
            this.frame = 0;
        }
    }

    /**
     * Routes a press to the handler of the current state once the popup check passes; other states
     * go to BaseCanvas.
     */
    protected final void keyPressed(int key) {
        // While a popup exists the press is consumed and not recorded in pressedMask.
        if (!popupAllowsInput(true)) {
            return;
        }
        // Marks the key as held in KeyInput's mask.
        KeyInput.pressedMask |= KeyInput.toMask(key);
        switch (this.state) {
            case 100:
                handleShopKey(key, true);
                return;
            case 101:
                handleGameMenuKey(key, true);
                return;
            case 102:
                handleSkillKey(key, true);
                return;
            case 103:
                handleSkillListKey(key, true);
                return;
            case 104:
                handleSkillDetailKey(key, true);
                return;
            case 105:
                handleWizardDetailKey(key, true);
                return;
            case 106:
                handleTimedKey(key, true);
                return;
            case 107:
                handleWorldMapKey(key, true);
                return;
            case 108:
                handleRestartKey(key, true);
                return;
            case 109:
                handleConfirmKey(key, true);
                return;
            case 110:
                handleMusicKey(key, true);
                return;
            case 111:
                handleMenuCommandKey(key, true);
                return;
            // The task tip uses the release-only handler of the text screens, so presses do
            // nothing there.
            case 114:
                onKeyState7(key, true);
                return;
            case 115:
                StartScreens.handleKey(key);
                return;
            case 116:
                handleHelpKey(key, true);
                return;
            case 117:
                handleExitKey(key, true);
                return;
            default:
                super.keyPressed(key);
                return;
        }
    }

    /**
     * Forwards presses and releases to the current command.
     */
    private void handleMenuCommandKey(int key, boolean isPressedNow) {
        this.menu.onChoice(key, isPressedNow);
    }

    /**
     * Music screen (state 110), presses only. -7 returns to the menu recorded in subState (3
     * title, 4 pause). On the on/off row right turns music off and left turns it on, starting
     * track 5 if nothing plays; on the volume row they step volumeLevel.
     */
    private void handleMusicKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -7:
                    switch (this.subState) {
                        case 3:
                            changeState(3, (byte) -1);
                            break;
                        case 4:
                            changeState(4, (byte) -1);
                            break;
                        default:
                            break;
                    }
                    break;
                case -4:
                case 54:
                    if (!this.musicMode) {
                        if (this.volumeLevel < 4) {
                            this.volumeLevel++;
                            // Volume is (volumeLevel + 1) * (100 / 5), 20 per step: level 2 gives
                            // 60 and level 4 gives 100.
                            MusicPlayer.setVolume((this.volumeLevel + 1) * (100 / this.volumeBars.length));
                        }
                        break;
                    }
                    MusicPlayer.setEnabled(false);
                    break;
                case -3:
                case 52:
                    if (!this.musicMode) {
                        if (this.volumeLevel >= 0) {
                            this.volumeLevel--;
                            MusicPlayer.setVolume((this.volumeLevel + 1) * (100 / this.volumeBars.length));
                        }
                        break;
                    }
                    MusicPlayer.setEnabled(true);
                    if (MusicPlayer.getCurrentMusic() == -1) {
                        MusicPlayer.play(5, -1);
                    }
                    break;
                case -2:
                case 56:
                    // Only two rows exist, so up and down both toggle.
                    this.musicMode = !this.musicMode;
                    this.menuIndex = 0;
                    break;
                case -1:
                case 50:
                    this.musicMode = !this.musicMode;
                    this.menuIndex = 0;
                    break;
                default:
                    break;
            }
            // The bars are rebuilt after each press: entries 0 to volumeLevel lit, the rest
            // cleared.
            for (int i = 0; i < this.volumeBars.length; i++) {
                this.volumeBars[i] = false;
            }
            for (int i = 0; i < this.volumeLevel + 1; i++) {
                this.volumeBars[i] = true;
            }
        }
    }

    /**
     * World map (state 107), presses only. Confirm enters the selected node if progress marks it
     * reached: the hub gives stage 14 when flag 11 is 1 and 13 otherwise, and nodes 1 to 4 give
     * stages 0, 5, 6 and 9. Directions move between the hub and the four nodes around it.
     */
    private void handleWorldMapKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            boolean[] progress = config.getProgress();
            switch (key) {
                case -5:
                case 53:
                    if (progress[this.cursor]) {
                        switch (this.cursor) {
                            case 0:
                                if (config.getFlags()[11] == 1) {
                                    onStageSelected(14);
                                    return;
                                }
                                onStageSelected(13);
                                return;
                            case 1:
                                onStageSelected(0);
                                return;
                            case 2:
                                onStageSelected(5);
                                return;
                            case 3:
                                onStageSelected(6);
                                return;
                            case 4:
                                onStageSelected(9);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case -4:
                case 54:
                    // From the hub, right goes to node 4 if reached, and from node 1 right returns
                    // to the hub; the other three directions follow the same pattern with nodes 1,
                    // 2 and 3.
                    switch (this.cursor) {
                        case 0:
                            if (progress[4]) {
                                this.cursor = 4;
                                return;
                            }
                            break;
                        case 1:
                            this.cursor = 0;
                            return;
                        default:
                            return;
                    }
                    break;
                case -3:
                case 52:
                    switch (this.cursor) {
                        case 0:
                            if (progress[1]) {
                                this.cursor = 1;
                                return;
                            }
                            break;
                        case 4:
                            this.cursor = 0;
                            return;
                        default:
                            return;
                    }
                    break;
                case -2:
                case 56:
                    switch (this.cursor) {
                        case 0:
                            if (progress[2]) {
                                this.cursor = 2;
                                return;
                            }
                            break;
                        case 3:
                            this.cursor = 0;
                            return;
                        default:
                            return;
                    }
                    break;
                case -1:
                case 50:
                    switch (this.cursor) {
                        case 0:
                            if (progress[3]) {
                                this.cursor = 3;
                                return;
                            }
                            break;
                        case 2:
                            this.cursor = 0;
                            return;
                        default:
                            return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // true when no popup is showing; a finished popup is dismissed by a key press
    private static boolean popupAllowsInput(boolean acceptInput) {
        // Any non-null popup blocks input; a press on a visible popup calls resetCount(0), while
        // releases and invisible popups are only swallowed.
        if (popup != null) {
            if (!popup.isVisible()) {
                return false;
            }
            if (acceptInput) {
                popup.resetCount(0);
            }
            return false;
        }
        return true;
    }

    protected final void keyReleased(int key) {
        // The key is cleared before the popup check, so a key released while a popup blocks input
        // does not stay marked as held.
        KeyInput.clearKey(key);
        if (!popupAllowsInput(false)) {
            return;
        }
        switch (this.state) {
            case 100:
                handleShopKey(key, false);
                return;
            case 101:
                handleGameMenuKey(key, false);
                return;
            case 102:
                handleSkillKey(key, false);
                return;
            case 103:
                handleSkillListKey(key, false);
                return;
            case 104:
                handleSkillDetailKey(key, false);
                return;
            case 105:
                handleWizardDetailKey(key, false);
                return;
            case 106:
                handleTimedKey(key, false);
                return;
            case 107:
                handleWorldMapKey(key, false);
                return;
            case 108:
                handleRestartKey(key, false);
                return;
            case 109:
                handleConfirmKey(key, false);
                return;
            case 110:
                handleMusicKey(key, false);
                return;
            case 111:
                handleMenuCommandKey(key, false);
                return;
            case 114:
                onKeyState7(key, false);
                return;
            case 115:
                StartScreens.handleKey(key);
                return;
            case 116:
                handleHelpKey(key, false);
                return;
            case 117:
                handleExitKey(key, false);
                return;
            default:
                super.keyReleased(key);
                return;
        }
    }

    /**
     * Sound prompt (state 109), on press: -6 enables music and starts track 5, -7 disables it;
     * both then go to the title.
     */
    private void handleConfirmKey(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -7:
                    MusicPlayer.setEnabled(false);
                    changeState(3, (byte) -1);
                    break;
                case -6:
                    MusicPlayer.setEnabled(true);
                    MusicPlayer.play(5, -1);
                    changeState(3, (byte) -1);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Per-frame entry: sets the font, advances tick, paints the current state into the render
     * queue, adds the popup, then sorts, renders and clears the queue, so draw calls made during a
     * frame show in that frame only.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        tick++;
        switch (this.state) {
            case 100:
                paintShop(g);
                break;
            case 101:
                paintGameMenu();
                break;
            case 102:
                paintSkillMenu();
                break;
            case 103:
                paintSkillList();
                break;
            case 104:
                paintSkillDetail(g);
                break;
            case 105:
                paintWizardDetail(g);
                break;
            case 106: {
                RenderQueue.fillScreen(0);
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                short sh = RenderQueue.getScreenHeight();
                int centerX = cx + (sw >> 1);
                int centerY = cy + (sh >> 1);
                // Clip changes at a clip's last frame: 1 moves to 2, 2 ends the sequence and
                // passes targetHit to config, 3 starts the target phase with frame 0.
                this.killSkill.advance();
                if (this.killSkill.isLastFrame()) {
                    switch (this.killSkill.getAnimIndex()) {
                        case 1:
                            this.killSkill.setAnim(2);
                            break;
                        case 2:
                            changeState(5, (byte) -1);
                            // targetHit here is the last target's result: true when the fifth
                            // target was hit, since clip 1 follows only that, and false after a
                            // miss.
                            config.finishKillSkill(this.targetHit);
                            break;
                        case 3:
                            this.killSkill.setAnim(0);
                            this.frame = 0;
                            break;
                        default:
                            break;
                    }
                }
                if (this.killSkill.getAnimIndex() == 0) {
                    byte[] frames;
                    // A waiting target opens through cells 0, 1, 2 and a resolved one closes
                    // through 2, 1, 0; Math.min holds the last cell while frame runs past 2.
                    if (this.waiting) {
                        frames = new byte[]{0, 1, 2};
                    } else {
                        frames = new byte[]{2, 1, 0};
                    }
                    RenderQueue.drawRegion((short) 170, centerX + this.offsets[this.order[this.index] << 1], centerY + this.offsets[(this.order[this.index] << 1) + 1], frames[Math.min(this.frame, frames.length - 1)] * 30, 0, 30, 30, (byte) 3, (byte) 0, 101, 1);
                    // Targets already hit stay drawn with cell 0.
                    for (int i = 0; i < this.index; i++) {
                        RenderQueue.drawRegion((short) 170, centerX + this.offsets[this.order[i] << 1], centerY + this.offsets[(this.order[i] << 1) + 1], 0, 0, 30, 30, (byte) 3, (byte) 0, 101, 1);
                    }
                    // Once the closing frames are done the next target waits with a new digit; a
                    // hit advances index and the fifth hit starts clip 1, while a miss starts clip
                    // 2.
                    if (!this.waiting && this.frame >= frames.length) {
                        this.waiting = true;
                        this.hitKey = MathUtil.random(10);
                        if (this.targetHit) {
                            if (++this.index >= this.order.length) {
                                this.killSkill.setAnim(1);
                            }
                        } else {
                            this.killSkill.setAnim(2);
                        }
                        this.frame = 0;
                    } else if (this.frame++ > 23 && config.getFlags()[120] == 1) {
                        resolveTarget(false);
                        this.frame = 0;
                    } else if (this.frame > 3) {
                        // Digit cells in image 171 are 14 pixels wide, so hitKey picks source x =
                        // 14 * hitKey.
                        RenderQueue.drawRegion((short) 171, centerX + this.offsets[this.order[this.index] << 1], centerY + this.offsets[(this.order[this.index] << 1) + 1], this.hitKey * 14, 0, 14, 20, (byte) 3, (byte) 0, 102, 1);
                        // With flag 120 at 0 the prompt blinks two frames on and two off, by
                        // getFrameCount() / 2 % 2.
                        if (config.getFlags()[120] == 0 && BaseCanvas.getFrameCount() / 2 % 2 == 0) {
                            RenderQueue.drawText("\u8bf7\u6309", centerX - 10, cy + 60, 16777215, (byte) 24, 102, 1);
                            RenderQueue.drawText(new StringBuffer().append(this.hitKey).toString(), centerX - 10 + 5, cy + 60, 16776960, (byte) 20, 102, 1);
                            RenderQueue.drawText("\u952e!", centerX + 10, cy + 60, 16777215, (byte) 20, 102, 1);
                        }
                    }
                }
                // The game scene is drawn in full beneath the sequence.
                config.fullRedraw = true;
                config.draw(g);
                RenderQueue.drawAnimation(this.killSkill, centerX, centerY, (byte) 0, this.killSkill.getAnimIndex(), this.killSkill.getFrameIndex(), 100, 1);
                break;
            }
            case 107: {
                boolean[] progress = config.getProgress();
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                short sh = RenderQueue.getScreenHeight();
                int centerX = cx + (sw >> 1);
                int centerY = cy + (sh >> 1);
                // per node: image, x, y, label region (x, y, w, h), label offset x, y
                int[][] nodes = {
                        {150, 5, -14, 12, 54, 71, 24, 0, 0, 5, -14},
                        {148, -74, 1, 12, 28, 68, 24, -10, 0, 0},
                        {147, -1, 98, 12, 107, 69, 23, 0, 20, 0, 0},
                        {146, -1, -115, 1, 2, 91, 23, 0, -20, 0, 0},
                        {149, 75, -6, 12, 83, 70, 21, 15, 40, 0, 0}};
                RenderQueue.drawImageAnchored(145, centerX, centerY, (byte) 3, (byte) 0, 0, 0);
                // progress holds one entry per node; unreached nodes and their labels are not
                // drawn.
                for (int i = 0; i < progress.length; i++) {
                    if (progress[i]) {
                        RenderQueue.drawImageAnchored(nodes[i][0], centerX + nodes[i][1], centerY + nodes[i][2], (byte) 3, (byte) 0, 0, 0);
                        RenderQueue.drawRegion((short) 173, centerX + nodes[i][1] + nodes[i][7], centerY + nodes[i][2] + nodes[i][8], nodes[i][3], nodes[i][4], nodes[i][5], nodes[i][6], (byte) 3, (byte) 0, 0, 0);
                    }
                }
                this.playerAnim.advance();
                // The marker stands 30 pixels below the selected node's label offset.
                RenderQueue.drawAnimation(this.playerAnim, centerX + nodes[this.cursor][1], centerY + nodes[this.cursor][2] + nodes[this.cursor][8] + 30, (byte) 0, this.playerAnim.getAnimIndex(), this.playerAnim.getFrameIndex(), 11, 0);
                RenderQueue.setCamera(0, 0);
                break;
            }
            case 108: {
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                RenderQueue.drawText("\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", cx + (RenderQueue.getScreenWidth() >> 1), cy + (RenderQueue.getScreenHeight() >> 1), 16777215, (byte) 3, 1, 0);
                // The left label pairs with -6 and the right one with -7 in handleRestartKey.
                drawSoftKey("\u662f", true);
                drawSoftKey("\u5426", false);
                break;
            }
            case 109: {
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                short sh = RenderQueue.getScreenHeight();
                int centerX = cx + (sw >> 1);
                int centerY = cy + (sh >> 1);
                RenderQueue.fillScreen(0);
                RenderQueue.drawText("\u662f\u5426\u5f00\u542f\u97f3\u6548?", centerX, centerY, 16777215, (byte) 3, 1, 0);
                // The labels pair with -6 and -7 in handleConfirmKey.
                drawSoftKey("\u662f", true);
                drawSoftKey("\u5426", false);
                break;
            }
            case 110: {
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                int centerY = cy + (RenderQueue.getScreenHeight() >> 1);
                int centerX = cx + (sw >> 1);
                RenderQueue.drawImageAnchored(130, centerX, centerY, (byte) 3, (byte) 0, 13, 0);
                drawBorder();
                int width = ImageCache.getImage(202).getWidth();
                int height = ImageCache.getImage(202).getHeight();
                // The on/off row sits four heights of image 202 above the centre and the volume
                // row 10 pixels below it.
                RenderQueue.drawRegion((short) 202, centerX - 60, centerY - (height << 2), this.frameRects[0][0], this.frameRects[0][1], this.frameRects[0][2], this.frameRects[0][3], (byte) 20, (byte) 0, 15, 0);
                RenderQueue.drawRegion((short) 202, centerX - (60 - width / 3), centerY - (height << 2), this.frameRects[2][0], this.frameRects[2][1], this.frameRects[2][2], this.frameRects[2][3], (byte) 20, (byte) 0, 15, 0);
                RenderQueue.drawRegion((short) 202, centerX + 30, centerY - (height << 2), this.frameRects[0][0], this.frameRects[0][1], this.frameRects[0][2], this.frameRects[0][3], (byte) 20, (byte) 0, 15, 0);
                RenderQueue.drawRegion((short) 202, centerX + (30 + width / 3), centerY - (height << 2), this.frameRects[3][0], this.frameRects[3][1], this.frameRects[3][2], this.frameRects[3][3], (byte) 20, (byte) 0, 15, 0);
                RenderQueue.drawRegion((short) 202, centerX - 60, centerY + 10, this.frameRects[1][0], this.frameRects[1][1], this.frameRects[1][2], this.frameRects[1][3], (byte) 20, (byte) 0, 15, 0);
                // Bar i is 15 + 8i high with its top at centerY + 60 - 8i, so every bottom lines
                // up at centerY + 75; bar 4 is 47 high from centerY + 28.
                for (int i = 0; i < 5; i++) {
                    RenderQueue.drawRect(centerX - 62 + i * 25, centerY + 60 - (i << 3), 15, 15 + (i << 3), 16776960, this.volumeBars[i], (byte) 0, 15, 0);
                }
                int selX;
                int selY;
                // On the on/off row the selector covers the left choice while music is enabled and
                // moves 90 pixels right when it is off.
                if (this.musicMode) {
                    selX = centerX - 65 + (MusicPlayer.isEnabled() ? 0 : 90);
                    selY = centerY - (height << 2) - 5;
                } else {
                    selX = centerX - 65;
                    selY = centerY + 5;
                }
                RenderQueue.drawRect(selX, selY, width / 2 + 10, height + 10, 6579300, true, (byte) 20, 14, 0);
                drawSoftKeys(-1, 1);
                break;
            }
            case 111: {
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                short sh = RenderQueue.getScreenHeight();
                int centerX = cx + (sw >> 1);
                int centerY = cy + (sh >> 1);
                RenderQueue.fillScreen(0);
                RenderQueue.drawText(this.menu.getPromptText(), centerX, centerY, 16777215, (byte) 3, 1, 0);
                drawSoftKey(this.menu.getPositiveLabel(), true);
                drawSoftKey(this.menu.getNegativeLabel(), false);
                break;
            }
            case 112: {
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                short sh = RenderQueue.getScreenHeight();
                RenderQueue.drawRect(cx, cy, sw, sh, 0, true, (byte) 20, 1, 0);
                // Built once on entry, sw - 40 wide.
                if (this.storyView == null) {
                    this.storyView = new PagedTextView(new ColoredText("\u5927\u9b54\u738b\u6ce2\u65ec\u4ee5\u51cc\u98ce\u6751\u4e3a\u8d77\u70b9\uff0c\u4f01\u56fe\u7edf\u6cbb\u5929\u5730\uff0c\u4f46\u5f53\u4ed6\u7684\u8ba1\u8c0b\u5373\u5c06\u5f00\u59cb\u7684\u65f6\u5019\uff0c\u4e00\u4f4d\u9053\u4fa0\u51fa\u73b0\u4e86\u3002\u8fd9\u4f4d\u9053\u4fa0\u8eab\u540e\u8ddf\u968f5\u53ea\u7075\u517d\uff0c\u4ed6\u662f\u8fd9\u4e2a\u4e16\u754c\u7684\u6551\u661f\u5417\uff1f"), sw - 40, sh);
                    this.storyView.invalidate(true);
                }
                // The text's top is storyScroll pixels above the bottom edge, so it rises 3 pixels
                // per frame.
                this.storyView.setOrigin(cx + 30, cy + sh - this.storyScroll);
                RenderQueue.enqueue(this.storyView, 1, 0);
                // Rising stops once storyScroll reaches sh - 100: on a 320-high screen at 222
                // after 74 frames; it then holds 51 frames before the stage starts.
                if (this.storyScroll < sh - 100) {
                    this.storyScroll += 3;
                    break;
                }
                this.storyFrames++;
                if (this.storyFrames > 50) {
                    // Reset before leaving, so a later opening story starts at the bottom again.
                    this.storyScroll = 0;
                    this.storyFrames = 0;
                    this.storyView = null;
                    onStageSelected(this.pendingStage);
                }
                break;
            }
            case 113: {
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                short sh = RenderQueue.getScreenHeight();
                RenderQueue.drawImage(58, cx, cy, 1, 0);
                if (this.storyView == null) {
                    this.storyView = new PagedTextView(new ColoredText("\u5927\u9b54\u738b\u88ab\u5c01\u5370\u4e86\uff0c\u4f46\u662f\u4f1a\u4e0d\u4f1a500\u5e74\u540e\u4ed6\u53c8\u4f1a\u627e\u4e00\u4e2a\u4eba\u66ff\u4ed6\u6253\u7834\u5c01\u5370\u6765\u5371\u5bb3\u4e16\u754c\u5462\uff1f\u5f53\u7136\u90a3\u662f\u4ee5\u540e\u7684\u4e8b\u4e86\uff0c\u6700\u5c11\u6211\u4eec\u73b0\u5728\u80fd\u548c\u5e73\u7684\u5ea6\u8fc7500\u5e74\u3002"), sw - 40, sh);
                    this.storyView.invalidate(true);
                }
                this.storyView.setOrigin(cx + 30, cy + sh - this.storyScroll);
                RenderQueue.enqueue(this.storyView, 1, 0);
                // The ending text keeps rising; once storyScroll passes sw + 180 (423 on a
                // 240-wide screen, after 141 frames) image 182 is drawn centred and countdown runs
                // down from 30, so 31 more frames pass before the title.
                this.storyScroll += 3;
                if (this.storyScroll > sw + 180) {
                    int endX = cx + (sw - ImageCache.getImage(182).getWidth()) / 2;
                    RenderQueue.drawImage(182, endX, cy + (sh - ImageCache.getImage(182).getHeight()) / 2, 1, 0);
                    if (--this.countdown < 0) {
                        this.storyView = null;
                        this.storyScroll = 0;
                        this.countdown = 30;
                        changeState(3, (byte) -1);
                    }
                }
                break;
            }
            case 114: {
                short cx = RenderQueue.getCameraX();
                short cy = RenderQueue.getCameraY();
                short sw = RenderQueue.getScreenWidth();
                short sh = RenderQueue.getScreenHeight();
                int centerX = cx + (sw >> 1);
                int centerY = cy + (sh >> 1);
                drawBorder();
                RenderQueue.drawImage(152, cx + (sw - ImageCache.getImage(130).getWidth()) / 2, centerY - 115, 14, 0);
                if (this.tipView == null) {
                    // The task text is read once per visit from the /task resource; flags[30]
                    // picks the line, and a negative or too large index keeps the fallback text.
                    String[] lines = ResourceCondition.readLines("".getClass().getResourceAsStream("/task"));
                    byte taskIndex = config.getFlags()[30];
                    String text = "\u65e0\u4efb\u52a1\u63d0\u793a!";
                    if (taskIndex >= 0 && taskIndex < lines.length) {
                        text = lines[taskIndex];
                    }
                    this.tipView = new PagedTextView(text, 150, 160);
                    this.tipView.invalidate(true);
                }
                if (this.tipView != null) {
                    this.tipView.setOrigin(centerX - 75, centerY - 85);
                    RenderQueue.enqueue(this.tipView, 14, 0);
                    // Page arrows pulse between sizes 5 and 3 on alternate frames; the up arrow
                    // shows when an earlier page exists, the down arrow when a later one does.
                    int arrow = BaseCanvas.getFrameCount() % 2 == 0 ? 5 : 3;
                    if (this.tipView.hasPrevPage()) {
                        int arrowY = centerY - 120;
                        RenderQueue.drawTriangle(centerX - arrow, arrowY + arrow, centerX + arrow, arrowY + arrow, centerX, arrowY - arrow, 16776960, true, 15, 0);
                    }
                    if (this.tipView.hasNextPage()) {
                        int arrowY = centerY + 55;
                        RenderQueue.drawTriangle(centerX - arrow, arrowY - arrow, centerX + arrow, arrowY - arrow, centerX, arrowY + arrow, 16776960, true, 15, 0);
                    }
                    drawSoftKeys(-1, 1);
                }
                break;
            }
            case 115:
                StartScreens.paintStart(g);
                break;
            case 116:
                StartScreens.paintOffer(g);
                break;
            case 117:
                g.setColor(0);
                // State 117 clears a fixed 240 by 320 area directly on the Graphics rather than
                // through RenderQueue.
                g.fillRect(0, 0, 240, 320);
                StartScreens.paintOfferLink(g);
                break;
            default:
                super.paint(g);
                break;
        }
        if (popup != null) {
            // Banner height table: frames 0 to 3 open it in quarters and frames 4 to 7 close it.
            int[] heights = {1, 2, 3, 4, 4, 3, 2, 1};
            int popupX = RenderQueue.getCameraX() + (RenderQueue.getScreenWidth() >> 1);
            int popupY = RenderQueue.getCameraY() + 30;
            // Height is (font height + 10) * heights[f] / 4, so a 12-pixel font gives 5, 11, 16
            // and 22 while opening.
            RenderQueue.drawRect(popupX, popupY, RenderQueue.getScreenWidth(), (font.getHeight() + 10) * heights[popupFrame] / 4, 1157068, true, (byte) 3, 1, 2);
            // From frame 4 the banner holds and shows the name while popup.tick() returns true;
            // once it returns false the frame advances through the closing heights, and at 8 the
            // popup is dropped.
            if (popupFrame >= heights.length >> 1 && popup.tick()) {
                RenderQueue.drawText(popup.getName(), popupX, popupY, 16777215, (byte) 3, 1, 2);
            } else if (++popupFrame >= heights.length) {
                popup = null;
            }
        }
        RenderQueue.sortQueues();
        RenderQueue.renderAll(g);
        RenderQueue.clearQueues();
    }

    /**
     * Paged text screen of state 7 showing the /guanyu resource over the menu background with
     * pulsing page arrows; it shares tipView with states 6 and 114 and is paged and left through
     * onKeyState7.
     */
    protected final void stepState7() {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        short sw = RenderQueue.getScreenWidth();
        int centerY = cy + (RenderQueue.getScreenHeight() >> 1);
        int centerX = cx + (sw >> 1);
        RenderQueue.drawImageAnchored(130, centerX, centerY, (byte) 3, (byte) 0, 13, 0);
        drawBorder();
        if (this.tipView == null) {
            this.tipView = new PagedTextView(ResourceCondition.readLines("".getClass().getResourceAsStream("/guanyu")), 150, 140);
            this.tipView.invalidate(true);
        }
        if (this.tipView == null) {
            return;
        }
        this.tipView.setOrigin(centerX - 75, centerY - 55);
        RenderQueue.enqueue(this.tipView, 14, 0);
        int arrow = BaseCanvas.getFrameCount() % 2 == 0 ? 5 : 3;
        if (this.tipView.hasPrevPage()) {
            int arrowY = centerY - 70;
            RenderQueue.drawTriangle(centerX - arrow, arrowY + arrow, centerX + arrow, arrowY + arrow, centerX, arrowY - arrow, 16776960, true, 15, 0);
        }
        if (this.tipView.hasNextPage()) {
            int arrowY = centerY + 80;
            RenderQueue.drawTriangle(centerX - arrow, arrowY - arrow, centerX + arrow, arrowY - arrow, centerX, arrowY + arrow, 16776960, true, 15, 0);
        }
        drawSoftKeys(-1, 1);
    }

    /**
     * Ends the MIDlet.
     */
    protected final void stepState8() {
        this.midlet.notifyDestroyed();
    }

    /**
     * Same layout for state 6 with the /help.txt resource, reached from the title and pause menus;
     * onKeyState6 delegates to onKeyState7, so its keys behave the same.
     */
    protected final void stepState6() {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        short sw = RenderQueue.getScreenWidth();
        int centerY = cy + (RenderQueue.getScreenHeight() >> 1);
        int centerX = cx + (sw >> 1);
        RenderQueue.drawImageAnchored(130, centerX, centerY, (byte) 3, (byte) 0, 13, 0);
        drawBorder();
        if (this.tipView == null) {
            this.tipView = new PagedTextView(ResourceCondition.readLines("".getClass().getResourceAsStream("/help.txt")), 150, 140);
            this.tipView.invalidate(true);
        }
        if (this.tipView == null) {
            return;
        }
        this.tipView.setOrigin(centerX - 75, centerY - 55);
        RenderQueue.enqueue(this.tipView, 14, 0);
        int arrow = BaseCanvas.getFrameCount() % 2 == 0 ? 5 : 3;
        if (this.tipView.hasPrevPage()) {
            int arrowY = centerY - 70;
            RenderQueue.drawTriangle(centerX - arrow, arrowY + arrow, centerX + arrow, arrowY + arrow, centerX, arrowY - arrow, 16776960, true, 15, 0);
        }
        if (this.tipView.hasNextPage()) {
            int arrowY = centerY + 90;
            RenderQueue.drawTriangle(centerX - arrow, arrowY - arrow, centerX + arrow, arrowY - arrow, centerX, arrowY + arrow, 16776960, true, 15, 0);
        }
        drawSoftKeys(-1, 1);
    }

    /**
     * Loading screen (state 9). Each frame first calls config.loadStage for pendingStage; when it
     * returns true the game moves to state 5 and drops the loading visuals. Until then a random
     * animated figure rides a growing red bar under a random tip.
     */
    protected final void stepState9() {
        if (config.loadStage(this.pendingStage)) {
            changeState(5, (byte) -1);
            this.wizardAnim = null;
            this.loadingTipView = null;
            return;
        }
        if (this.wizardAnim == null) {
            // One of five animations is chosen once per loading screen, and clip 2 loops
            // (setRepeat(-1)).
            switch (MathUtil.random(5)) {
                case 0:
                    this.wizardAnim = new SpriteAnimation("/data/fireWizard.data", (short) 54);
                    break;
                case 1:
                    this.wizardAnim = new SpriteAnimation("/data/wizzardtu.data", (short) 191);
                    break;
                case 2:
                    this.wizardAnim = new SpriteAnimation("/data/wizzardjin.data", (short) 188);
                    break;
                case 3:
                    this.wizardAnim = new SpriteAnimation("/data/wizzardshui.data", (short) 190);
                    break;
                case 4:
                    this.wizardAnim = new SpriteAnimation("/data/wizzardmu.data", (short) 189);
                    break;
                default:
                    break;
            }
            this.wizardAnim.setAnim(2);
            this.wizardAnim.setRepeat(-1);
            if (tips == null) {
                tips = ResourceCondition.readLines("".getClass().getResourceAsStream("/xts"));
            }
            this.loadingTipView = new PagedTextView(new ColoredText(tips[MathUtil.random(tips.length)]), RenderQueue.getScreenWidth() - 40, RenderQueue.getScreenHeight());
            this.loadingTipView.setOrigin(20, 20);
            this.loadingTipView.invalidate(true);
        }
        this.wizardAnim.advance();
        int barX = RenderQueue.getCameraX() + 20;
        int barY = RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 20;
        int barWidth = RenderQueue.getScreenWidth() - 40;
        this.frame++;
        // The bar grows by barWidth / 15 per frame: with a 200-pixel width it reaches 200 at frame
        // 15, and it keeps growing past that while loading continues.
        int progress = barWidth * this.frame / 15;
        RenderQueue.fillScreen(0);
        this.loadingTipView.setOrigin(barX, RenderQueue.getCameraY() + 20);
        RenderQueue.enqueue(this.loadingTipView, 0, 0);
        RenderQueue.drawRect(barX, barY - 25, progress, 2, 16711680, true, (byte) 36, 255, 0);
        RenderQueue.drawText("\u63090\u952e\u53ef\u5207\u6362\u5927\u5730\u56fe", RenderQueue.getCameraX() + (RenderQueue.getScreenWidth() >> 1), RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 12, 16777215, (byte) 3, 255, 0);
        // The figure is drawn at the bar's leading end.
        RenderQueue.drawAnimation(this.wizardAnim, barX + progress, barY - 25, (byte) 0, this.wizardAnim.getAnimIndex(), this.wizardAnim.getFrameIndex(), 0, 1);
    }

    /**
     * Title menu (state 3): background and art, the current entry's label strip from image 203
     * (one seventh of its height per entry, row menuMap[menuIndex]), and two arrows that jitter
     * with the frame count and switch to their pressed half while left or right is held.
     */
    protected final void updateState3() {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        short sw = RenderQueue.getScreenWidth();
        short sh = RenderQueue.getScreenHeight();
        int centerX = cx + (sw >> 1);
        int centerY = cy + (sh >> 1);
        RenderQueue.drawImageAnchored(130, centerX, centerY, (byte) 3, (byte) 0, 13, 0);
        RenderQueue.drawImageAnchored(116, centerX - ImageCache.getImage(116).getWidth() / 2, centerY + 2 + 11, (byte) 20, (byte) 0, 13, 0);
        RenderQueue.drawImageAnchored(131, centerX - 83, centerY - 7 + 15, (byte) 20, (byte) 0, 18, 0);
        RenderQueue.drawImageAnchored(132, centerX - 83, centerY - 93, (byte) 20, (byte) 0, 19, 0);
        drawBorder();
        int width = ImageCache.getImage(203).getWidth();
        int height = ImageCache.getImage(203).getHeight();
        // menuIndex 3 maps to row 5, so its strip starts at height / 7 * 5.
        RenderQueue.drawRegion((short) 203, cx + (sw - width) / 2, centerY + 18 + 11, 0, height / 7 * this.menuMap[this.menuIndex], width, height / 7, (byte) 20, (byte) 0, 13, 0);
        int arrowWidth = ImageCache.getImage(90).getWidth();
        int arrowHeight = ImageCache.getImage(90).getHeight();
        RenderQueue.drawRegion((short) 90, centerX - 35 - BaseCanvas.getFrameCount() % 3, centerY + 18 + 11, this.leftPressed ? 0 : arrowWidth / 2, 0, arrowWidth / 2, arrowHeight, (byte) 20, (byte) 0, 14, 0);
        // Transform 2 mirrors the arrow image so this one points right.
        RenderQueue.drawRegion((short) 90, centerX + 30 + BaseCanvas.getFrameCount() % 3, centerY + 18 + 11, this.rightPressed ? 0 : arrowWidth / 2, 0, arrowWidth / 2, arrowHeight, (byte) 20, (byte) 2, 14, 0);
        drawSoftKeys(0, -1);
    }

    /**
     * Pause menu (state 4): four framed rows 45 pixels apart with quarter strips of image 256 as
     * labels and a cursor on menuIndex.
     */
    protected final void renderState4() {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        short sw = RenderQueue.getScreenWidth();
        short sh = RenderQueue.getScreenHeight();
        int centerX = cx + (sw >> 1);
        int centerY = cy + (sh >> 1);
        int width = ImageCache.getImage(256).getWidth();
        int height = ImageCache.getImage(256).getHeight();
        RenderQueue.drawImageAnchored(130, centerX, centerY, (byte) 3, (byte) 0, 13, 0);
        drawBorder();
        for (int row = 0; row < 4; row++) {
            RenderQueue.drawImage(115, cx + (sw - ImageCache.getImage(115).getWidth()) / 2, centerY - 90 + row * 45, 15, 0);
            RenderQueue.drawRegion((short) 256, cx + (sw - width) / 2, centerY - 75 + row * 45, 0, row * height / 4, width, height / 4, (byte) 20, (byte) 0, 16, 0);
        }
        int menuX = cx + (sw - ImageCache.getImage(115).getWidth()) / 2;
        RenderQueue.drawImage(1, menuX - ImageCache.getImage(1).getWidth() + 5, centerY - 80 + this.menuIndex * 45, 15, 0);
        drawSoftKeys(0, 1);
    }

    /**
     * Gameplay: config advances one step and then draws.
     */
    protected final void paintState5(Graphics g) {
        config.update();
        config.draw(g);
    }

    /**
     * Splash on white: image frameIds[frame / 25] is shown 25 frames each; with the single entry,
     * frame 25 gives 25 / 25 = 1, past the end, and the intro (state 11) starts with subState 109,
     * the sound prompt.
     */
    protected final void initState0() {
        RenderQueue.fillScreen(16777215);
        this.frame++;
        if (this.frame / 25 >= getFrameIds().length) {
            changeState(11, (byte) -1);
            this.subState = 109;
            return;
        }
        RenderQueue.drawImageAnchored(getFrameIds()[this.frame / 25], RenderQueue.getScreenWidth() >> 1, RenderQueue.getScreenHeight() >> 1, (byte) 3, (byte) 0, 0, 0);
    }

    private short[] getFrameIds() {
        if (this.frameIds == null) {
            this.frameIds = new short[]{17};
        }
        return this.frameIds;
    }

    /**
     * Moves to the next intro phase and paints it at once so no frame is left empty; the nested
     * paintState11 raises frame to 1 and the caller's own increment follows, so the next paint of
     * the new phase sees frame 2.
     */
    private void nextIntroPhase(Graphics g) {
        this.phase++;
        this.frame = 0;
        paintState11(g);
    }

    /**
     * Intro (state 11), driven by phase and frame. Phase 0 slides image 123 left, phase 1 slides
     * four images in from the right, phase 2 flashes and then shows the title until a soft key
     * release, and phase 3 flashes white and enters subState. frameDelay is set to 10 here and
     * reset from phase 2 on.
     */
    protected final void paintState11(Graphics g) {
        BaseCanvas.frameDelay = 10;
        switch (this.phase) {
            case 0:
                // Scrolls for 240 frames, x going from 0 to -239.
                if (this.frame < 240) {
                    RenderQueue.drawImage(123, Math.max(-240, -this.frame), 0, 0, 0);
                    break;
                }
                nextIntroPhase(g);
                break;
            case 1:
                if (this.frame > 0) {
                    // Images enter at 15 pixels per frame, each 10 frames after the last: image
                    // 119 starts at x 225 on frame 1 and rests at 0 from frame 16, image 120 from
                    // frame 32.
                    RenderQueue.drawImage(119, Math.max(0, 240 - this.frame * 15), 0, 0, 0);
                }
                if (this.frame > 10) {
                    RenderQueue.drawImage(120, Math.max(0, 480 - this.frame * 15), 80, 0, 0);
                }
                if (this.frame > 20) {
                    RenderQueue.drawImage(121, Math.max(0, 720 - this.frame * 15), 161, 0, 0);
                }
                if (this.frame > 30) {
                    RenderQueue.drawImageAnchored(122, Math.max(0, 960 - this.frame * 15), 320, (byte) 36, (byte) 0, 0, 0);
                }
                // Phase 1 ends at frame 101.
                if (this.frame > 100) {
                    nextIntroPhase(g);
                }
                break;
            case 2:
                BaseCanvas.resetFrameDelay();
                // Frames 0 to 5 flash: black, image 126 shown 70 rows high then 200, whole, then
                // white and black; from frame 6 the title scene runs.
                switch (this.frame) {
                    case 0:
                        RenderQueue.drawRect(0, 0, 240, 320, 0, true, (byte) 20, 0, 0);
                        break;
                    case 1:
                        RenderQueue.drawRegion((short) 126, 20, 22, 0, 0, 200, 70, (byte) 20, (byte) 0, 0, 0);
                        break;
                    case 2:
                        RenderQueue.drawRegion((short) 126, 20, 22, 0, 0, 200, 200, (byte) 20, (byte) 0, 0, 0);
                        break;
                    case 3:
                        RenderQueue.drawImage(126, 20, 22, 0, 0);
                        break;
                    case 4:
                        RenderQueue.drawRect(0, 0, 240, 320, 16777215, true, (byte) 20, 0, 0);
                        break;
                    case 5:
                        RenderQueue.drawRect(0, 0, 240, 320, 0, true, (byte) 20, 0, 0);
                        break;
                    case 6:
                        RenderQueue.drawRegion((short) 123, 0, 0, 240, 0, 240, 320, (byte) 20, (byte) 0, 0, 0);
                        // Clouds wrap: tick * 3 % 500 - 200 runs from -200 up to 299 and jumps
                        // back.
                        RenderQueue.drawImage(223, -200 + tick * 3 % 500, 60, 1, 0);
                        RenderQueue.drawImage(223, -200 + tick * 5 % 500, 90, 1, 0);
                        break;
                    default: {
                        RenderQueue.drawRegion((short) 123, 0, 0, 240, 0, 240, 320, (byte) 20, (byte) 0, 0, 0);
                        RenderQueue.drawImage(223, -200 + tick * 3 % 500, 60, 1, 0);
                        RenderQueue.drawImage(223, -200 + tick * 5 % 500, 90, 1, 0);
                        short screenWidth = RenderQueue.getScreenWidth();
                        short screenHeight = RenderQueue.getScreenHeight();
                        if (visible) {
                            short cameraX = RenderQueue.getCameraX();
                            short cameraY = RenderQueue.getCameraY();
                            short logoAreaWidth = RenderQueue.getScreenWidth();
                            int logoX = cameraX + (logoAreaWidth - ImageCache.getImage(52).getWidth()) / 2;
                            // the logo opens from the middle outwards
                            RenderQueue.drawRegion((short) 52, logoX + 86 - this.slideX, cameraY + 40, 86 - this.slideX, 0, this.slideX, 74, (byte) 20, (byte) 0, 2, 0);
                            RenderQueue.drawRegion((short) 52, logoX + 86, cameraY + 40, 86, 0, this.slideX, 74, (byte) 20, (byte) 0, 2, 0);
                            this.slideX += 2;
                            if (this.slideX > 86) {
                                this.slideX = 86;
                            }
                        }
                        // Two bursts spawn once at the bottom edge, left and right; after that one
                        // more spawns every 30 ticks at a random x.
                        if (this.needsBurst) {
                            Effects.spawn((byte) 36, 20, screenHeight, true);
                            Effects.spawn((byte) 36, screenWidth - 65, screenHeight, false);
                            this.needsBurst = false;
                        }
                        if (tick % 30 == 0) {
                            Effects.spawn((byte) 34, MathUtil.random(240), screenHeight, false);
                        }
                        Effects.draw();
                        Effects.update();
                        // The art alternates between two image sets every two ticks; the entry
                        // prompt is drawn in the first set's frames once the logo is fully open.
                        switch (tick / 2 % 2) {
                            case 0:
                                RenderQueue.drawImageAnchored(124, 50, 160, (byte) 20, (byte) 0, 0, 0);
                                RenderQueue.drawImageAnchored(94, 191, 277, (byte) 20, (byte) 0, 0, 0);
                                RenderQueue.drawImageAnchored(96, 75, 259, (byte) 20, (byte) 0, 0, 0);
                                if (this.slideX == 86) {
                                    RenderQueue.drawText("\u6309\u4efb\u610f\u952e\u8fdb\u5165", RenderQueue.getScreenWidth() >> 1, RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 20, 16777215, (byte) 3, 0, 0);
                                }
                                break;
                            case 1:
                                RenderQueue.drawImageAnchored(125, 50, 160, (byte) 20, (byte) 0, 0, 0);
                                RenderQueue.drawImageAnchored(95, 191, 275, (byte) 20, (byte) 0, 0, 0);
                                RenderQueue.drawImageAnchored(97, 75, 260, (byte) 20, (byte) 0, 0, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
                break;
            case 3:
                BaseCanvas.resetFrameDelay();
                // Phase 3: frame 0 redraws the background, frame 4 flashes white and frame 5
                // leaves for subState.
                switch (this.frame) {
                    case 0:
                        RenderQueue.drawRegion((short) 123, 0, 0, 240, 0, 240, 320, (byte) 20, (byte) 0, 0, 0);
                        break;
                    case 4:
                        RenderQueue.drawRect(0, 0, 240, 320, 16777215, true, (byte) 20, 0, 0);
                        break;
                    case 5:
                        BaseCanvas.resetFrameDelay();
                        changeState(this.subState, (byte) -1);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        this.frame++;
    }

    /**
     * Opens a dialog over the current scene: wraps data.label to the screen width minus 22 and 48
     * pixels high, maps portrait 0 to 9 to image keys 70 to 79 (an index outside that range gives
     * no portrait), and copies prevState into subState after the change, so closing returns to
     * that state.
     */
    public final void showDialog(RecordEntry data) {
        int[] portraits = {70, 71, 72, 73, 74, 75, 76, 77, 78, 79};
        this.dialogView = null;
        this.dialogView = new PagedTextView(data.label, getWidth() - 22, 48);
        this.dialogIcon = data.portrait;
        this.dialogIconPos = data.portraitPos;
        if (this.dialogIcon != -1) {
            try {
                this.dialogIcon = portraits[this.dialogIcon];
            } catch (Exception e) {
                this.dialogIcon = -1;
            }
        }
        changeState(12, (byte) -1);
        this.subState = this.prevState;
    }

    /**
     * Dialog (state 12): the game scene in full, a 72-pixel frame at the bottom, the portrait
     * standing on the frame's top edge at the left (pos -1) or right (pos 1), and the text 12
     * pixels inside the frame. A missing dialogView throws.
     */
    protected final void paintState12(Graphics g) {
        short sw = RenderQueue.getScreenWidth();
        short sh = RenderQueue.getScreenHeight();
        short cx = RenderQueue.getCameraX();
        int boxY = RenderQueue.getCameraY() + sh - 72;
        config.fullRedraw = true;
        config.draw(g);
        RenderQueue.enqueue(new BorderFrame(cx, boxY, sw, 72), 0, 1);
        if (this.dialogView == null) {
            throw new NullPointerException("\u5bf9\u8bdd\u6846\u5185\u5bb9\u4e3a\u7a7a!");
        }
        this.dialogView.setOrigin(cx + 12, boxY + 12);
        if (this.dialogIcon != -1) {
            switch (this.dialogIconPos) {
                case -1:
                    RenderQueue.drawImageAnchored(this.dialogIcon, cx, boxY, (byte) 36, (byte) 0, 1, 1);
                    break;
                case 1:
                    RenderQueue.drawImageAnchored(this.dialogIcon, cx + sw, boxY, (byte) 40, (byte) 0, 1, 1);
                    break;
                default:
                    break;
            }
        }
        RenderQueue.enqueue(this.dialogView, 1, 1);
    }

    protected final void onKeyState6(int key, boolean pressed) {
        onKeyState7(key, pressed);
    }

    /**
     * Leaves the title (phase 2) on a soft key release once the logo reveal has reached 86.
     */
    protected final void onSoftKey(boolean pressed) {
        if (!pressed && this.phase == 2 && this.slideX == 86) {
            this.phase++;
            this.frame = 0;
        }
    }

    /**
     * Keys of the paged text screens, acting on release: -7 drops tipView and returns to subState;
     * down and up turn the page when one exists and lay the view out again.
     */
    protected final void onKeyState7(int key, boolean isPressedNow) {
        if (!isPressedNow) {
            switch (key) {
                case -7:
                    this.tipView = null;
                    changeState(getSubState(), (byte) -1);
                    break;
                case -2:
                case 56:
                    if (this.tipView != null && this.tipView.hasNextPage()) {
                        this.tipView.nextPage();
                        this.tipView.invalidate(true);
                        return;
                    }
                    break;
                case -1:
                case 50:
                    if (this.tipView != null && this.tipView.hasPrevPage()) {
                        this.tipView.prevPage();
                        this.tipView.invalidate(true);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Title menu keys. Confirm runs menuMap[menuIndex]: 0 startGame(false), 1 startGame(true), 2
     * music screen, 3 state 7, 4 state 116, 5 state 6 (music, 7 and 6 come back here through
     * subState 3), 6 a platform request. Left and right wrap over seven entries and light the
     * pressed arrow; any release clears both arrows.
     */
    protected final void onKeyState3(int key, boolean isPressedNow) {
        if (isPressedNow) {
            switch (key) {
                case -6:
                case -5:
                case 53:
                    switch (this.menuMap[this.menuIndex]) {
                        case 0:
                            startGame(false);
                            break;
                        case 1:
                            startGame(true);
                            break;
                        case 2:
                            changeState(110, (byte) -1);
                            this.subState = 3;
                            break;
                        case 3:
                            changeState(7, (byte) -1);
                            this.subState = 3;
                            break;
                        case 4:
                            changeState(116, (byte) -1);
                            break;
                        case 5:
                            changeState(6, (byte) -1);
                            this.subState = 3;
                            break;
                        case 6:
                            try {
                                this.midlet.platformRequest("http://more-games.example/go");
                            } catch (ConnectionNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                    this.menuIndex = 0;
                    return;
                case -4:
                case 54:
                    this.menuIndex++;
                    this.menuIndex %= this.menuMap.length;
                    this.rightPressed = true;
                    return;
                case -3:
                case 52:
                    // Adding length - 1 steps back without going negative, so 0 becomes 6.
                    this.menuIndex += this.menuMap.length - 1;
                    this.menuIndex %= this.menuMap.length;
                    this.leftPressed = true;
                    return;
                default:
                    return;
            }
        }
        this.leftPressed = false;
        this.rightPressed = false;
    }

    /**
     * With loadSaved, resets config and loads the save; a false result or an IOException deletes
     * the record store and starts over as a new game. A new game with stored records first asks
     * through ArchiveOverwriteCommand; otherwise it sets stage 18, resets config and plays the
     * opening story, which then enters stage 18.
     */
    private void startGame(boolean loadSaved) {
        if (loadSaved) {
            config.reset();
            try {
                if (!Config.loadGame()) {
                    RecordStoreUtil.deleteStore();
                    startGame(!loadSaved);
                    return;
                }
                // The loaded stage goes straight to the loading state, without the grid
                // transition.
                this.pendingStage = config.stage;
                changeState(9, (byte) -1);
                return;
            } catch (IOException e) {
                RecordStoreUtil.deleteStore();
                startGame(!loadSaved);
                return;
            }
        }
        if (RecordStoreUtil.hasRecords()) {
            setMenu(new ArchiveOverwriteCommand(this));
            return;
        }
        config.stage = 18;
        this.pendingStage = 18;
        config.reset();
        changeState(112, (byte) -1);
    }

    /**
     * Records the stage being left, sets the target and starts the closing grid (state 13), whose
     * subState names the next state: -2 the continue prompt, -1 the world map, anything else the
     * loading screen.
     */
    public final void onStageSelected(int stage) {
        this.savedStage = config.stage;
        this.pendingStage = stage;
        changeState(13, (byte) -1);
        switch (this.pendingStage) {
            case -2:
                this.subState = 108;
                break;
            case -1:
                this.subState = 107;
                break;
            default:
                this.subState = 9;
                break;
        }
        // Points the world map cursor at the node owning the stage: 0-4 node 1, 5 node 2, 6-8 and
        // 16 node 3, 9-12 node 4, 13 and 14 the hub; other stages leave it unchanged.
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                this.cursor = 1;
                return;
            case 5:
                this.cursor = 2;
                return;
            case 6:
            case 7:
            case 8:
            case 16:
                this.cursor = 3;
                return;
            case 9:
            case 10:
            case 11:
            case 12:
                this.cursor = 4;
                return;
            case 13:
                this.cursor = 0;
                return;
            case 14:
                this.cursor = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Pause menu keys, on press: -7 resumes play; confirm resumes (row 0), opens music (1) or text
     * state 6 (2) with subState 4 to come back here, or asks to exit (3); up and down wrap over
     * rows 0 to 3.
     */
    protected final void onKeyState4(int key, boolean pressed) {
        if (pressed) {
            switch (key) {
                case -7:
                    changeState(5, (byte) -1);
                    return;
                case -6:
                case -5:
                case 53:
                    switch (this.menuIndex) {
                        case 0:
                            changeState(5, (byte) -1);
                            break;
                        case 1:
                            changeState(110, (byte) -1);
                            this.subState = 4;
                            break;
                        case 2:
                            changeState(6, (byte) -1);
                            this.subState = 4;
                            break;
                        case 3:
                            setMenu(new ExitCommand(this));
                            break;
                        default:
                            break;
                    }
                    this.menuIndex = 0;
                    break;
                case -2:
                case 56:
                    this.menuIndex++;
                    if (this.menuIndex > 3) {
                        this.menuIndex = 0;
                        return;
                    }
                    break;
                case -1:
                case 50:
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 3;
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gameplay keys, on press: ignored while player.facingLeft is true; otherwise forwarded to the
     * player first, then -7 opens the game menu, -6 the pause menu, and '0' (48) asks to return to
     * the map except in stages 13, 14, 15 and 18.
     */
    protected final void onKeyState5(int key, boolean pressed) {
        if (pressed) {
            if (config.player.facingLeft) {
                return;
            }
            config.player.onTrigger(key, true);
            switch (key) {
                case -7:
                    changeState(101, (byte) -1);
                    return;
                case -6:
                    changeState(4, (byte) -1);
                    return;
                case 48:
                    if (config.getStage() != 18 && config.getStage() != 13 && config.getStage() != 14 && config.getStage() != 15) {
                        setMenu(new ReturnMapCommand(this));
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dialog keys, on press: confirm or down closes it when no page follows and the view reports
     * isFull, setting config's dialog-closed flag when returning to gameplay (5); otherwise the
     * view is invalidated and the dialog stays.
     */
    protected final void onKeyState12(int key, boolean pressed) {
        if (pressed) {
            switch (key) {
                case -5:
                case -2:
                case 53:
                    if (!this.dialogView.hasNextPage() && this.dialogView.isFull()) {
                        if (this.subState == 5) {
                            config.setDialogClosed(true);
                        }
                        changeState(this.subState, (byte) -1);
                        return;
                    }
                    this.dialogView.invalidate(true);
                    break;
                default:
                    break;
            }
        }
    }

    public static int imageHeight(int key) {
        return ImageCache.getImage(key).getHeight();
    }

    /**
     * Draws one 20-pixel cell of image 59 and advances the shared cell 0, 1, 2, 3, 0, ..., so the
     * animation moves one cell per call rather than per frame.
     */
    private static void drawSpinnerRow(int drawX, int drawY, byte direction, int depth) {
        RenderQueue.drawRegion((short) 59, drawX, drawY, iconFrame * 20, 0, 20, 20, (byte) 20, (byte) 0, depth, 0);
        if (++iconFrame > 3) {
            iconFrame = 0;
        }
    }

    /**
     * Draws images 168 and 167 at the top-left, then mirrored copies (transform 2) starting one
     * width of 167 to the right, giving a symmetric frame.
     */
    private static void drawBorder() {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        RenderQueue.drawImage(168, cx, cy, 12, 0);
        RenderQueue.drawImage(167, cx, cy, 13, 0);
        int mirrorX = cx + ImageCache.getImage(167).getWidth();
        RenderQueue.drawImageAnchored(168, mirrorX, cy, (byte) 20, (byte) 2, 12, 0);
        RenderQueue.drawImageAnchored(167, mirrorX, cy, (byte) 20, (byte) 2, 13, 0);
    }

    /**
     * Counts decimal digits by recursing on value / 10: 7 gives 1 and 1234 gives 4; values below
     * 10, negatives included, give 1.
     */
    private static int digitCount(int value) {
        if (value >= 10) {
            return 1 + digitCount(value / 10);
        }
        return 1;
    }

    /**
     * Bar with current/max text: the fill of image 174 is curValue * 104 / maxValue pixels (30 of
     * 120 gives 26), the current digits end where the slash glyph starts, and the maximum follows
     * 8 pixels later. maxValue must not be 0.
     */
    private static void drawStatBar(int drawX, int drawY, int curValue, int maxValue, int labelRow, int barRow, int depth) {
        int digitsWidth = digitCount(curValue) * 9;
        drawX += 3;
        RenderQueue.drawRegion((short) 175, drawX, drawY, 0, labelRow * 14, 112, 14, (byte) 1, (byte) 0, 13, 0);
        RenderQueue.drawRegion((short) 174, drawX - 52, drawY + 3, 0, barRow << 3, curValue * 104 / maxValue, 8, (byte) 20, (byte) 0, 13, 0);
        drawDigits(263, curValue, drawX - digitsWidth, drawY + 2, 9, 9, (byte) 1, 13);
        RenderQueue.drawRegion((short) 57, drawX, drawY + 1, 0, 0, 8, 12, (byte) 1, (byte) 0, 13, 0);
        drawDigits(263, maxValue, drawX + 8, drawY + 2, 9, 9, (byte) 1, 13);
    }

    /**
     * Gameplay HUD: hp and mp bars at the top, a bottom panel with item counts and the two skill
     * icons of the assigned spirit, plus flashing tutorial boxes.
     */
    public static void drawPlayerPanel(BattleScreen player) {
        short cx = RenderQueue.getCameraX();
        short cy = RenderQueue.getCameraY();
        // hp fills up to 75 pixels and mp up to 65, so 50 of 200 hp gives 18; a cap cell marks the
        // end of a non-empty bar.
        int hpWidth = player.hpLeft * 75 / player.maxHp;
        int mpWidth = player.curMp * 65 / player.maxMp;
        RenderQueue.drawImage(179, cx, cy, 11, 0);
        RenderQueue.drawRect(cx + 50, cy + 3, hpWidth, 7, 16711680, true, (byte) 20, 11, 0);
        if (hpWidth != 0) {
            RenderQueue.drawRegion((short) 181, cx + 50 + hpWidth, cy + 3, 0, 0, 7, 7, (byte) 20, (byte) 0, 11, 0);
        }
        RenderQueue.drawRect(cx + 50, cy + 12, mpWidth, 7, 255, true, (byte) 20, 11, 0);
        if (mpWidth != 0) {
            RenderQueue.drawRegion((short) 181, cx + 50 + mpWidth, cy + 12, 7, 0, 7, 7, (byte) 20, (byte) 0, 11, 0);
        }
        int bottom = cy + RenderQueue.getScreenHeight();
        int panelY = bottom - ImageCache.getImage(180).getHeight();
        RenderQueue.drawImageAnchored(180, cx, panelY, (byte) 20, (byte) 0, 11, 0);
        RenderQueue.drawImageAnchored(180, cx + ImageCache.getImage(180).getWidth(), panelY, (byte) 20, (byte) 2, 11, 0);
        RenderQueue.drawRegion((short) 16, cx, panelY + 20, 0, 0, 33, 18, (byte) 20, (byte) 0, 11, 0);
        RenderQueue.drawRegion((short) 16, cx + RenderQueue.getScreenWidth() - 33, panelY + 20, 33, 0, 33, 18, (byte) 20, (byte) 0, 11, 0);
        // Each spirit owns two adjacent 17-pixel icons in images 113 and 114, starting at this
        // offset.
        int skillOffset = 0;
        switch (player.spiritSlot) {
            case 0:
                skillOffset = 0;
                break;
            case 1:
                skillOffset = 136;
                break;
            case 2:
                skillOffset = 34;
                break;
            case 3:
                skillOffset = 102;
                break;
            case 4:
                skillOffset = 68;
                break;
            default:
                break;
        }
        boolean hasSpirit = player.spiritSlot != -1;
        // Image 113 is used for the first icon once the spirit's level is at least 9 and for the
        // second at 19; below that image 114 is drawn.
        boolean firstSkill = player.getUnit(player.spiritSlot).level >= 9;
        RenderQueue.drawRegion(hasSpirit && firstSkill ? (short) 113 : (short) 114, cx + 150, panelY + 20, skillOffset, 0, 17, 15, (byte) 20, (byte) 0, 11, 0);
        if (hasSpirit && firstSkill && config.getFlags()[20] == 1) {
            RenderQueue.drawRect(cx + 150, panelY + 20, 18, 16, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 12, 0);
        }
        boolean secondSkill = player.getUnit(player.spiritSlot).level >= 19;
        RenderQueue.drawRegion(hasSpirit && secondSkill ? (short) 113 : (short) 114, cx + 180, panelY + 20, skillOffset + 17, 0, 17, 15, (byte) 20, (byte) 0, 11, 0);
        if (hasSpirit && secondSkill && config.getFlags()[21] == 1) {
            RenderQueue.drawRect(cx + 180, panelY + 20, 18, 16, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 12, 0);
        }
        RenderQueue.drawImage(84, cx + 40, panelY + 20, 11, 0);
        RenderQueue.drawImage(127, cx + 75, panelY + 20, 11, 0);
        RenderQueue.drawImage(56, cx + 110, panelY + 20, 11, 0);
        RenderQueue.drawRegion((short) 111, cx + 35, panelY + 15, 0, 0, 10, 9, (byte) 20, (byte) 0, 11, 0);
        RenderQueue.drawRegion((short) 111, cx + 70, panelY + 15, 9, 0, 10, 9, (byte) 20, (byte) 0, 11, 0);
        // 7 and 9 are drawn as fixed numbers above the two skill icons.
        drawNumber(112, 7, cx + 145, panelY + 15, 9, 9, 11);
        drawNumber(112, 9, cx + 175, panelY + 15, 9, 9, 11);
        drawNumber(112, config.player.hpPotion.count, cx + 60, panelY + 30, 9, 9, 11);
        drawNumber(112, config.player.mpPotion.count, cx + 95, panelY + 30, 9, 9, 11);
        drawNumber(112, config.player.talisman.count, cx + 130, panelY + 30, 9, 9, 11);
        // Flags 7, 9 or 22 flash a box at the panel's right end.
        if (config.getFlags()[7] == 1 || config.getFlags()[9] == 1 || config.getFlags()[22] == 1) {
            RenderQueue.drawRect(cx + 206, panelY + 19, 33, 20, tick % 2 == 0 ? 16711680 : 16776960, false, (byte) 20, 12, 0);
        }
    }

    /**
     * Enemy hp bar, 60 pixels wide at the top right: black background, the trailing bar, the red
     * current hp and a white outline, drawn in that order.
     */
    public static void drawEnemyBar(ActorBase enemy) {
        int barX = RenderQueue.getCameraX() + RenderQueue.getScreenWidth() - 61;
        short barY = RenderQueue.getCameraY();
        int hpWidth;
        // the trail follows the current hp, faster when far behind
        if ((hpWidth = enemy.hpLeft * 60 / enemy.maxHp) < enemy.trail) {
            // A gap above 50 closes by 5 per frame, otherwise by 2: hp 30 of 100 is 18 pixels, so
            // a trail at 60 falls to 58.
            if (enemy.trail - hpWidth > 50) {
                enemy.trail -= 5;
            } else {
                enemy.trail -= 2;
            }
        }
        RenderQueue.drawRect(barX, barY, 60, 10, 0, true, (byte) 20, 11, 1);
        RenderQueue.drawRect(barX, barY, enemy.trail, 10, 14145825, true, (byte) 20, 11, 1);
        RenderQueue.drawRect(barX, barY, hpWidth, 10, 16711680, true, (byte) 20, 11, 1);
        RenderQueue.drawRect(barX, barY, 60, 10, 16777215, false, (byte) 20, 11, 1);
    }

    /**
     * Top-left anchored (20) form of drawDigits.
     */
    public static void drawNumber(int imageKey, int value, int drawX, int drawY, int cellW, int cellH, int depth) {
        drawDigits(imageKey, value, drawX, drawY, cellW, cellH, (byte) 20, depth);
    }

    /**
     * Draws the most significant digit first by recursing on number / 10 and returns the x after
     * the last digit: 305 with 9-pixel cells puts 3 at x, 0 at x + 9 and 5 at x + 18, and returns
     * x + 27.
     */
    private static int drawDigits(int imageKey, int number, int drawX, int drawY, int cellW, int cellH, byte anchor, int depth) {
        if (number >= 10) {
            drawX = drawDigits(imageKey, number / 10, drawX, drawY, cellW, cellH, anchor, depth);
        }
        RenderQueue.drawRegion((short) imageKey, drawX, drawY, number % 10 * cellW, 0, cellW, cellH, anchor, (byte) 0, depth, 0);
        return drawX + cellW;
    }

    /**
     * Public entry to changeState.
     */
    public final void setState(int state) {
        changeState(state, (byte) -1);
    }

    /**
     * The usual path for screen changes: zeroes frame and menuIndex, restarts track 5 when
     * entering the title (3), switches state in BaseCanvas, empties pressedMask so a key held on
     * the old screen does not act on the new one, and clears the image cache.
     */
    private void changeState(int state, byte sub) {
        this.frame = 0;
        this.menuIndex = 0;
        if (state == 3) {
            MusicPlayer.play(5, -1);
        }
        super.setState(state);
        KeyInput.pressedMask = 0;
        ImageCache.clear((byte) -1);
    }

    /**
     * Opening grid (state 14): over the full game scene, 30-pixel black squares shrink by 2 pixels
     * per frame (30 - 2 * frame) to nothing at frame 15. sw / 30 + 1 columns cover a partial last
     * column, so a 240-wide screen gets 9.
     */
    protected final void paintState14(Graphics g) {
        int columns = RenderQueue.getScreenWidth() / 30 + 1;
        int rows = RenderQueue.getScreenHeight() / 30 + 1;
        config.fullRedraw = true;
        config.draw(g);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int cellX = RenderQueue.getCameraX() + 15 + column * 30 - Math.max(15 - this.frame, 0);
                int cellY = RenderQueue.getCameraY() + 15 + row * 30 + Math.max(15 - this.frame, 0);
                int size = Math.max(30 - (this.frame << 1), 0);
                RenderQueue.drawRect(cellX, cellY, size, size, 0, true, (byte) 36, 255, 1);
            }
        }
        // The test reads frame before incrementing, so the state changes when it reads 16.
        if (this.frame++ > 15) {
            changeState(this.subState, (byte) -1);
        }
    }

    /**
     * Closing grid (state 13): squares grow 2 pixels per frame around each 30-pixel cell centre
     * and cover the screen at frame 15; at frame 16 the screen is filled black and subState is
     * entered.
     */
    protected final void stepState13() {
        if (this.frame <= 15) {
            int columns = RenderQueue.getScreenWidth() / 30 + 1;
            int rows = RenderQueue.getScreenHeight() / 30 + 1;
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    int cellX = RenderQueue.getCameraX() + column * 30 + 15 - this.frame;
                    int cellY = RenderQueue.getCameraY() + row * 30 + 15 - this.frame;
                    int size = this.frame << 1;
                    RenderQueue.drawRect(cellX, cellY, size, size, 0, true, (byte) 20, 255, 0);
                }
            }
        } else {
            RenderQueue.fillScreen(0);
            changeState(this.subState, (byte) -1);
        }
        this.frame++;
    }

    /**
     * Replaces any popup and restarts its opening animation.
     */
    public static final void showPopup(Popup p) {
        popup = null;
        popup = p;
        popupFrame = 0;
    }

    /**
     * When the app is hidden the music stops and, unless in the intro (11) or already on a command
     * prompt (111), the pause prompt is shown.
     */
    public final void hideNotify() {
        MusicPlayer.stop();
        if (this.state != 11 && this.state != 111) {
            setMenu(new PauseCommand(this));
            return;
        }
    }

    public final void showNotify() {
    }

    /**
     * Package helpers that reach private fields of a layer: this one sets pendingStage to 18, the
     * next reads returnState.
     */
    static void resetPendingStage(EffectLayer layer, int stage) {
        layer.pendingStage = 18;
    }

    static int getReturnState(EffectLayer layer) {
        return layer.returnState;
    }

    /**
     * Writes state directly, without changeState's resets.
     */
    static void setLayerState(EffectLayer layer, int state) {
        layer.state = state;
    }
}
