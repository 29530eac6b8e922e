/*
 * Abstract MIDP canvas that works as a numbered state machine. paint, keyPressed and keyReleased
 * dispatch on state to a subclass hook, and keys carry a pressed flag. Every paint then sorts,
 * draws and clears the shared RenderQueue, whatever the state. run loops forever, sleeping
 * frameDelay milliseconds, requesting a repaint and counting frames. States 1, 2 and 10 have no
 * hooks. Paint hooks for states 13 and 14 are optional, while state 11 keys only report pressed or
 * released through onSoftKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends Canvas implements Runnable {
    protected int prevState;
    protected int state;
    protected int subState;
    protected MIDlet midlet;
    /**
     * Static, so every instance shares one sleep time; the constructor and resetFrameDelay set it
     * back to 80 ms.
     */
    protected static int frameDelay;
    /**
     * Counts repaint requests made by run, not completed paints.
     */
    private static int frameCount;

    public final int getState() {
        return this.state;
    }

    protected final int getSubState() {
        return this.subState;
    }

    public BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        frameDelay = 80;
    }

    public static final void resetFrameDelay() {
        frameDelay = 80;
    }

    public static final int getFrameCount() {
        return frameCount;
    }

    /**
     * Saves the previous state so subclasses can return to it.
     */
    public void setState(int state) {
        this.prevState = this.state;
        this.state = state;
    }

    protected abstract void initState0();

    protected abstract void updateState3();

    protected abstract void renderState4();

    protected abstract void paintState5(Graphics g);

    protected abstract void stepState6();

    protected abstract void stepState7();

    protected abstract void stepState8();

    protected abstract void stepState9();

    protected abstract void paintState11(Graphics g);

    protected abstract void paintState12(Graphics g);

    protected abstract void onSoftKey(boolean pressed);

    protected abstract void onKeyState3(int keyCode, boolean pressed);

    protected abstract void onKeyState4(int keyCode, boolean pressed);

    protected abstract void onKeyState5(int keyCode, boolean pressed);

    protected abstract void onKeyState6(int keyCode, boolean pressed);

    protected abstract void onKeyState7(int keyCode, boolean pressed);

    protected abstract void onKeyState12(int keyCode, boolean pressed);

    /**
     * Runs the hook for the current state and then always flushes RenderQueue. This includes
     * states without a hook, so queued elements are drawn and cleared on every paint.
     */
    public void paint(Graphics g) {
        switch (this.state) {
            case 0:
                this.initState0();
                break;
            case 1:
            case 2:
            case 10:
            default:
                break;
            case 3:
                this.updateState3();
                break;
            case 4:
                this.renderState4();
                break;
            case 5:
                this.paintState5(g);
                break;
            case 6:
                this.stepState6();
                break;
            case 7:
                this.stepState7();
                break;
            case 8:
                this.stepState8();
                break;
            case 9:
                this.stepState9();
                break;
            case 11:
                this.paintState11(g);
                break;
            case 12:
                this.paintState12(g);
                break;
            case 13:
                this.stepState13();
                break;
            case 14:
                this.paintState14(g);
        }

        // Sorting must come before renderAll, and clearing after it, so each frame starts with
        // empty queues.
        RenderQueue.sortQueues();
        RenderQueue.renderAll(g);
        RenderQueue.clearQueues();
    }

    protected void paintState14(Graphics g) {
    }

    protected void stepState13() {
    }

    protected void keyPressed(int keyCode) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 8:
            case 9:
            case 10:
            case 13:
            default:
                break;
            case 3:
                this.onKeyState3(keyCode, true);
                break;
            case 4:
                this.onKeyState4(keyCode, true);
                break;
            case 5:
                this.onKeyState5(keyCode, true);
                break;
            case 6:
                this.onKeyState6(keyCode, true);
                break;
            case 7:
                this.onKeyState7(keyCode, true);
                break;
            case 11:
                this.onSoftKey(true);
                break;
            case 12:
                this.onKeyState12(keyCode, true);
        }

    }

    protected void keyReleased(int keyCode) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 8:
            case 9:
            case 10:
            case 13:
            default:
                break;
            case 3:
                this.onKeyState3(keyCode, false);
                break;
            case 4:
                this.onKeyState4(keyCode, false);
                break;
            case 5:
                this.onKeyState5(keyCode, false);
                break;
            case 6:
                this.onKeyState6(keyCode, false);
                break;
            case 7:
                this.onKeyState7(keyCode, false);
                break;
            case 11:
                this.onSoftKey(false);
                break;
            case 12:
                this.onKeyState12(keyCode, false);
        }

    }

    /**
     * When the canvas is hidden in state 5, it moves to state 4.
     */
    protected void hideNotify() {
        if (this.state == 5) {
            this.setState(4);
        }

    }

    /**
     * Never returns. An interrupted or failed sleep is ignored and the loop simply repaints early.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep((long) frameDelay);
            } catch (Exception e) {
            }

            this.repaint();
            ++frameCount;
        }
    }
}
