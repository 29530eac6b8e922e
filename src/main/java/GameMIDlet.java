/*
 * MIDlet entry point that builds the game canvas, starts its frame thread, and shows the logo
 * before making the canvas current.
 */
import javax.microedition.lcdui.Display;

import teldetec.microedition.lcdui.MIDhack;

public class GameMIDlet extends MIDhack {
    private EffectLayer game;
    private Thread gameThread;

    public void startApp() {
        showLogo();
        Display.getDisplay(this).setCurrent(this.game);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public GameMIDlet() {
        String storeName;
        // Reads the record store name from an application property, falling back to a fixed demo
        // name when it is absent.
        if ((storeName = getAppProperty("hqlgame")) == null) {
            storeName = "hqlgameDemo";
        }

        // The store name is set before the canvas is built, so anything the canvas loads uses it.
        RecordStoreUtil.setStoreName(storeName);

        game = new EffectLayer(this);

        // The canvas is the Runnable, so this thread drives the repaint loop from construction
        // onward, even before startApp.
        this.gameThread = new Thread(this.game);

        this.gameThread.start();
    }
}
