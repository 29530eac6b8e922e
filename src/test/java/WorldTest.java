/*
 * Drives the running game end to end through the Phone helper, which reads and writes fields and
 * calls methods by name, then checks state codes, the config's stage number, its actor, trap and
 * decoration vectors, the hero's position and the save records. Each test begins with
 * Phone.newGame, and most then enter a stage by index before acting. NAME_ASCENDING sorts by
 * string, so t10 and t11 run ahead of t1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game world: a new game, loading and playing a stage, its exits and the world map, death and continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    /**
     * The cast unboxes, so a hero field that does not hold an Integer fails here with
     * ClassCastException.
     */
    static int heroInt(String field) {
        return (Integer) Phone.get(Phone.hero(), field);
    }

    @Test
    public void t1_newGameStartsInTheVillageWithTheHeroOnTheGround() throws Exception {
        Phone.newGame();
        // A fresh game sets the config's stage to 18, which this test's name treats as the
        // village.
        assertEquals(18, Phone.get(Phone.config(), "stage"));
        Phone.landed();
        Object map = Phone.call("Config", "getMap");
        // Map height minus 48 is the row the hero should land near. The assertion allows 24 above
        // and 8 below it: a 240-high map gives 192 and accepts posY from 168 to 200.
        int ground = (Integer) Phone.get(Phone.call(map, "getBounds"), "height") - 48;
        assertTrue("on the ground rows, not in the air: " + heroInt("posY"), heroInt("posY") >= ground - 24 && heroInt("posY") <= ground + 8);
        assertNotEquals("the village music plays", 5, Phone.call("MusicPlayer", "getCurrentMusic"));
    }

    @Test
    public void t2_newGameOverASaveAsksFirstAndNoKeepsIt() throws Exception {
        Phone.newGame();
        // The save is written first so the new-game choice has a record to ask about. After the
        // pause state 4 appears, forcing state 3 makes FIRE act on the screen t8 also reaches.
        Phone.call("Config", "saveGame");
        Phone.press(Phone.LEFT_SOFT); // pause menu
        Phone.waitForState(4, 2000);
        Phone.call(Phone.game, "setState", 3);
        Phone.press(Phone.FIRE);
        // With a save present, FIRE stops at state 111 instead of starting. RIGHT_SOFT backs out
        // with the records kept; FIRE and LEFT_SOFT then reach 112 with them deleted.
        assertEquals(111, Phone.state());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state());
        assertTrue((Boolean) Phone.call("RecordStoreUtil", "hasRecords"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(112, Phone.state());
        assertFalse("yes deletes the save", (Boolean) Phone.call("RecordStoreUtil", "hasRecords"));
    }

    @Test
    public void t3_aStageLoadsItsMonstersDecorationsAndTraps() throws Exception {
        Phone.newGame();
        // Each wait must succeed in turn, so the states 13, 9 and 5 have to follow in that order.
        Phone.call(Phone.game, "onStageSelected", 0);
        Phone.waitForState(13, 2000); // the closing transition
        Phone.waitForState(9, 5000); // the loading screen, until the stage is built
        Phone.waitForState(5, 5000);
        assertEquals(0, Phone.get(Phone.config(), "stage"));
        assertTrue(((Vector) Phone.get(Phone.config(), "actors")).size() > 20);
        // The trap count must match row 0 of LookupTables.traps, and decorations must match
        // loadDecorations(0), so each table entry becomes one object.
        assertEquals(((int[][][]) Phone.get("LookupTables", "traps"))[0].length, ((Vector) Phone.get(Phone.config(), "traps")).size());
        assertEquals(((short[][]) Phone.call("LookupTables", "loadDecorations", 0)).length, ((Vector) Phone.get(Phone.config(), "decorations")).size());
        assertEquals(Phone.hero(), Phone.call(Phone.config(), "findSprite", "hero"));
    }

    @Test
    public void t4_playMovesTheHeroTheCameraAndTheMonsters() throws Exception {
        Phone.newGame();
        Phone.enter(0);
        Phone.landed();
        // Index 13 holds only while stage 0 loads its actors in the same order.
        Object monster = ((Vector) Phone.get(Phone.config(), "actors")).elementAt(13); // a monster near the start
        int monsterX = (Integer) Phone.get(monster, "posX");
        int x = heroInt("posX");
        // Over 100 units in 20 frames means more than 5 per frame on average. The release ends the
        // hold.
        Phone.call(Phone.game, "keyPressed", Phone.RIGHT);
        Phone.frames(20);
        Phone.call(Phone.game, "keyReleased", Phone.RIGHT);
        assertTrue("the hero walked right", heroInt("posX") > x + 100);
        assertTrue("the camera followed", (Short) Phone.call("RenderQueue", "getCameraX") > 0);
        assertNotEquals("the monster moved", monsterX, Phone.get(monster, "posX"));
    }

    @Test
    public void t5_theWorldMapMovesOnlyToOpenNodesAndANodeLeadsIntoItsStage() throws Exception {
        Phone.newGame();
        Phone.call(Phone.game, "onStageSelected", -1);
        Phone.waitForState(107, 5000);
        // Clearing the popup lets the arrow presses reach the map cursor.
        Phone.set("EffectLayer", "popup", null);
        assertFalse(((boolean[]) Phone.call(Phone.config(), "getProgress"))[2]);
        Phone.set(Phone.game, "cursor", 0);
        Phone.press(Phone.RIGHT); // node 4 is not open: the cursor stays
        assertEquals(0, Phone.get(Phone.game, "cursor"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("stage 0 plays", 10000, () -> Phone.state() == 5);
        assertEquals(0, Phone.get(Phone.config(), "stage"));
    }

    @Test
    public void t6_aStageExitLeadsToTheNextStageAndKeyZeroSavesAndReturnsToTheMap() throws Exception {
        Phone.newGame();
        Phone.enter(0);
        int width = (Integer) Phone.get(Phone.call(Phone.call("Config", "getMap"), "getBounds"), "width");
        // Putting the hero 10 units short of the map's right edge triggers the exit. The wait also
        // checks stage 1, since state 5 already holds before the switch.
        Phone.set(Phone.hero(), "posX", width - 10);
        Phone.waitFor("stage 1 plays", 10000, () -> Phone.state() == 5 && (Integer) Phone.get(Phone.config(), "stage") == 1);
        // 48 is the MIDP code for the zero key. LEFT_SOFT confirms the save, and the map opens at
        // 107.
        Phone.press(48);
        assertEquals(111, Phone.state());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(107, 5000);
        assertTrue("saved", (Boolean) Phone.call("RecordStoreUtil", "hasRecords"));
    }

    @Test
    public void t7_deathAsksToContinueAndYesRestartsTheStageWithTheHeroRestored() throws Exception {
        Phone.newGame();
        Phone.enter(0);
        Phone.landed();
        // The Byte slot is widened to int for the call. The hp is read first so the restore can be
        // compared.
        Object unit = Phone.call(Phone.hero(), "getUnit", (int) (Byte) Phone.get(Phone.hero(), "spiritSlot"));
        int full = (Integer) Phone.get(unit, "hpLeft");
        Phone.set(unit, "hpLeft", 0);
        Phone.call(Phone.hero(), "turn", 37, false);
        Phone.waitForState(108, 10000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(5, 10000);
        assertEquals(0, Phone.get(Phone.config(), "stage"));
        // Uses >= so a restore above the earlier value still passes.
        assertTrue("hp restored", (Integer) Phone.get(unit, "hpLeft") >= full);
        Phone.landed();
    }

    @Test
    public void t8_deathAndNoGoesToTheMainMenu() throws Exception {
        Phone.newGame();
        Phone.enter(0);
        // A posY of 5000 reaches the same death prompt without touching hp; RIGHT_SOFT declines
        // it.
        Phone.set(Phone.hero(), "posY", 5000); // fell below the stage
        Phone.waitForState(108, 10000);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.state());
    }

    @Test
    public void t9_aKeyReleasedWhileAPopupShowsStopsTheHero() throws Exception {
        Phone.newGame();
        Phone.enter(0);
        Phone.landed();
        Phone.call(Phone.game, "keyPressed", Phone.RIGHT);
        // The popup opens between press and release. Two frames let the stop settle before x is
        // sampled; five more must leave it unchanged.
        Phone.call("EffectLayer", "showPopup", Phone.make("Popup", "MP不足！", 5, true));
        Phone.call(Phone.game, "keyReleased", Phone.RIGHT);
        Phone.frames(2);
        int x = heroInt("posX");
        Phone.frames(5);
        assertEquals("the hero stopped", x, heroInt("posX"));
    }

    @Test
    public void t10_onlyPlatformTrapsAreStoodOnNotSpikes() throws Exception {
        Phone.newGame();
        Phone.enter(0);
        // Only kinds 0, 1 and 12 may come from getPlatforms. Stage 2 then checks that the hero
        // drops past the spike row at 265 instead of standing on it.
        for (Object trap : (Vector<?>) Phone.call(Phone.config(), "getPlatforms")) {
            assertTrue("a platform kind", java.util.Arrays.asList(0, 1, 12).contains(Phone.call(trap, "getType")));
        }
        Phone.enter(2);
        Phone.set(Phone.hero(), "posX", 87); // above the spikes at (87, 265)
        Phone.landed();
        assertTrue("stands on the ground, not lifted by the spikes: " + heroInt("posY"), heroInt("posY") > 265);
    }

    @Test
    public void t11_theArenasWavesStayBehindWhenTheHeroLeavesItEarly() throws Exception {
        Phone.newGame();
        // Stage 5 is left before its waves finish. After the actors are cleared through
        // Phone.onPhone, two frames must pass with no wave spawning into stage 0.
        Phone.enter(5);
        Phone.enter(0);
        Vector<?> actors = (Vector<?>) Phone.get(Phone.config(), "actors");
        Phone.onPhone(actors::removeAllElements);
        Phone.frames(2);
        assertTrue("no wave comes in stage 0", actors.isEmpty());
    }
}
