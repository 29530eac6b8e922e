/*
 * Objects with a readable, settable mode and numbered properties that can also move and draw.
 */
import javax.microedition.lcdui.Graphics;

public interface ActionVisitor extends HitboxProvider {

	int getMode();
	boolean setMode(int mode, boolean deferred);
	int getProp(int  which);
	boolean setProp(int which, int value);
	void move(int dx, int dy);
	void draw(Graphics gph);
}
