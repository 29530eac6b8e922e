/*
 * Plays GameMIDlet from switching on, through start screen, logo, title and sound prompt, to the
 * main menu, and then tries each main-menu entry. Keys go through Phone.press, and results are
 * read from the canvas state, from statics of game classes, from the emulator's messages and from
 * the in-memory record store. JUnit runs the tests in name order. Each test first calls boot,
 * toSoundPrompt or toMainMenu, which reuse the running game when it is already where the test
 * needs it, so the order only saves reboots. Tests that move the menu index put it back to 0, the
 * precondition of choose.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * From switching the phone on to the main menu, and every main-menu entry, played through GameMIDlet in the emulator.
 * Each test gets the game where it needs it by itself; the names only order them so that few of them have to restart it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {
    /**
     * Expected inside one of the emulator's messages once the entry asks the phone to open a link.
     */
    private static final String MORE_GAMES = "http://more-games.example/go";

    @Test
    public void t01_startShowsTheLogoThenTheGameCanvas() throws Exception {
        // A fresh boot records the Logo screen and then the canvas, and the first state seen is
        // 115.
        Phone.boot();
        assertEquals(Arrays.asList("Logo", "EffectLayer"), Phone.screens);
        assertEquals(115, Phone.state());
    }

    @Test
    public void t02_aKeyOnTheStartScreenLeadsThroughLogoAndTitleToTheSoundPrompt() throws Exception {
        // Reuses t01's game only if it still waits on the start screen.
        if (Phone.destroyed() || Phone.state() != 115) {
            Phone.boot();
        }
        // 53 is the MIDP key code of the 5 key.
        Phone.press(53);
        Phone.waitForState(11, 5000);
        Phone.press(Phone.FIRE); // too early: the title has not opened yet
        Phone.waitFor("the title says 'press any key'", 20000, () -> (Integer) Phone.get(Phone.game, "slideX") == 86);
        assertTrue("the fireworks reached the top", (Boolean) Phone.get("EffectLayer", "visible"));
        assertEquals(11, Phone.state());
        Phone.press(Phone.RIGHT);
        Phone.waitForState(109, 2000);
        // Repeats are folded in Phone.states, so this is the exact order the game went through.
        assertEquals(Arrays.asList(115, 0, 11, 109), Phone.states);
    }

    @Test
    public void t03_soundPromptYesStartsTheTitleMusic() throws Exception {
        Phone.toSoundPrompt();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(3, 2000);
        assertTrue((Boolean) Phone.call("MusicPlayer", "isEnabled"));
        // getCurrentMusic and the player's state are read only after the state has reached 3.
        assertEquals(5, Phone.call("MusicPlayer", "getCurrentMusic")); // /mid/20.mid
        assertEquals(Player.STARTED, ((Player) Phone.get("MusicPlayer", "player")).getState());
    }

    @Test
    public void t04_helpShowsHelpTxtPagedWithUpDownAndRightSoftGoesBack() throws Exception {
        Phone.toMainMenu();
        choose(3, Phone.FIRE);
        Phone.waitForState(6, 2000);
        Phone.frames(2);
        Object view = Phone.get(Phone.game, "tipView");
        // The first row of the paged view must equal the first line of the help resource read
        // directly from the game's class loader.
        assertEquals(firstLine("/help.txt"), firstRow(view));
        assertTrue((Boolean) Phone.call(view, "hasNextPage"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(view, "pageIndex"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get(view, "pageIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(3, 2000);
    }

    @Test
    public void t05_aboutShowsGuanyuAndRightSoftGoesBack() throws Exception {
        Phone.toMainMenu();
        // Three steps left from entry 0 reach the about entry, which 53 opens as state 7.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(53);
        Phone.waitForState(7, 2000);
        Phone.frames(2);
        assertEquals(firstLine("/guanyu"), firstRow(Phone.get(Phone.game, "tipView")));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(3, 2000);
    }

    @Test
    public void t06_moreGamesAsksThePhoneToOpenTheLink() throws Exception {
        Phone.toMainMenu();
        // Cleared so that only messages caused by this entry count.
        Phone.messages.clear();
        choose(5, 53);
        Phone.waitFor("the link request", 2000, () -> Phone.messages.stream().anyMatch(m -> m.contains(MORE_GAMES)));
        assertEquals(3, Phone.state());
    }

    @Test
    public void t08_popupClosesByItself() throws Exception {
        Phone.toMainMenu();
        Phone.call("EffectLayer", "showPopup", Phone.make("Popup", "MP不足！", 5, true));
        // Nothing is pressed: the popup must close within 3 s on its own.
        Phone.waitFor("the popup closes", 3000, () -> Phone.get("EffectLayer", "popup") == null);
        Phone.press(Phone.RIGHT);
        assertEquals("keys reach the menu again", 1, Phone.get(Phone.game, "menuIndex"));
        // Back to entry 0, which choose expects in later tests.
        Phone.press(Phone.LEFT);
    }

    @Test
    public void t09_continueWithoutASaveLeavesTheMenuAndABrokenSaveIsDeleted() throws Exception {
        Phone.toMainMenu();
        Phone.clearStore();
        choose(1, Phone.LEFT_SOFT);
        // Without a save the entry moves on to state 112 or 9. setState then returns straight to
        // the menu.
        Phone.waitFor("the story or the loading screen", 2000, () -> Phone.state() == 112 || Phone.state() == 9);
        Phone.call(Phone.game, "setState", 3);
        // Opens the game's own store by the name RecordStoreUtil holds, in the same in-memory
        // record store the emulator gives the game.
        RecordStore store = RecordStore.openRecordStore((String) Phone.get("RecordStoreUtil", "storeName"), true);
        store.addRecord(new byte[1], 0, 1); // not a whole save
        store.closeRecordStore();
        choose(1, Phone.LEFT_SOFT);
        // Checked right after the key, with no wait, so no prompt may come in between.
        assertEquals("the story of a new game, no question", 112, Phone.state());
        assertFalse((Boolean) Phone.call("RecordStoreUtil", "hasRecords"));
    }

    @Test
    public void t10_soundPromptNoLeavesTheMusicOff() throws Exception {
        Phone.toSoundPrompt();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(3, 2000);
        assertFalse((Boolean) Phone.call("MusicPlayer", "isEnabled"));
        assertEquals(null, Phone.get("MusicPlayer", "player"));
    }

    @Test
    public void t11_soundSettingsSetVolumeAndMusicThenRightSoftGoesBack() throws Exception {
        Phone.toMainMenu();
        choose(2, Phone.LEFT_SOFT);
        Phone.waitForState(110, 2000);
        // DOWN picks the volume row. One RIGHT gives 80 and four lit bars of five; two LEFTs then
        // give 80 → 60 → 40, steps of 20.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals(80, Phone.get("MusicPlayer", "volume"));
        assertArrayEquals(new boolean[]{true, true, true, true, false}, (boolean[]) Phone.get(Phone.game, "volumeBars"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(40, Phone.get("MusicPlayer", "volume"));
        // UP goes back to the music row: LEFT turns music on and starts the player, RIGHT turns it
        // off.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertEquals(Player.STARTED, ((Player) Phone.get("MusicPlayer", "player")).getState());
        Phone.press(Phone.RIGHT);
        assertFalse((Boolean) Phone.call("MusicPlayer", "isEnabled"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(3, 2000);
    }

    @Test
    public void t12_exitAsksOnceThenEndsTheMidlet() throws Exception {
        Phone.toMainMenu();
        // One step left from entry 0 is the exit entry; its question is state 116, and RIGHT_SOFT
        // cancels it back to 3.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(116, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.messages.clear();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(117, Phone.state());
        // Gives any late effect of the LEFT_SOFT release time to show up in the messages.
        Thread.sleep(300);
        assertEquals("the key's release did nothing more", Arrays.asList(), Phone.messages);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the game ends", 2000, Phone::destroyed);
    }

    /** Moves right from the first main-menu entry to the given one and picks it with the given key. */
    private static void choose(int entry, int key) throws InterruptedException {
        // The index must start at 0 for the count of RIGHT presses to land on the wanted entry.
        assertEquals(0, Phone.get(Phone.game, "menuIndex"));
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(key);
    }

    private static String firstRow(Object pagedTextView) {
        // The first text block of the view, built from its char array.
        Object row = ((Object[]) Phone.get(pagedTextView, "blocks"))[0];
        return new String((char[]) Phone.get(row, "chars"));
    }

    private static String firstLine(String resource) throws Exception {
        // The leading slash is dropped because ClassLoader.getResourceAsStream takes names without
        // one; the MIDlet's loader is the one that holds the game's resources.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(Phone.loader.getResourceAsStream(resource.substring(1)), StandardCharsets.UTF_8))) {
            return in.readLine();
        }
    }
}
