package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet base class: shows the carrier logo when the MIDlet starts. */
public abstract class MIDhack extends MIDlet {
    private Logo logo;

    protected MIDhack() {
        this.logo = new Logo(Display.getDisplay(this));
    }

    /** Shows the logo for a moment, the first time only; a MIDlet's screens are seen only once it is active, so startApp calls this. */
    protected final void showLogo() {
        if (this.logo != null) {
            Display.getDisplay(this).setCurrent(this.logo);
            this.logo = null;
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
        }
    }
}
