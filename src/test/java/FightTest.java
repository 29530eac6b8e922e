import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    static Object config() { return Phone.get("EffectLayer", "config"); }
    static Object hero() { return Phone.get(config(), "player"); }
    static int i(Object o, String f) { return (Integer) Phone.get(o, f); }

    static void play(int stage) throws Exception {
        if (Phone.midlet == null || Phone.destroyed()) {
            Phone.toMainMenu();
        } else {
            Phone.set("EffectLayer", "popup", null);
            Phone.call(Phone.game, "setState", 3);
        }
        Phone.clearStore();
        Phone.press(Phone.FIRE);
        Phone.waitForState(112, 2000);
        Phone.set(Phone.game, "storyFrames", 50);
        Phone.set(Phone.game, "storyScroll", 300);
        Phone.waitForState(5, 10000);
        Phone.call(Phone.game, "onStageSelected", stage);
        Phone.waitFor("stage " + stage, 10000, () -> Phone.state() == 5 && (Integer) Phone.get(config(), "stage") == stage);
    }

    static void down(int key) throws Exception { disp().keyPressed(key); Phone.sync(); }
    static void up(int key) throws Exception { disp().keyReleased(key); Phone.sync(); }
    static org.microemu.DisplayAccess disp() throws Exception {
        java.lang.reflect.Field f = Phone.class.getDeclaredField("display"); f.setAccessible(true); return (org.microemu.DisplayAccess) f.get(null);
    }
    static Object spawn(int kind, int x, int y) throws Exception {
        Object a = Phone.call(config(), "spawn", kind, x, y, 0);
        Phone.call(config(), "addEntity", a);
        return a;
    }
    static String r(Object o) { return o == null ? "null" : "[" + i(o, "x") + "," + i(o, "y") + " " + i(o, "width") + "x" + i(o, "height") + "]"; }
    static String d(Object a) { return a.getClass().getSimpleName() + " " + i(a, "posX") + "," + i(a, "posY") + " mode " + i(a, "mode") + " hp " + i(a, "hpLeft"); }

    @Test
    public void explore2() throws Exception {
        play(0);
        Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
        Phone.onPhone(() -> actors.removeAllElements());
        Object h = hero();
        Object m = spawn(0, 90, 354);
        for (int k = 0; k < 20; k++) { Phone.frames(1); System.out.println(d(m) + " | hero " + d(h) + " unit " + i(Phone.call(h, "getUnit", (int)(byte) Phone.get(h, "nextState")), "hpLeft")); }
        down(Phone.FIRE);
        for (int k = 0; k < 20; k++) { Phone.frames(1); System.out.println(d(m) + " | hero " + d(h) + " effects " + ((Vector<?>) Phone.get("Effects", "list")).size() + " hb " + r(Phone.call(h, "createBounds")) + " ms " + r(Phone.call(m, "createShape"))+ " mb " + r(Phone.call(m, "createBounds"))+ " hs " + r(Phone.call(h, "createShape"))); }
        up(Phone.FIRE);
    }

    @Test
    public void explore() throws Exception {
        play(0);
        Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
        System.out.println("actors " + actors.size());
        Object h = hero();
        Phone.frames(10);
        System.out.println("hero " + i(h, "posX") + "," + i(h, "posY") + " mode " + i(h, "mode") + " bounds " + Phone.call(Phone.call("Config", "getMap"), "getBounds"));
        for (Object a : actors) System.out.println(a.getClass().getSimpleName() + " " + i(a, "posX") + "," + i(a, "posY") + " mode " + i(a, "mode") + " hp " + i(a, "hpLeft"));
    }
}
