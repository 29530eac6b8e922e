/*
 * Shows a full-screen splash canvas: the constructor loads a bundled image and makes this canvas
 * current, and each repaint fills the screen white and then draws the image centred if it loaded.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Logo extends Canvas {
    private Image logoImage;

    Logo(Display display) {
        this.setFullScreenMode(true);
        try {
            this.logoImage = Image.createImage("/teldetec/microedition/lcdui/gw");
        } catch (Throwable e) {
            // without the image only the white background is painted
        }
        display.setCurrent(this);  
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0x00ffffff);
        int width = this.getWidth();
        int height = this.getHeight();
        graphics.fillRect(0, 0, width, height);

        if (this.logoImage != null) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            // The HCENTER|VCENTER anchor puts the image's centre on the point, so a 240x320 screen
            // draws it around (120,160).
            graphics.drawImage(this.logoImage, halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
