/*
 * Drives the game's stage and actor scripts through Phone. Each test starts a new game in the
 * village with village(), keeps the world object and its hero, and then moves the hero by writing
 * its posX on the event thread or by pressing keys. The checks are on the flags byte array of the
 * world, the static popup and unlocked fields of EffectLayer, and the game state. Setup writes go
 * through Phone.onPhone, so each one lands between two frames and never during one.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The stage and actor scripts that Config runs as the GameWorld (talks, tutorial flags, unlocks, walk, doors). */
public class ScriptTest {
    private Object config, hero;

    /**
     * Phone.newGame already waits for state 5. One more painted frame follows before the world and
     * hero are cached, so they come from the game that now runs.
     */
    private void village() throws Exception {
        Phone.newGame();
        Phone.frames(1);
        config = Phone.config();
        hero = Phone.hero();
    }

    /**
     * Reads the live array on each call, so a later call sees whatever the scripts have written
     * since.
     */
    private byte flag(int i) {
        return ((byte[]) Phone.get(config, "flags"))[i];
    }

    /**
     * These tests take the hero's facingLeft field as the sign that a script holds him; waitFree
     * polls until it turns false.
     */
    private boolean locked() {
        return (Boolean) Phone.get(hero, "facingLeft");
    }

    private void waitFree() throws InterruptedException {
        Phone.waitFor("the script lets the hero go", 5000, () -> !locked());
    }

    /**
     * Set on the event thread so the move happens between frames, as a walk would.
     */
    private void putHero(int x) throws InterruptedException {
        Phone.onPhone(() -> Phone.set(hero, "posX", x));
    }

    /** Takes the hero to the named villager and reads the talk to its end. */
    private void talkTo(String name) throws Exception {
        // Puts the hero at the villager's posX, taken from namedObjects. The talk must open as
        // state 12 within 2 s. FIRE is then pressed until the state leaves 12, each press synced,
        // and the method returns only once the script lets the hero go.
        putHero((Integer) Phone.get(((java.util.Hashtable) Phone.get(config, "namedObjects")).get(name), "posX"));
        Phone.waitForState(12, 2000);
        while (Phone.state() == 12) {
            Phone.press(Phone.FIRE);
        }
        waitFree();
    }

    private int mapWidth() throws InterruptedException {
        // Calls the static Config.getMap and then getBounds on its result, both on the event
        // thread, and reads the bounds' width.
        return (Integer) Phone.get(Phone.call(Phone.call("Config", "getMap"), "getBounds"), "width");
    }

    private String popup() {
        // Null while EffectLayer shows no popup, otherwise the popup's instruction text.
        Object p = Phone.get("EffectLayer", "popup");
        return p == null ? null : (String) Phone.get(p, "instruction");
    }

    @Test
    public void villageStartWalksTheLockedHeroInThenShowsTheHint() throws Exception {
        village();
        assertTrue("the script holds the hero", locked());
        // Waits for targeting to turn true, so the key below arrives while the scripted walk is
        // under way.
        Phone.waitFor("the walk", 2000, () -> (Boolean) Phone.get(hero, "targeting"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("a held hero opens no menu", 5, Phone.state());
        waitFree();
        // The scripted walk in ends at posX 80, and targeting is cleared there.
        assertEquals(80, Phone.get(hero, "posX"));
        assertFalse((Boolean) Phone.get(hero, "targeting"));
        Phone.frames(2);
        assertEquals("按4、6键行走,5键攻击", popup());
    }

    @Test
    public void villagersTalkInTaskLineOrderWithTheirPortraitOnTheRight() throws Exception {
        village();
        waitFree();
        // At 360 no talk may start, and five frames give the merchant's script time to try. At 200
        // the elder's talk opens.
        putHero(360);
        Phone.frames(5);
        assertEquals("the merchant waits for the elder's talk", 5, Phone.state());
        putHero(200);
        Phone.waitForState(12, 2000);
        // Portrait number and side are read straight from the canvas fields, before any key is
        // pressed.
        assertEquals(71, Phone.get(Phone.game, "dialogIcon"));
        assertEquals((byte) 1, Phone.get(Phone.game, "dialogIconPos"));
        assertTrue(locked());
        assertEquals("the talk waits for the dialog", 0, flag(30));
        talkTo("elder");
        assertEquals(1, flag(30));
        assertEquals("the elder's spirit tutorial", 1, flag(7));
        assertEquals("the wood spirit is unlocked", 0, ((int[]) Phone.get("EffectLayer", "unlocked"))[4]);
        Phone.frames(5);
        assertEquals("one talk each", 5, Phone.state());
        talkTo("merchant");
        assertEquals(72, Phone.get(Phone.game, "dialogIcon"));
        talkTo("farmer");
        assertEquals(73, Phone.get(Phone.game, "dialogIcon"));
        assertEquals(3, flag(30));
        assertNotNull("the NPCs run their own task queues", Phone.get(((java.util.Hashtable) Phone.get(config, "namedObjects")).get("farmer"), "animator"));
    }

    @Test
    public void equippingTheSpiritAndCastingItsSkillsEndTheirTutorials() throws Exception {
        village();
        waitFree();
        talkTo("elder");
        Phone.waitFor("the hint is gone", 5000, () -> popup() == null);
        // game menu, spirits, the fifth one, open, equip, and back to play
        for (int key : new int[]{Phone.RIGHT_SOFT, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE,
                Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT}) {
            // Each press is synced, so every menu has handled its key before the next one is sent.
            Phone.press(key);
        }
        assertEquals(5, Phone.state());
        assertEquals((byte) 4, Phone.get(hero, "spiritSlot"));
        Phone.waitFor("the spirit tutorial ends", 2000, () -> flag(7) == 2);
        Phone.frames(4);
        assertEquals("木精灵已装备", popup());
        assertEquals("the skill-icon tutorials start", 1, flag(20));
        assertEquals(1, flag(21));
        Phone.waitFor("the hint is gone", 5000, () -> popup() == null);
        Phone.call(hero, "setFlag", 1);
        Phone.onPhone(() -> Phone.set(((Object[]) Phone.get(hero, "slots"))[4], "level", 9));
        // Key code 55 is sent to the canvas directly, not through the emulator's queue. The two
        // frames between press and release keep it held across frames.
        Phone.call(Phone.game, "keyPressed", 55); // the spirit's skill
        Phone.frames(2);
        Phone.call(Phone.game, "keyReleased", 55);
        Phone.waitFor("the first cast ends its tutorial", 2000, () -> flag(20) == 2);
        assertEquals(1, flag(21));
    }

    @Test
    public void aStageEnemysDeathGivesItsScoreAndStartsTheSkillPointTutorial() throws Exception {
        village();
        waitFree();
        Phone.enter(0);
        Phone.landed();
        // Takes the first actor with a positive baseScore; get() throws if stage 0 has none.
        Object m = ((Vector<?>) Phone.get(config, "actors")).stream().filter(a -> (Integer) Phone.get(a, "baseScore") > 0).findFirst().get();
        int score = (Integer) Phone.get(m, "baseScore");
        assertEquals(0, flag(9));
        // One event-thread run: every other scorer is removed, this enemy is placed 25 px right of
        // the hero at his height with 1 hp left, and it is turned by FightTest.face, so no frame
        // sees half of it.
        Phone.onPhone(() -> {
            ((Vector<?>) Phone.get(config, "actors")).removeIf(a -> a != m && (Integer) Phone.get(a, "baseScore") > 0); // no second scorer in reach
            Phone.set(m, "posX", (Integer) Phone.get(hero, "posX") + 25);
            Phone.set(m, "posY", Phone.get(hero, "posY"));
            Phone.set(m, "hpLeft", 1);
            FightTest.face(m);
        });
        // Ten frames of FIRE give the attack time to land on the enemy.
        Phone.hold(Phone.FIRE, 10);
        Phone.waitFor("the skill-point tutorial", 2000, () -> flag(9) == 1);
        assertEquals(score, Phone.get(hero, "skillPoints"));
    }

    @Test
    public void villageExitOpensTheFirstNodeAndLeadsToTheWorldMap() throws Exception {
        village();
        waitFree();
        // Clears progress[1] and sets the task-line flag to 3, so the exit script has to open the
        // node itself and move the flag on to 4.
        Phone.onPhone(() -> {
            ((boolean[]) Phone.get(config, "progress"))[1] = false;
            ((byte[]) Phone.get(config, "flags"))[30] = 3;
        });
        // 20 px short of the map's right edge, where the exit script takes over.
        putHero(mapWidth() - 20);
        Phone.waitForState(107, 5000);
        assertTrue(((boolean[]) Phone.get(config, "progress"))[1]);
        assertEquals("the task line moves on", 4, flag(30));
    }

    @Test
    public void stageDoorsLeadOnAndPastStage13TheCentreNodeIsTheDemonKing() throws Exception {
        village();
        Phone.enter(13);
        putHero(mapWidth() - 20);
        Phone.waitFor("stage 14", 10000, () -> Phone.state() == 5 && (Integer) Phone.get(config, "stage") == 14);
        assertEquals(1, flag(11));
        Phone.call(Phone.game, "onStageSelected", -1);
        Phone.waitForState(107, 5000);
        // Marks progress[0] done and puts the cursor on node 0, so FIRE picks that node.
        Phone.onPhone(() -> {
            ((boolean[]) Phone.get(config, "progress"))[0] = true;
            Phone.set(Phone.game, "cursor", 0);
        });
        Phone.press(Phone.FIRE);
        Phone.waitFor("the centre node leads to the Demon King", 10000, () -> Phone.state() == 5 && (Integer) Phone.get(config, "stage") == 14);
    }

    @Test
    public void beatingTheFourthAreasBossGivesTheSecondSpiritAndItsTutorial() throws Exception {
        village();
        Phone.enter(12);
        // Ends stage 12 as the boss's death would, passing the sprite found under the name boss.
        Phone.call(config, "stageCleared", Phone.call(config, "findSprite", "boss"));
        Phone.waitForState(107, 5000);
        assertEquals(0, ((int[]) Phone.get("EffectLayer", "unlocked"))[3]);
        assertEquals(1, flag(22));
    }
}
