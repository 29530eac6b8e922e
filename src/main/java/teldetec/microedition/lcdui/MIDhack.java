package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet base class: shows the carrier logo while the MIDlet is created. */
public abstract class MIDhack extends MIDlet {

    protected MIDhack() {
        new Logo(Display.getDisplay(this));
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
    }
}
