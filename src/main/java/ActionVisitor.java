import javax.microedition.lcdui.Graphics;

public interface ActionVisitor extends HitboxProvider {

	int getMode();
	boolean setMode(int mode, boolean force);
	int getProp(int  which);
	boolean setProp(int which, int value);
	void move(int x, int y);
	void draw(Graphics gph);
}
