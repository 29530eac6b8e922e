/*
 * Paints the screens around the game as white text on a fixed 240 by 320 area, with softkey labels
 * on the two prompt pages, and sends any key back to the owner's state 0. The owner is kept in a
 * static field, so a StartScreens must be built before handleKey is called.
 */
import javax.microedition.lcdui.Graphics;

/** The screens around the game: the start screen (115), the exit prompt (116) and the more-games page (117). */
public final class StartScreens {
    private static EffectLayer owner;

    public StartScreens(EffectLayer owner) {
        // Each new instance replaces the shared owner used by every static method.
        StartScreens.owner = owner;
    }

    /**
     * The key code is ignored: any key leads to state 0.
     */
    public static void handleKey(int keyCode) {
        owner.setState(0);
    }

    public static void paintStart(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("按任意键继续", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
    }

    public static void paintOffer(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("是否退出游戏?", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
        paintSoftKeys(g, "是", "否");
    }

    /**
     * No background fill here, so the text is drawn over whatever is already on screen.
     */
    public static void paintOfferLink(Graphics g) {
        g.setColor(16777215);
        g.drawString("更多精彩游戏", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
        paintSoftKeys(g, "更多游戏", "退出");
    }

    private static void paintSoftKeys(Graphics g, String left, String right) {
        // Labels sit 2 pixels in from the bottom corners.
        g.drawString(left, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
