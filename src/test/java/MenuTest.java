/*
 * Steers the game through Phone key presses and checks the game's state number after each: 5 is
 * play, 101 the game menu, 4 the pause menu, 111 a yes/no prompt and 3 the main menu. The methods
 * run in name order, and toPlay reuses the running game while it is in play. All tests but t6 end
 * in play; t6 ends at the main menu, so t7 begins a new game. t8 saves, quits, boots the emulator
 * again with its record store manager kept, and loads from the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * The menus that open from play (game menu 101 with shop, training, spirits, save and task hint; pause menu 4;
 * the interrupt pause), and continuing a saved game after the game was started again, through GameMIDlet in the emulator.
 * Most tests start from play in the village and leave the game there for the next one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void t1_gameMenuOpensEachEntryAndRightSoftGoesBackToPlay() throws Exception {
        toPlay();
        // Each menu index is paired with the state it opens: 0 spirits (103), 1 training (102), 2
        // shop (100), 4 task hint (114). Each page gets two frames, and RIGHT_SOFT goes back one
        // level, to 101 and then to play.
        int[][] entries = {{0, 103}, {1, 102}, {2, 100}, {4, 114}}; // entry 3 saves (t8)
        for (int[] entry : entries) {
            gameMenu(entry[0]);
            assertEquals(entry[1], Phone.state());
            Phone.frames(2);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(101, Phone.state());
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(5, Phone.state());
        }
    }

    @Test
    public void t2_shopSellsForGoldUpTo99() throws Exception {
        toPlay();
        Object hero = Phone.hero();
        // 800 gold buys exactly a health potion and a talisman, leaving 0. The first UP moves to
        // the talisman, and the next UP to an item that 0 gold cannot buy.
        Phone.set(hero, "gold", 800);
        gameMenu(2);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.get(Phone.get(hero, "hpPotion"), "count"));
        assertEquals("购买成功,金创药数量:1", Phone.get(Phone.game, "message"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.get(Phone.get(hero, "talisman"), "count"));
        assertEquals("购买成功,灵符数量:1", Phone.get(Phone.game, "message"));
        assertEquals(0, Phone.get(hero, "gold"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("购买失败,没有足够的钱", Phone.get(Phone.game, "message"));
        // With 1000 gold and 99 MP potions the purchase is refused as full, and neither the count
        // nor the gold changes. So the full check comes before payment, and 99 is the most an item
        // count reaches.
        Phone.set(hero, "gold", 1000);
        Phone.set(Phone.get(hero, "mpPotion"), "count", 99);
        Phone.press(Phone.FIRE);
        assertEquals("购买失败,物品已满", Phone.get(Phone.game, "message"));
        assertEquals(99, Phone.get(Phone.get(hero, "mpPotion"), "count"));
        assertEquals(1000, Phone.get(hero, "gold"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void t3_holdingFireSpendsPointsOnTheChosenTrackAndStatsAndWeaponFollow() throws Exception {
        toPlay();
        Object hero = Phone.hero();
        // the power tree one exp short of level 4 on its first track; the weapon follows the levels of that tree
        Phone.set(hero, "powerStats", Phone.make("LevelProgress", 0, 2, 0, 299, 0));
        Phone.call(hero, "loadWeaponData");
        Phone.call(hero, "refreshAll");
        int power = (Integer) Phone.get(hero, "power");
        // Three frames of FIRE with 50 points must bring CLevel to 3, raise power by 20 and set
        // the weapon's mode to 185.
        Phone.set(hero, "skillPoints", 50);
        gameMenu(1);
        Phone.frames(2); // the status page
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.hold(Phone.FIRE, 3);
        assertEquals(3, Phone.call(Phone.get(hero, "powerStats"), "getCLevel"));
        assertEquals(power + 20, Phone.get(hero, "power"));
        assertEquals((short) 185, Phone.get(Phone.get(hero, "secondaryMap"), "mode"));
        int points = (Integer) Phone.get(hero, "skillPoints");
        assertTrue(points < 50);
        // Points are spent only while FIRE is down: three idle frames leave them as they were.
        Phone.frames(3);
        assertEquals("nothing is spent once fire is up", points, Phone.get(hero, "skillPoints"));
        // the other tree, second track: max HP
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        // Twenty frames of FIRE with 200 points give the other tree's second track one level
        // (DLevel 1), worth 50 max HP.
        Phone.set(hero, "skillPoints", 200);
        int maxHp = (Integer) Phone.get(hero, "maxHp");
        Phone.hold(Phone.FIRE, 20);
        assertEquals(1, Phone.call(Phone.get(hero, "rateStats"), "getDLevel"));
        assertEquals(maxHp + 50, Phone.get(hero, "maxHp"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void t4_spiritsLockedOrEquippedWithAttributesAndSkillTexts() throws Exception {
        toPlay();
        Object hero = Phone.hero();
        Phone.call(hero, "setProp", 666, 5); // the elder's gift: the fifth spirit
        gameMenu(0);
        // FIRE on the first spirit, still locked, shows the locked popup, which must close by
        // itself within 3000 ms. Four DOWNs reach the fifth spirit, opened by setProp, and two
        // FIREs equip it, so spiritSlot becomes 4 and the hero's maxMp becomes the spirit's.
        Phone.press(Phone.FIRE);
        assertEquals("精灵未开启", Phone.call(Phone.get("EffectLayer", "popup"), "getName"));
        Phone.waitFor("the popup closes", 3000, () -> Phone.get("EffectLayer", "popup") == null);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals((byte) 4, Phone.get(hero, "spiritSlot"));
        Object spirit = ((Object[]) Phone.get(hero, "slots"))[4];
        assertEquals(Phone.get(spirit, "maxMp"), Phone.get(hero, "maxMp"));
        // DOWN then FIRE opens the attributes page (104). Back out, DOWN again and FIRE opens
        // skill texts (105), whose paged view must show descriptions[0][4]; RIGHT turns it to
        // descriptions[1][4].
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(104, Phone.state());
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(105, Phone.state());
        Phone.frames(2);
        String[][] texts = (String[][]) Phone.get(Phone.game, "descriptions");
        assertEquals(texts[0][4], text(Phone.get(Phone.game, "pagedView")));
        Phone.press(Phone.RIGHT);
        Phone.frames(2);
        assertEquals(texts[1][4], text(Phone.get(Phone.game, "pagedView")));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        // Four RIGHT_SOFT presses climb back to play.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, Phone.state());
    }

    @Test
    public void t5_taskHintShowsTheTaskLineOrNone() throws Exception {
        toPlay();
        // Flag 30 picks the task line: 2 shows the farmer line and 5 the no-task text. It is put
        // back to 0 because later tests reuse this game.
        byte[] flags = (byte[]) Phone.call(Phone.get("EffectLayer", "config"), "getFlags");
        flags[30] = 2;
        gameMenu(4);
        Phone.frames(2);
        assertEquals("去和农夫谈谈。", text(Phone.get(Phone.game, "tipView")));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        flags[30] = 5;
        gameMenu(4);
        Phone.frames(2);
        assertEquals("无任务提示!", text(Phone.get(Phone.game, "tipView")));
        flags[30] = 0;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void t6_pauseMenuResumesOpensSoundAndHelpAndExitAsksFirst() throws Exception {
        toPlay();
        // LEFT_SOFT opens pause (4), and FIRE on its first entry resumes. One DOWN leads to 110
        // and two DOWNs to 6; each is left with RIGHT_SOFT to the pause menu, then again to play.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, Phone.state());
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.state());
        int[] states = {110, 6};
        for (int i = 0; i < states.length; i++) {
            Phone.press(Phone.LEFT_SOFT);
            for (int j = 0; j <= i; j++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            assertEquals(states[i], Phone.state());
            Phone.frames(2);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(4, Phone.state());
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(5, Phone.state());
        }
        // UP from the first entry reaches exit, which asks first (111). RIGHT_SOFT answers no and
        // returns to 4; LEFT_SOFT answers yes and goes to the main menu (3).
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(111, Phone.state());
        assertEquals("是否确定退出?", Phone.call(Phone.get(Phone.game, "menu"), "getPromptText"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, Phone.state());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, Phone.state());
    }

    @Test
    public void t7_hidingTheGameStopsTheMusicAndPausesUntilRightSoft() throws Exception {
        toPlay();
        // Music is turned on and must be playing before another screen covers the game.
        Phone.call("MusicPlayer", "setEnabled", true);
        assertEquals(Player.STARTED, ((Player) Phone.get("MusicPlayer", "player")).getState());
        Display display = Display.getDisplay(Phone.midlet);
        // Showing a Form in place of the canvas hides it. Within 2000 ms the game must switch to
        // the 111 prompt and close the player. Once the canvas is back the prompt reads 暂停 until
        // RIGHT_SOFT resumes play and starts the music again.
        Phone.onPhone(() -> display.setCurrent(new javax.microedition.lcdui.Form("call")));
        Phone.waitFor("the pause", 2000, () -> (Integer) Phone.get(Phone.game, "state") == 111);
        assertEquals(Player.CLOSED, ((Player) Phone.get("MusicPlayer", "player")).getState());
        Phone.onPhone(() -> display.setCurrent((javax.microedition.lcdui.Displayable) Phone.game));
        Phone.frames(1);
        assertEquals("暂停", Phone.call(Phone.get(Phone.game, "menu"), "getPromptText"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, Phone.state());
        assertEquals(Player.STARTED, ((Player) Phone.get("MusicPlayer", "player")).getState());
        // Music is turned off again, so later tests run silent.
        Phone.call("MusicPlayer", "setEnabled", false);
    }

    @Test
    public void t8_savedGameContinuesAfterTheGameIsStartedAgain() throws Exception {
        toPlay();
        Object config = Phone.get("EffectLayer", "config");
        Object hero = Phone.hero();
        // Each field the save should carry is set to a distinct value, then checked one by one
        // after the load.
        Phone.set(hero, "gold", 1234);
        Phone.set(hero, "skillPoints", 77);
        Phone.set(hero, "powerStats", Phone.make("LevelProgress", 0, 3, 1, 50, 20));
        Phone.set(hero, "rateStats", Phone.make("LevelProgress", 1, 2, 4, 10, 5));
        Phone.call(hero, "setProp", 666, 2);
        Phone.call(hero, "setSpiritSlot", (byte) 1);
        Phone.set(((Object[]) Phone.get(hero, "slots"))[1], "level", 12);
        Phone.set(Phone.get(hero, "hpPotion"), "count", 5);
        Phone.set(Phone.get(hero, "mpPotion"), "count", 6);
        Phone.set(Phone.get(hero, "talisman"), "count", 7);
        ((byte[]) Phone.call(config, "getFlags"))[30] = 3;
        ((boolean[]) Phone.call(config, "getProgress"))[3] = true;
        Phone.set(config, "stage", 6);
        gameMenu(3);
        // The save shows as messageTimer at 10 and a record store with that name.
        assertEquals(10, Phone.get(Phone.game, "messageTimer")); // "已保存"
        assertEquals("hqlgameDemo", Phone.get("RecordStoreUtil", "storeName"));
        Phone.press(Phone.RIGHT_SOFT);
        // leave the game, switch the phone off and on (the record stores stay), start the game again
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, Phone.state());
        // The record store manager is taken before boot and put back after it, so the stores the
        // save wrote are there after the restart.
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        Phone.boot();
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
        Phone.toMainMenu();
        // RIGHT then FIRE on the main menu loads the save: state 9 first, then play within 5000
        // ms. Config and hero are then fetched again.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(9, Phone.state());
        Phone.waitForState(5, 5000);
        config = Phone.get("EffectLayer", "config");
        hero = Phone.hero();
        assertEquals(6, Phone.call(config, "getStage"));
        assertEquals(1234, Phone.get(hero, "gold"));
        assertEquals(77, Phone.get(hero, "skillPoints"));
        Object power = Phone.get(hero, "powerStats");
        Object rate = Phone.get(hero, "rateStats");
        // The eight LevelProgress values come back in the order they were made: CLevel, DLevel,
        // CExp, DExp for the power tree, then the same four for the rate tree.
        assertArrayEquals(new Object[]{3, 1, 50, 20, 2, 4, 10, 5}, new Object[]{Phone.call(power, "getCLevel"), Phone.call(power, "getDLevel"),
                Phone.call(power, "getCExp"), Phone.call(power, "getDExp"), Phone.call(rate, "getCLevel"), Phone.call(rate, "getDLevel"),
                Phone.call(rate, "getCExp"), Phone.call(rate, "getDExp")});
        assertEquals((byte) 1, Phone.get(hero, "spiritSlot"));
        assertEquals(0, ((int[]) Phone.get("EffectLayer", "unlocked"))[1]);
        assertEquals(12, Phone.get(((Object[]) Phone.get(hero, "slots"))[1], "level"));
        assertArrayEquals(new Object[]{5, 6, 7}, new Object[]{Phone.get(Phone.get(hero, "hpPotion"), "count"),
                Phone.get(Phone.get(hero, "mpPotion"), "count"), Phone.get(Phone.get(hero, "talisman"), "count")});
        assertEquals(3, ((byte[]) Phone.call(config, "getFlags"))[30]);
        assertTrue(((boolean[]) Phone.call(config, "getProgress"))[3]);
    }

    /** From play, opens an entry of the game menu. */
    private static void gameMenu(int entry) throws InterruptedException {
        // RIGHT_SOFT from play must open the game menu (101). The entry is reached with that many
        // DOWNs from the top, so 0 opens the first entry with no DOWN.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(101, Phone.state());
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Play in the village: the game as it stands if it is there, else a new game, once its opening script has ended. */
    private static void toPlay() throws Exception {
        // The running game is reused when the MIDlet exists, is not destroyed and is in play.
        // Otherwise a new game runs until the village's opening script is over: no current task,
        // no popup and the hero no longer facing left, within 10000 ms.
        if (Phone.midlet != null && !Phone.destroyed() && Phone.state() == 5) {
            return;
        }
        Phone.newGame();
        Phone.frames(2); // the opening script has begun
        Object config = Phone.config();
        Phone.waitFor("the village's opening script ends", 10000, () -> Phone.get(Phone.get(config, "tasks"), "current") == null
                && Phone.get("EffectLayer", "popup") == null && !(Boolean) Phone.get(Phone.hero(), "facingLeft"));
    }

    /**
     * Joins the chars of each non-null block of a paged text view, in order, into one string for
     * comparison.
     */
    private static String text(Object pagedTextView) {
        StringBuilder text = new StringBuilder();
        for (Object row : (Object[]) Phone.get(pagedTextView, "blocks")) {
            if (row != null) {
                text.append((char[]) Phone.get(row, "chars"));
            }
        }
        return text.toString();
    }
}
