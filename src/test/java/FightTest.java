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
        Phone.onPhone(() -> Phone.set(h, "state", (byte) 1));
        down(Phone.FIRE);
        for (int k = 0; k < 20; k++) { Phone.frames(1); System.out.println(d(m) + " | hero " + d(h) + " effects " + ((Vector<?>) Phone.get("Effects", "list")).size() + " hb " + r(Phone.call(h, "createBounds")) + " ms " + r(Phone.call(m, "createShape"))+ " mb " + r(Phone.call(m, "createBounds"))+ " hs " + r(Phone.call(h, "createShape")) + " as " + Phone.get(m, "actionState") + " ai " + Phone.call(Phone.get(m, "animation"), "getAnimIndex") + " fi " + Phone.call(Phone.get(m, "animation"), "getFrameIndex") + " st " + Phone.get(h, "state")); }
        up(Phone.FIRE);
        for (int k = 0; k < 30; k++) { Phone.frames(1); System.out.println("after " + d(m) + " | hero " + d(h) + " actors " + actors.size() + " " + (actors.isEmpty() ? "" : actors.get(actors.size()-1).getClass().getSimpleName()) + " effects " + ((Vector<?>) Phone.get("Effects", "list")).size()); }
    }

    @Test
    public void explore3() throws Exception {
        play(0);
        Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
        Object h = hero();
        for (int kind : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12}) {
            Phone.onPhone(() -> actors.removeAllElements());
            Object m = spawn(kind, 120, 680);
            Object u = Phone.call(h, "getUnit", -1);
            Phone.onPhone(() -> Phone.set(u, "hpLeft", 1000));
            StringBuilder sb = new StringBuilder();
            int last = -1;
            for (int k = 0; k < 80; k++) { Phone.frames(1); int md = i(m, "mode"); if (md != last) sb.append(md + "@" + i(m, "posX") + "," + i(m, "posY") + " "); last = md; }
            System.out.println("kind " + kind + " " + d(m) + " modes " + sb + " heroHp " + i(u, "hpLeft") + " heroPos " + i(h, "posX") + "," + i(h, "posY"));
        }
    }

    @Test
    public void explore4() throws Exception {
        play(0);
        Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
        Object h = hero();
        for (int kind : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12}) {
            Phone.onPhone(() -> actors.removeAllElements());
            Object m = spawn(kind, 160, 680);
            Object u = Phone.call(h, "getUnit", -1);
            Phone.onPhone(() -> Phone.set(u, "hpLeft", 100000));
            StringBuilder sb = new StringBuilder();
            int last = -1, k;
            for (k = 0; k < 300 && actors.contains(m); k++) {
                Phone.onPhone(() -> Phone.set(h, "state", (byte) (i(m, "posX") > i(h, "posX") ? 1 : 0)));
                if (k % 4 == 0) down(Phone.FIRE); if (k % 4 == 2) up(Phone.FIRE);
                Phone.frames(1); int md = i(m, "mode"); if (md != last) sb.append(md + "@" + i(m, "posX") + "," + i(m, "posY") + " "); last = md; }
            up(Phone.FIRE);
            System.out.println("kind " + kind + " " + d(m) + " frames " + k + " modes " + sb + " heroHp " + i(u, "hpLeft") + " heroPos " + i(h, "posX") + "," + i(h, "posY") + " left " + actors);
        }
    }

    static void tap(int key) throws Exception { down(key); Phone.frames(2); up(key); }
    static String popup() { Object p = Phone.get("EffectLayer", "popup"); return p == null ? null : String.valueOf(Phone.get(p, "instruction")); }

    @Test
    public void explore5() throws Exception {
        play(0);
        Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
        Phone.onPhone(() -> actors.removeAllElements());
        Object h = hero();
        for (int slot = 0; slot < 5; slot++) {
            final int sl = slot;
            Phone.call(h, "setNextState", (byte) sl); Phone.call(h, "setProp", 555, 20);
            Object u = Phone.call(h, "getUnit", slot);
            System.out.println("slot " + slot + " level " + i(u, "level") + " mp " + i(u, "curMp") + "/" + i(u, "maxMp") + " hero mp " + i(h, "curMp"));
            tap(55);
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < 30; k++) { Phone.frames(1); sb.append(i(h, "mode") + " "); }
            System.out.println(" after 7: mp " + i(u, "curMp") + " modes " + sb + " effects " + ((Vector<?>) Phone.get("Effects", "list")).size() + " popup " + popup());
            tap(57);
            System.out.println(" after 9 no fu: popup " + popup() + " mode " + i(h, "mode"));
            Phone.set(Phone.get(h, "mp"), "count", 1);
            Phone.set("EffectLayer", "popup", null);
            tap(57);
            sb = new StringBuilder();
            for (int k = 0; k < 30; k++) { Phone.frames(1); sb.append(i(h, "mode") + " "); }
            System.out.println(" after 9: mp " + i(u, "curMp") + " fu " + Phone.get(Phone.get(h, "mp"), "count") + " modes " + sb + " popup " + popup());
            Phone.set("EffectLayer", "popup", null);
            Phone.frames(100);
        }
    }

    @Test
    public void explore6() throws Exception {
        play(0);
        Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
        Phone.onPhone(() -> actors.removeAllElements());
        Object h = hero();
        Phone.call(h, "setNextState", (byte) 0);
        Object u = Phone.call(h, "getUnit", 0);
        System.out.println("unit level " + i(u, "level") + " exp " + i(u, "exp") + "/" + i(u, "expToNext"));
        Phone.waitFor("landed", 5000, () -> i(h, "mode") == 1 && i(h, "posY") > 600);
        Object m = spawn(0, 90, 680);
        Phone.onPhone(() -> Phone.set(m, "hpLeft", 1));
        Phone.onPhone(() -> Phone.set(h, "state", (byte) 1));
        System.out.println("popup " + popup() + " hero " + d(h) + " locked " + Phone.get(h, "facingLeft") + " targeting " + Phone.get(h, "targeting") + " state " + Phone.state() + " flags " + Phone.get(h, "flags") + " fx locked " + Phone.get("Effects", "locked"));
        Phone.set("EffectLayer", "popup", null);
        tap(Phone.FIRE);
        for (int k = 0; k < 60; k++) { Phone.frames(1); Vector<?> ef = (Vector<?>) Phone.get("Effects", "list"); StringBuilder sb = new StringBuilder(); for (Object e : ef) sb.append(Phone.get(e, "type") + "@" + Phone.get(e, "posX") + "," + Phone.get(e, "posY") + " ");
            System.out.println(k + " " + d(m) + " unit level " + i(u, "level") + " exp " + i(u, "exp") + "/" + i(u, "expToNext") + " eff " + sb); }
    }

    @Test
    public void explore7() throws Exception {
        for (int stage : new int[]{2, 12, 16, 14}) {
            play(stage);
            Object h = hero();
            Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
            Object b = ((java.util.Hashtable<?, ?>) Phone.get(config(), "namedObjects")).get("boss");
            System.out.println("stage " + stage + " boss " + d(b) + " actors " + actors.size() + " hero " + d(h));
            Object u = Phone.call(h, "getUnit", -1);
            Phone.waitFor("landed", 5000, () -> i(h, "mode") == 1 && i(h, "posY") > 100);
            Object b0 = b;
            Phone.onPhone(() -> Phone.set(h, "posX", i(b0, "posX") - 40));
            Phone.frames(3);
            System.out.println(" hero " + d(h) + " boss shape " + r(Phone.call(b, "createShape")));
            StringBuilder sb = new StringBuilder();
            int last = -1; int maxShake = 0; int maxActors = 0;
            for (int k = 0; k < 600 && Phone.state() == 5; k++) {
                Phone.onPhone(() -> Phone.set(u, "hpLeft", 100000));
                if (k == 100) { Object bb = b; Phone.onPhone(() -> Phone.set(bb, "hpLeft", i(bb, "attackPower") / 2 + 50)); }
                if (k % 4 == 0) { Object bb = b; Phone.onPhone(() -> Phone.set(h, "state", (byte) (i(bb, "posX") > i(h, "posX") ? 1 : 0))); down(Phone.FIRE); }
                if (k % 4 == 2) up(Phone.FIRE);
                Phone.frames(1);
                int md = i(b, "mode"); if (md != last) sb.append(md + "@" + k + "(" + i(b, "hpLeft") + ") "); last = md;
                maxShake = Math.max(maxShake, i(config(), "shakeTimer")); maxActors = Math.max(maxActors, actors.size());
            }
            up(Phone.FIRE);
            System.out.println(" boss " + d(b) + " enraged " + Phone.get(b, "enraged") + " modes " + sb + " shake " + maxShake + " maxActors " + maxActors + " state " + Phone.state() + " states " + Phone.states);
        }
    }

    static void qte() throws Exception {
        while (Phone.state() == 106) {
            Object sk = Phone.get(Phone.game, "killSkill");
            if ((Integer) Phone.call(sk, "getAnimIndex") == 0 && (Boolean) Phone.get(Phone.game, "waiting") && i(Phone.game, "frame") > 2) {
                int key = 48 + i(Phone.game, "hitKey");
                Phone.press(key);
            }
            Phone.frames(1);
        }
    }

    @Test
    public void explore8() throws Exception {
        play(Integer.getInteger("stage", 12));
        Object h = hero();
        Vector<?> actors = (Vector<?>) Phone.get(config(), "actors");
        Object b = ((java.util.Hashtable<?, ?>) Phone.get(config(), "namedObjects")).get("boss");
        Object u = Phone.call(h, "getUnit", -1);
        Phone.waitFor("landed", 5000, () -> i(h, "mode") == 1 && i(h, "posY") > 100);
        Phone.onPhone(() -> Phone.set(b, "hpLeft", i(b, "attackPower") / 2 + 50));
        StringBuilder sb = new StringBuilder();
        int last = -1, lastA = -1;
        for (int k = 0; k < 2000 && Phone.state() != 107; k++) {
            if (Phone.state() == 106) { sb.append("QTE@" + k + " "); qte(); sb.append("->" + i(b, "hpLeft") + " "); }
            Phone.onPhone(() -> Phone.set(u, "hpLeft", 100000));
            Object target = b;
            for (Object a : actors) if (a.getClass().getSimpleName().equals("Bullet") && i(a, "hpLeft") > 0 && i(a, "mode") != 100) target = a;
            Object tg = target;
            if (i(h, "mode") == 1) { Phone.onPhone(() -> { Phone.set(h, "posX", i(tg, "posX") - 30); Phone.set(h, "state", (byte) 1); }); if (tg != b) Phone.onPhone(() -> Phone.set(tg, "hpLeft", 40)); down(Phone.UP); }
            if (i(h, "mode") == 3 || i(h, "mode") == 4) { up(Phone.UP); down(Phone.FIRE); }
            if (i(h, "mode") == 7) up(Phone.FIRE);
            Phone.frames(1);
            int md = i(b, "mode"); if (md != last || actors.size() != lastA) sb.append(md + "@" + k + "(" + i(b, "hpLeft") + "," + actors.size() + " y" + i(b, "posY") + " hero " + i(h, "posX") + "," + i(h, "posY") + ") "); last = md; lastA = actors.size();
        }
        up(Phone.FIRE); up(Phone.UP);
        System.out.println(" boss " + d(b) + " enraged " + Phone.get(b, "enraged") + " modes " + sb + " state " + Phone.state() + " states " + Phone.states + " progress " + java.util.Arrays.toString((boolean[]) Phone.call(config(), "getProgress")));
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
