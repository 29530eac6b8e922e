import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.Message;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;

/**
 * The phone for tests: runs GameMIDlet in MicroEmulator's headless emulator (240x320, record stores in memory),
 * so the game's classes are loaded by MicroEmulator's MIDletClassLoader and find their resources, and sends keys
 * through the emulator's display queue as the keypad would. The game is reached only through reflection:
 * its classes live in that class loader, not in the test's.
 */
public final class Phone {
    /**
     * Key codes go to the display unchanged. The arrows, fire and soft keys are negative, so they
     * never collide with digit keys, which the tests send as character codes (53 is '5', 48 is
     * '0').
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The running GameMIDlet, the class loader that loaded it, and its canvas (EffectLayer.instance). */
    public static MIDlet midlet;
    public static ClassLoader loader;
    /**
     * Only painted() sets this, so it stays null from boot until an EffectLayer is first painted;
     * state() and every call on the canvas need it set.
     */
    public static Object game;
    /** Since the last boot: displayables painted (class names) and game states seen after each paint, repeats folded. */
    public static final List<String> screens = new CopyOnWriteArrayList<>();
    public static final List<Integer> states = new CopyOnWriteArrayList<>();
    /** Texts the emulator showed the user, e.g. the URL of a platformRequest. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    private static DisplayAccess display;
    /**
     * Volatile because the handler writes it on whichever thread died, while the waiting loops
     * read it on the test thread.
     */
    private static volatile Throwable crash;

    static {
        Logger.removeAllAppenders();
        // Any text the emulator shows through Message lands here; t06 finds the link request in
        // this list.
        Message.addListener((level, title, text, error) -> messages.add(text));
        // Installed once per JVM. An uncaught error on any thread, including the event thread,
        // makes waitFor and onPhone fail at once instead of waiting out their time limit.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            crash = error;
            error.printStackTrace();
        });
    }

    private Phone() {
    }

    /** Switches the phone on with a fresh GameMIDlet (new class loader, so every game static starts anew). */
    public static synchronized void boot() throws Exception {
        if (display != null) {
            display.clean(); // the old game's display stops handling keys and paints
        }
        // History is reset before the new game, so tests only ever see what this boot painted.
        screens.clear();
        states.clear();
        messages.clear();
        crash = null;
        game = null;
        // Headless.main, with a paint listener attached before the MIDlet is created
        Headless headless = new Headless();
        ((EmulatorContext) get(headless, "context")).getDisplayComponent().addDisplayRepaintListener(image -> painted());
        // The listener is added before initMIDlet creates the MIDlet, so the first paints (the
        // Logo) are recorded too.
        Common emulator = (Common) get(headless, "emulator");
        // --rms memory keeps record stores in memory, not in files; the screen is 240 by 320.
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320", "GameMIDlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        // Game classes and resources resolve only through this loader; type() and firstLine depend
        // on it.
        loader = midlet.getClass().getClassLoader();
        // reflection's generated accessors subclass these; the MIDlet loader must take them from the JDK
        for (String name : new String[]{"MethodAccessorImpl", "ConstructorAccessorImpl", "SerializationConstructorAccessorImpl"}) {
            ((MIDletClassLoader) loader).disableClassPreporcessing("jdk.internal.reflect." + name);
        }
        // display is set only after initMIDlet, so press, hold and sync cannot be used before the
        // first boot.
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // boot returns only after the game canvas has painted once, so state() can be read from
        // then on.
        waitFor("the game canvas is painted", 5000, () -> !states.isEmpty());
    }

    /**
     * Runs on every repaint. A screen is recorded only when it differs from the last one, so Logo,
     * EffectLayer, EffectLayer is kept as [Logo, EffectLayer].
     */
    private static void painted() {
        Object shown = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        String name = shown == null ? "null" : shown.getClass().getSimpleName();
        if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(name)) {
            screens.add(name);
        }
        if (name.equals("EffectLayer")) {
            game = shown;
            int state = state();
            // States fold the same way: 115, 115, 0 is kept as 115, 0.
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
            }
        }
    }

    /** Takes the game to the main menu 3 the way a player does (sound off), booting first unless it is on its way there. */
    public static void toMainMenu() throws Exception {
        // Returns early only when the current game is at 3; otherwise toSoundPrompt decides
        // whether to reboot.
        if (midlet != null && !destroyed() && state() == 3) {
            return;
        }
        toSoundPrompt();
        // RIGHT_SOFT answers the sound prompt with no, so tests reach the menu with the music off.
        press(RIGHT_SOFT);
        waitForState(3, 2000);
    }

    /** Starts a new game from the main menu (going there directly when a game runs), skips the story, and waits for play in the village. */
    public static void newGame() throws Exception {
        if (midlet == null || destroyed()) {
            toMainMenu();
        } else {
            set("EffectLayer", "popup", null);
            call(game, "setState", 3);
        }
        // With a save present, FIRE would open the question 111 instead of the story 112 (see
        // WorldTest.t2).
        clearStore();
        press(FIRE);
        waitForState(112, 2000);
        // Skips the story by handing over the stage it would lead to.
        call(game, "onStageSelected", get(game, "pendingStage"));
        // Ten seconds covers the transition 13 and the loading screen 9 before play at 5.
        waitForState(5, 10000);
    }

    /** Goes to a stage the way the game does, and waits until it plays. */
    public static void enter(int stage) throws Exception {
        call(game, "onStageSelected", stage);
        // State 5 alone is not enough, because the old stage also plays at 5 until the transition
        // starts; the stage number must match too.
        waitFor("stage " + stage + " plays", 10000, () -> state() == 5 && (Integer) get(config(), "stage") == stage);
    }

    /** Waits until the hero stands still on the ground. */
    public static void landed() throws Exception {
        int y;
        do {
            y = (Integer) get(hero(), "posY");
            frames(2);
        } while (y != (Integer) get(hero(), "posY") || (Integer) get(hero(), "mode") != 1);
    }

    /** The game world (EffectLayer.config) and its hero. */
    public static Object config() {
        return get("EffectLayer", "config");
    }

    public static Object hero() {
        return get(config(), "player");
    }

    /** Takes the game through the start screen, logo splash and title to the sound prompt 109, booting first unless it is on that path. */
    public static void toSoundPrompt() throws Exception {
        // These four states are the start path, in order. Any other state, or a game that has
        // ended, means a reboot.
        if (midlet == null || destroyed() || !Arrays.asList(115, 0, 11, 109).contains(state())) {
            boot();
        }
        if (state() == 115) {
            press(FIRE);
        }
        if (state() == 0) {
            waitForState(11, 5000);
        }
        if (state() == 11) {
            // FIRE is sent only once slideX reaches 86; t02 shows that an earlier press moves
            // nothing on.
            waitFor("the title says 'press any key'", 20000, () -> (Integer) get(game, "slideX") == 86);
            press(FIRE);
        }
        waitForState(109, 2000);
    }

    /** Presses and releases a key, and returns when the game has handled both. */
    public static void press(int keyCode) throws InterruptedException {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // Both key events are already queued; sync waits until they are handled, so a state() read
        // right after sees their effect.
        sync();
    }

    /** Holds a key down for some frames, as a thumb does, and returns when the game has handled its release. */
    public static void hold(int keyCode, int frames) throws InterruptedException {
        display.keyPressed(keyCode);
        // The key stays down across these frames, so the game sees it held while painting.
        frames(frames);
        display.keyReleased(keyCode);
        sync();
    }

    /** Returns when every key and paint queued so far has been handled by the emulator's event thread. */
    public static void sync() throws InterruptedException {
        // An empty task works as a barrier, because callSerially runs it only after what was
        // queued before it.
        onPhone(() -> { });
    }

    /** Runs code on the emulator's event thread, where the game handles keys and paints, and waits for it. */
    public static void onPhone(Runnable code) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        display.getDisplay().callSerially(() -> {
            try {
                code.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
            done.countDown();
        });
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms so it can notice a crash or an ended game. If the game has ended, the
        // loop stops quietly and call() returns null.
        while (!done.await(10, TimeUnit.MILLISECONDS) && !destroyed()) {
            if (crash != null || System.currentTimeMillis() > end) {
                // The loop gives up after 5 seconds, or as soon as any thread has crashed, with
                // the crash as the cause.
                throw new AssertionError("the phone does not respond", crash);
            }
        }
        if (failure[0] != null) {
            // AssertionErrors thrown inside the task pass through unchanged, so messages from
            // call() are kept; anything else is wrapped.
            throw failure[0] instanceof AssertionError ? (AssertionError) failure[0] : new AssertionError(failure[0]);
        }
    }

    /** True once the game has ended itself (notifyDestroyed hands the phone back to MicroEmulator's launcher). */
    public static boolean destroyed() {
        // Compares by identity: once the launcher takes over, the current MIDlet is a different
        // object.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Waits for at least n more frames to be painted. */
    public static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Each round waits until its repaint has been handled, so n rounds give at least n
            // frames; the game may paint more on its own.
            display.repaint();
            sync();
        }
    }

    public static int state() {
        return (Integer) get(game, "state");
    }

    public static void waitForState(int state, long timeoutMillis) throws InterruptedException {
        waitFor("state " + state, timeoutMillis, () -> state() == state);
    }

    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked on the test thread every 10 ms.
        while (!condition.getAsBoolean()) {
            if (crash != null) {
                throw new AssertionError("crashed while waiting for " + what, crash);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; states seen " + states);
            }
            Thread.sleep(10);
        }
    }

    /** Deletes the game's record store through the game's own RecordStoreUtil. */
    public static void clearStore() throws InterruptedException {
        call("RecordStoreUtil", "deleteStore");
    }

    /** A game class by name, from the MIDlet's class loader. */
    public static Class<?> type(String name) {
        try {
            // true runs the class's static initializer on first use, as the game itself would.
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field: target is an object, or a class name for a static field. */
    public static Object get(Object target, String field) {
        try {
            // A String target always means a static field, so the fields of a String object itself
            // cannot be read this way.
            return field(target, field).get(target instanceof String ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String field, Object value) {
        try {
            field(target, field).set(target instanceof String ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method by name and argument count on the event thread: target is an object, or a class name for a static method. */
    public static Object call(Object target, String method, Object... args) throws InterruptedException {
        // Takes the first method with this name and argument count, searching the subclass first;
        // argument types are not compared, so overloads with the same count are not told apart.
        for (Class<?> c = owner(target); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    Object[] result = new Object[1];
                    // Game code runs on the event thread, in order with keys and paints, as it
                    // does in play.
                    onPhone(() -> {
                        try {
                            result[0] = m.invoke(target instanceof String ? null : target, args);
                        } catch (InvocationTargetException e) {
                            // The exception the game method threw becomes the cause.
                            throw new AssertionError(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new AssertionError(e);
                        }
                    });
                    // Null for void methods, and when the game ended before the task ran.
                    return result[0];
                }
            }
        }
        throw new AssertionError("no method " + method + " in " + owner(target));
    }

    /** Creates a game object: new Popup("...", 5, true) is make("Popup", "...", 5, true). */
    public static Object make(String type, Object... args) {
        // Argument types are checked only by newInstance; an IllegalArgumentException moves on to
        // the next constructor with the same count.
        for (Constructor<?> c : type(type).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(args);
                } catch (IllegalArgumentException e) {
                    // another constructor with as many parameters may fit
                } catch (ReflectiveOperationException e) {
                    // For an InvocationTargetException this is the constructor's own exception.
                    throw new AssertionError(e.getCause() == null ? e : e.getCause());
                }
            }
        }
        throw new AssertionError("no fitting constructor for " + type);
    }

    private static Class<?> owner(Object target) {
        return target instanceof String ? type((String) target) : target.getClass();
    }

    private static Field field(Object target, String name) {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = owner(target); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + owner(target));
    }
}
