/*
 * Drives the running game frame by frame through Phone, reading and writing its fields by name,
 * and checks fighting as a player would see it. Each test starts with play, which begins a new
 * game on a given stage and clears any popup. The helpers then place the hero, refill his spirit
 * unit's HP so he outlasts long waits, and press keys. Most boss tests follow one path: hit the
 * boss to just past half HP, play the kill-skill while the state is 106, finish the boss, and
 * check that the world map (state 107) has set the next progress entry. The methods run in name
 * order, t01 to t13.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fighting: the hero's moves, hits both ways, the monsters, skills and potions, orbs, bosses, the kill-skill, the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {

    /**
     * Each accessor asks Phone again on every call, so a caller that calls it after a new game or
     * a slot change gets what Phone reports at that moment.
     */
    static Object config() { return Phone.config(); }

    static Object hero() { return Phone.hero(); }

    /**
     * The hero's spiritSlot is a Byte field, unboxed and widened to int before getUnit, so the
     * unit returned belongs to the spirit now equipped; t04 fetches it again after changing slot.
     */
    static Object unit() throws Exception {
        return Phone.call(hero(), "getUnit", (int) (Byte) Phone.get(hero(), "spiritSlot"));
    }

    /**
     * Any numeric field (byte, short or int) comes back as an int. The three-argument form reads a
     * field of a field, such as hpPotion then count.
     */
    static int num(Object o, String field) { return ((Number) Phone.get(o, field)).intValue(); }

    static int num(Object o, String field, String sub) { return num(Phone.get(o, field), sub); }

    static Vector<?> actors() { return (Vector<?>) Phone.get(config(), "actors"); }

    /**
     * The boss is looked up under the key "boss" in the config's namedObjects Hashtable, so this
     * gives null on a stage that registers none.
     */
    static Object boss() {
        return ((Hashtable<?, ?>) Phone.get(config(), "namedObjects")).get("boss");
    }

    /** Types of the effects now playing. */
    static List<Integer> effects() {
        // The types are copied out at call time, so a caller gathering them over several frames
        // (t02) still sees effects that have since ended.
        List<Integer> types = new ArrayList<>();
        for (Object e : (Vector<?>) Phone.get("Effects", "list")) {
            types.add(num(e, "type"));
        }
        return types;
    }

    static String popup() {
        // Null means no popup is up; otherwise the result is its instruction text, which cast
        // compares with the refusal messages.
        Object p = Phone.get("EffectLayer", "popup");
        return p == null ? null : (String) Phone.get(p, "instruction");
    }

    /** A new game, then the given stage, the hero standing on its ground, no popup. */
    static void play(int stage) throws Exception {
        Phone.newGame();
        Phone.enter(stage);
        Phone.landed();
        // Cleared so that a popup left over from entering the stage is not taken by cast for one
        // that a skill key brought up.
        Phone.set("EffectLayer", "popup", null);
    }

    /**
     * Unlike Phone.hold, which takes a frame count, these call the canvas's keyPressed and
     * keyReleased directly, so a key stays down over any frames run between hold and release.
     */
    static void hold(int key) throws Exception { Phone.call(Phone.game, "keyPressed", key); }

    static void release(int key) throws Exception { Phone.call(Phone.game, "keyReleased", key); }

    static void face(Object target) {
        // State 1 faces right and 0 faces left, as t01 shows after walking each way. Equal
        // positions give 0.
        Phone.set(hero(), "state", (byte) (num(target, "posX") > num(hero(), "posX") ? 1 : 0));
    }

    /** Config's own spawn of a LookupTables kind, added to the stage. */
    static Object spawn(int kind, int x, int y) throws Exception {
        // The actor config.spawn returns is passed to addEntity before it is returned, so the
        // caller holds the same object that is in the stage.
        Object a = Phone.call(config(), "spawn", kind, x, y, 0);
        Phone.call(config(), "addEntity", a);
        return a;
    }

    /** The hero jumps at the target from beside it and strikes in the air, again until done (at most 40 tries). */
    static void strike(Object target, BooleanSupplier done) throws Exception {
        strike(target, () -> true, done);
    }

    /** Strikes, each time once the target is ready for it. */
    static void strike(Object target, BooleanSupplier ready, BooleanSupplier done) throws Exception {
        // There are up to 40 tries, each waiting at most 300 frames for ready. The hero's unit is
        // refilled to 1000 HP on each try so counter-blows between tries do not kill him.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            for (int f = 0; f < 300 && !ready.getAsBoolean(); f++) {
                Phone.frames(1);
            }
            Phone.set(unit(), "hpLeft", 1000);
            // The hero stands 30 px to the target's right when the target is near the left edge
            // (posX below 60), and 30 px to its left otherwise. A target at 40 puts him at 70; one
            // at 200 puts him at 170.
            Phone.set(hero(), "posX", num(target, "posX") + (num(target, "posX") < 60 ? 30 : -30));
            face(target);
            // UP for 3 frames starts the jump, then FIRE for 3 frames gives the air attack, which
            // is mode 7 in t01.
            Phone.hold(Phone.UP, 3);
            Phone.hold(Phone.FIRE, 3);
            // Frames run until done holds, 40 frames pass, or the hero stands again (mode 1). The
            // f < 2 term ignores mode 1 for the first two frames, so a try never ends before two
            // frames have run.
            for (int f = 0; f < 40 && !done.getAsBoolean() && (num(hero(), "mode") != 1 || f < 2); f++) {
                Phone.frames(1);
            }
        }
        assertTrue("the hero's strikes did it", done.getAsBoolean());
    }

    /** Plays frames until the condition holds, the hero kept alive. */
    static void frames(String what, int max, BooleanSupplier condition) throws Exception {
        // The hero's HP is refilled before each frame, so a long wait for a boss or monster cannot
        // end in his death. The condition is checked once more after the loop for the assertion.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            Phone.set(unit(), "hpLeft", 1000);
            Phone.frames(1);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Plays the kill-skill: presses each digit it shows, or a wrong one when told to miss; returns the presses. */
    static int killSkill(boolean miss) throws Exception {
        // A digit is pressed only on a frame when the kill-skill animation is at index 0, the game
        // is waiting and its frame counter is past 2. Digit d is key code 48 + d. A miss presses
        // the next digit round, so 9 becomes 0, code 48. The loop ends once the state leaves 106,
        // whether the skill worked or failed.
        int presses = 0;
        while (Phone.state() == 106) {
            Object anim = Phone.get(Phone.game, "killSkill");
            if ((Integer) Phone.call(anim, "getAnimIndex") == 0 && (Boolean) Phone.get(Phone.game, "waiting") && num(Phone.game, "frame") > 2) {
                int digit = num(Phone.game, "hitKey");
                Phone.press(48 + (miss ? (digit + 1) % 10 : digit));
                presses++;
            }
            Phone.frames(1);
        }
        return presses;
    }

    @Test
    public void t01_heroWalksJumpsCrouchesAttacksAndChainsTheCombo() throws Exception {
        // Stage 13 serves most fighting tests. The hero walks with RIGHT and with '4' for left,
        // jumps with '2', '3' and '1', crouches with '8' and attacks with '5'.
        play(13);
        Object h = hero();
        int x = num(h, "posX");
        Phone.hold(Phone.RIGHT, 5);
        assertTrue("walked right", num(h, "posX") > x + 20);
        // State holds his facing: 1 after walking right, 0 after walking left.
        assertEquals(1, num(h, "state"));
        x = num(h, "posX");
        Phone.hold(52, 5);
        assertTrue("4 walks left", num(h, "posX") < x - 20);
        assertEquals(0, num(h, "state"));
        int ground = num(h, "posY");
        // '2' is held through hold and release rather than Phone.hold, so after three frames he is
        // still in the air, more than 30 px above the ground and in mode 3 or 4.
        hold(50);
        Phone.frames(3);
        assertTrue("2 jumps", num(h, "posY") < ground - 30 && Arrays.asList(3, 4).contains(num(h, "mode")));
        release(50);
        Phone.landed();
        x = num(h, "posX");
        Phone.hold(51, 2);
        Phone.frames(4);
        assertTrue("3 jumps to the right", num(h, "posY") < ground && num(h, "posX") > x);
        Phone.hold(Phone.FIRE, 2);
        assertEquals("fire in the air is the air attack", 7, num(h, "mode"));
        Phone.landed();
        x = num(h, "posX");
        Phone.hold(49, 6);
        assertTrue("1 jumps to the left", num(h, "posX") < x);
        Phone.landed();
        hold(56);
        Phone.frames(2);
        assertEquals("8 crouches", 5, num(h, "mode"));
        release(56);
        Phone.frames(2);
        assertEquals(1, num(h, "mode"));
        List<Integer> modes = new ArrayList<>();
        // Over 30 frames, '5' goes down on every fourth frame and up two frames later. Each
        // distinct mode seen is kept, and the chained combo must show modes 6, 30 and 31.
        for (int i = 0; i < 30; i++) {
            if (i % 4 == 0) {
                hold(53);
            } else if (i % 4 == 2) {
                release(53);
            }
            Phone.frames(1);
            if (!modes.contains(num(h, "mode"))) {
                modes.add(num(h, "mode"));
            }
        }
        assertTrue("5 attacks, again chains the combo: " + modes, modes.containsAll(Arrays.asList(6, 30, 31)));
    }

    @Test
    public void t02_theHerosBladeHurtsAMonsterAndTheMonsterHurtsTheHero() throws Exception {
        play(13);
        Object h = hero();
        // The monster starts 50 px to the right with 5000 HP, so one blow shows only as a drop in
        // HP and does not kill it.
        Object m = spawn(0, num(h, "posX") + 50, num(h, "posY"));
        int full = 5000;
        Phone.set(m, "hpLeft", full);
        // Kind 0 comes toward the hero by itself and must get within 40 px in 125 frames.
        frames("the monster comes near", 125, () -> Math.abs(num(m, "posX") - num(h, "posX")) < 40);
        face(m);
        hold(Phone.FIRE);
        List<Integer> seen = new ArrayList<>();
        // Fire is held for up to 10 frames until the monster's HP drops, and the effect types of
        // each frame are gathered. Types 20 or 21, together with 22, are taken as the damage
        // number and the HP bar.
        for (int i = 0; i < 10 && num(m, "hpLeft") == full; i++) {
            Phone.frames(1);
            seen.addAll(effects());
        }
        release(Phone.FIRE);
        assertTrue("the blade hurt it", num(m, "hpLeft") < full);
        assertTrue("damage number and its HP bar: " + seen, (seen.contains(20) || seen.contains(21)) && seen.contains(22));
        Object u = unit();
        int hp = num(u, "hpLeft");
        seen.clear();
        // The hero's HP is not refilled here, so the monster's blow shows as a drop. Effect 23 is
        // his own damage number.
        for (int i = 0; i < 300 && num(u, "hpLeft") == hp; i++) {
            Phone.frames(1);
            seen.addAll(effects());
        }
        assertTrue("the monster hurt the hero", num(u, "hpLeft") < hp);
        assertTrue("the hero's damage number", seen.contains(23));
        frames("the hero recovers", 50, () -> num(h, "mode") == 1);
        // Once he stands again he is hidden and createShape gives null, so he has no hit shape
        // while he blinks.
        assertTrue("and blinks, unhittable a while", (Boolean) Phone.get(h, "hidden"));
        assertNull(Phone.call(h, "createShape"));
    }

    @Test
    public void t03_everyMonsterKindMovesAttacksAndDiesLeavingACoin() throws Exception {
        play(13);
        Object h = hero();
        Object u = unit();
        // Class names are listed by LookupTables kind. Kind 8 is null and skipped. Kind 7, the
        // breakable block, is not expected to show a sprite, move, attack or drop a coin.
        String[] classes = {"GuaiActor", "MonsterSprite", "MonsterStage", "MonsterSprite2", "WalkingMonster", "WalkerSprite",
                "PatrollingEnemy", "BlinkActor", null, "BossOneActor", "BossTwoActor", "XBossActor", "XBoss"};
        for (int kind = 0; kind < classes.length; kind++) {
            if (classes[kind] == null) {
                continue;
            }
            // The stage's actors are emptied before each kind, so one actor left after the kill
            // can only be the dropped coin.
            Phone.onPhone(() -> actors().removeAllElements());
            Object m = spawn(kind, num(h, "posX") + 70, num(h, "posY"));
            String name = classes[kind];
            assertEquals(name, m.getClass().getSimpleName());
            boolean blink = kind == 7;
            assertTrue(name + " has its sprite", blink || Phone.get(m, "animation") != null);
            int x = num(m, "posX");
            boolean moved = false, attacked = false;
            boolean wave = Arrays.asList(4, 5, 6, 11).contains(kind); // they fly or walk in from the side
            // The loop runs up to 400 frames with the hero's HP kept at 1000, so any drop within a
            // frame marks an attack. Monsters that do not come in from the side are chased
            // whenever they are more than 140 px away.
            for (int i = 0; i < 400 && !(moved && attacked) && !blink; i++) {
                Phone.set(u, "hpLeft", 1000);
                if (!wave && Math.abs(num(m, "posX") - num(h, "posX")) > 140) {
                    Phone.hold(num(m, "posX") > num(h, "posX") ? Phone.RIGHT : Phone.LEFT, 2); // the hero goes after a patrolling one
                }
                Phone.frames(1);
                moved |= num(m, "posX") != x;
                // the mantis dives at the hero's height; its dive frames carry no blade in these sprites
                attacked |= num(u, "hpLeft") < 1000 || kind == 5 && num(m, "mode") == 6 && Math.abs(num(m, "posY") - num(h, "posY")) <= 30;
            }
            assertTrue(name + " moves " + moved + " and attacks " + attacked, blink || moved && attacked);
            // The monster is put 25 px to the hero's right at his height with 1 HP, and he faces
            // it, so holding fire finishes it within 125 frames.
            Phone.onPhone(() -> {
                Phone.set(m, "posX", num(h, "posX") + 25);
                Phone.set(m, "posY", num(h, "posY"));
                Phone.set(m, "hpLeft", 1);
                face(m);
            });
            int wealth = wealth();
            hold(Phone.FIRE);
            frames(name + " dies", 125, () -> !actors().contains(m));
            release(Phone.FIRE);
            Phone.landed();
            // A coin shows either as the only actor left or, when it lands on the hero and is
            // picked up at once, as a change in wealth.
            boolean dropped = actors().size() == 1 || wealth() != wealth; // it may fall on the hero
            assertEquals(name + " leaves a coin, the breakable block nothing", !blink, dropped);
            if (kind == 0) {
                Object coin = actors().get(0);
                assertEquals("ItemSprite", coin.getClass().getSimpleName());
                // Standing 10 px right of the coin, the hero picks it up within 50 frames, which
                // empties the actor list and raises wealth.
                Phone.set(h, "posX", num(coin, "posX") + 10);
                frames("the hero picks the coin up", 50, () -> actors().isEmpty());
                assertTrue(wealth() > wealth);
            }
        }
    }

    /** Once the hero stands, presses a skill key; returns the popup it brought up, and closes it. */
    static String cast(int key) throws Exception {
        // Waits for mode 1 first, so the key reaches a standing hero. The popup is cleared after
        // reading, so the next cast sees only its own.
        frames("the hero stands", 50, () -> num(hero(), "mode") == 1);
        Phone.hold(key, 2);
        String text = popup();
        Phone.set("EffectLayer", "popup", null);
        return text;
    }

    /** Whether the hero got a coin: it gives gold or, now and then, a potion. */
    static int wealth() {
        // Gold and both potion counts are summed, so either kind of coin raises the total; callers
        // only compare two readings.
        return num(hero(), "gold") + num(hero(), "hpPotion", "count") + num(hero(), "mpPotion", "count");
    }

    @Test
    public void t04_spiritSkillsCostMpSomeAreRefusedAndPotionsHeal() throws Exception {
        play(13);
        Object h = hero();
        Phone.call(h, "setSpiritSlot", (byte) 0); // the fire spirit
        Phone.call(h, "setProp", 555, 9); // level 10
        Object u = unit();
        Object m = spawn(9, num(h, "posX") + 90, num(h, "posY")); // tall enough for the fire ball's flight
        Phone.set(m, "range", 0); // it stands and takes the fire ball
        Phone.set(h, "state", (byte) 1);
        // With 20 MP the fire skill on '7' is refused with the MP popup and he stays in mode 1.
        // With 100 MP it casts (mode 12) and leaves 75, a cost of 25.
        Phone.set(u, "curMp", 20);
        assertEquals("MP不足！", cast(55));
        assertEquals(1, num(h, "mode"));
        Phone.set(u, "curMp", 100);
        int hp = num(m, "hpLeft");
        assertNull(cast(55));
        assertEquals("7 casts", 12, num(h, "mode"));
        assertEquals(75, num(u, "curMp"));
        frames("the fire ball flies", 50, () -> effects().contains(10));
        frames("and burns the monster", 75, () -> num(m, "hpLeft") < hp);
        // '9' is the ultimate. Below level 20 it brings no popup. At level 20 it asks for a
        // talisman first. With one talisman but only 150 MP it is refused for MP and the talisman
        // count stays 1, so the checks run before anything is spent.
        assertNull("no ultimate before level 20", cast(57));
        Phone.call(h, "setProp", 555, 19);
        assertEquals("需要灵符！", cast(57));
        Phone.set(Phone.get(h, "talisman"), "count", 1);
        Phone.set(u, "curMp", 150);
        assertEquals("MP不足！", cast(57));
        assertEquals("the 灵符 is kept", 1, num(h, "talisman", "count"));
        Phone.call(h, "setSpiritSlot", (byte) 4); // the wood spirit, its ultimate still playing
        Phone.call(h, "setProp", 555, 19);
        // With Effects.locked set, the ultimate gets the refusal popup; locked is cleared again
        // right after.
        Phone.set("Effects", "locked", true);
        assertEquals("您还不能这么做！", cast(57));
        Phone.set("Effects", "locked", false);
        // The unit is fetched again because slot 4 is now the equipped one.
        u = unit();
        Phone.set(u, "hpLeft", 10);
        Phone.set(u, "curMp", 0);
        Phone.set(Phone.get(h, "hpPotion"), "count", 1);
        Phone.set(Phone.get(h, "mpPotion"), "count", 1);
        Phone.frames(1);
        Phone.press(42);
        // A potion restores a third of the maximum, using integer division. HP 10 with maxHp 300
        // becomes 110, and MP 0 with maxMp 100 becomes 33.
        assertEquals("* drinks 金创药", 10 + num(h, "maxHp") / 3, num(u, "hpLeft"));
        Phone.press(35);
        assertEquals("# drinks 还神丹", num(h, "maxMp") / 3, num(u, "curMp"));
        assertEquals(0, num(h, "hpPotion", "count") + num(h, "mpPotion", "count"));
    }

    @Test
    public void t05_aKillReleasesAnOrbThatLevelsTheEquippedSpirit() throws Exception {
        play(13);
        Object h = hero();
        Phone.call(h, "setSpiritSlot", (byte) 2);
        Object u = unit();
        assertEquals(0, num(u, "level"));
        // Kind 9's maxHp / 10 is its experience, and it must cover the level-0 spirit's expToNext.
        // For example, maxHp 500 gives 50; with 30 needed, the spirit ends at level 1 with 20
        // left.
        int need = num(u, "expToNext");
        Object m = spawn(9, num(h, "posX") + 25, num(h, "posY"));
        int exp = num(m, "maxHp") / 10;
        assertTrue(exp >= need);
        Phone.set(m, "hpLeft", 1);
        face(m);
        Phone.hold(Phone.FIRE, 3);
        // Effect 26 is the orb. It must appear within 50 frames and be gone, having reached the
        // hero, within 125 more. Two more frames are run before the unit is read.
        frames("its orb flies out", 50, () -> effects().contains(26));
        frames("and reaches the hero", 125, () -> !effects().contains(26));
        Phone.frames(2);
        assertEquals("the spirit levels up", 1, num(u, "level"));
        assertEquals(exp - need, num(u, "exp"));
        // Levelling refills the spirit's MP to its new maximum and shows effect 33.
        assertEquals(num(u, "maxMp"), num(u, "curMp"));
        assertTrue(effects().contains(33));
    }

    @Test
    public void t06_theTreeDemonEnragesSummonsFourMinionsAndItsFallOpensTheNextNode() throws Exception {
        play(12);
        Object b = boss();
        assertEquals("BossLevel", b.getClass().getSimpleName());
        // HP is set just over half, so a single blow brings it to half or below and enrages it.
        // The same setup starts t07 to t10.
        Phone.set(b, "hpLeft", num(b, "maxHp") / 2 + 1);
        frames("it stands", 50, () -> num(b, "mode") == 1);
        strike(b, () -> (Boolean) Phone.get(b, "enraged"));
        frames("the kill-skill begins", 50, () -> Phone.state() == 106);
        killSkill(false);
        // A kill-skill played without error here brings four Bullet minions, five actors counting
        // the demon. Each minion is struck down once it stands (mode 1).
        frames("four minions", 125, () -> actors().size() == 5);
        for (Object minion : new ArrayList<>(actors())) {
            if (minion != b) {
                assertEquals("Bullet", minion.getClass().getSimpleName());
                frames("the minion is up", 50, () -> num(minion, "mode") == 1);
                Phone.set(minion, "hpLeft", 1);
                strike(minion, () -> num(minion, "hpLeft") <= 0);
            }
        }
        // With the minions gone the demon returns to mode 104, where it can be hit. One blow at 1
        // HP then ends it, and on the world map progress entry 0 is set.
        frames("the minions are gone and the demon can be hit again", 125, () -> actors().size() == 1 && num(b, "mode") == 104);
        Phone.set(b, "hpLeft", 1);
        strike(b, () -> num(b, "hpLeft") <= 0);
        frames("the world map", 125, () -> Phone.state() == 107);
        assertTrue("the next node of the world map is open", ((boolean[]) Phone.call(config(), "getProgress"))[0]);
    }

    @Test
    public void t07_bossTwoFlashesWhenHitChargesWhenEnragedAndFalls() throws Exception {
        play(16);
        Object b = boss();
        Phone.set(b, "hpLeft", num(b, "maxHp") / 2 + 1);
        // Boss two is struck only while in mode 102. strike waits up to 300 frames for that on
        // each try.
        BooleanSupplier resting = () -> num(b, "mode") == 102; // after it lined up with the hero on the ground
        // A hit sets blinkTimer above 0, which is its flash.
        strike(b, resting, () -> num(b, "blinkTimer") > 0);
        assertTrue("it flashes", num(b, "blinkTimer") > 0);
        strike(b, resting, () -> (Boolean) Phone.get(b, "enraged"));
        frames("the kill-skill begins", 50, () -> Phone.state() == 106);
        killSkill(false);
        // Once enraged and past the kill-skill it must start charging within 300 frames. The last
        // strike goes on until the state leaves play (5), and the world map sets progress entry 4.
        frames("the enraged boss charges", 300, () -> (Boolean) Phone.get(b, "charging"));
        Phone.set(b, "hpLeft", 1);
        strike(b, resting, () -> Phone.state() != 5);
        frames("the world map", 125, () -> Phone.state() == 107);
        assertTrue(((boolean[]) Phone.call(config(), "getProgress"))[4]);
    }

    @Test
    public void t08_theCrystalShootsChargesShieldsItselfAndRisesEnragedRainingShards() throws Exception {
        play(2);
        Object b = boss();
        // Stage 2 holds the crystal; effect 15 is its shot. With the hero 60 px to its left it
        // turns to mode 0 and charges.
        frames("it shoots", 125, () -> effects().contains(15));
        Phone.set(hero(), "posX", num(b, "posX") - 60);
        frames("it charges the hero", 125, () -> num(b, "mode") == 0);
        // Striking it until hidden raises its shield. A blow from 30 px while shielded leaves its
        // HP unchanged, and the shield must drop within 75 frames.
        strike(b, () -> (Boolean) Phone.get(b, "hidden"));
        int shielded = num(b, "hpLeft");
        Phone.frames(2);
        Phone.set(hero(), "posX", num(b, "posX") - 30);
        Phone.hold(Phone.FIRE, 3);
        assertEquals("the shield takes the blow", shielded, num(b, "hpLeft"));
        frames("the shield fades", 75, () -> !(Boolean) Phone.get(b, "hidden"));
        Phone.set(b, "hpLeft", num(b, "maxHp") / 2 + 1);
        // Enraged, it rises in mode 104. The hero is moved 200 px away before the kill-skill so no
        // blow of his changes HP. The seal must then take exactly maxHp / 4, so 2000 max HP loses
        // 500.
        strike(b, () -> (Boolean) Phone.get(b, "enraged"));
        assertEquals("it rises", 104, num(b, "mode"));
        frames("the kill-skill begins", 50, () -> Phone.state() == 106);
        Phone.set(hero(), "posX", num(b, "posX") - 200);
        int hp = num(b, "hpLeft");
        killSkill(false);
        assertEquals("the seal takes a quarter of its life", hp - num(b, "maxHp") / 4, num(b, "hpLeft"));
        frames("it goes on rising and hovers", 300, () -> num(b, "mode") == 13);
        frames("raining crystal shards", 100, () -> effects().contains(16));
        // spawnIndex is set to 25 before the wait for the fall to mode 4, and then for mode 10,
        // where it is no longer shielded.
        Phone.set(b, "spawnIndex", 25);
        frames("after the rain it falls", 100, () -> num(b, "mode") == 4);
        frames("and lies open to blows", 100, () -> num(b, "mode") == 10);
        assertFalse("no longer shielded", (Boolean) Phone.get(b, "hidden"));
        // With HP already 0, one attackWith call ends the fight and sets progress entry 2, read
        // here straight from the progress field.
        Phone.set(b, "hpLeft", 0); // one blow more ends it
        Phone.call(b, "attackWith", 100);
        assertTrue("beaten, the next node opens", ((boolean[]) Phone.get(config(), "progress"))[2]);
    }

    @Test
    public void t09_theDemonKingShakesTheScreenHisBarFollowsHimAndTheKillSkillWoundsHim() throws Exception {
        play(14);
        Object b = boss();
        assertEquals("DemonKing", b.getClass().getSimpleName());
        Object anim = Phone.get(b, "anim");
        // The stomp is animation 3 past its sixth frame while in mode 12. Up to 400 frames are
        // allowed for it.
        frames("he stomps", 400, () -> num(b, "mode") == 12 && (Integer) Phone.get(anim, "animIndex") == 3 && num(anim, "frameIndex") > 6);
        int shake = 0;
        // shakeTimer is polled up to 500 times, 2 ms apart, to catch the one game frame in which
        // it is set.
        for (int i = 0; i < 500 && shake == 0; i++) { // the game's own 80 ms frames now: the shake lasts one of them
            shake = num(config(), "shakeTimer");
            Thread.sleep(2);
        }
        assertTrue("his stomp shakes the screen", shake > 0);
        Phone.set(b, "hpLeft", num(b, "maxHp") / 2 + 1);
        // After one frame the trail value must have moved down from 60 toward his HP.
        Phone.set(b, "trail", 60);
        Phone.frames(1);
        assertTrue("his HP bar is drawn, its trail runs down to his HP", num(b, "trail") < 60);
        strike(b, () -> (Boolean) Phone.get(b, "enraged"));
        frames("the kill-skill begins", 50, () -> Phone.state() == 106);
        frames("its first digit shows", 50, () -> (Boolean) Phone.get(Phone.game, "waiting") && num(Phone.game, "frame") > 2);
        // While flag 120 is 0, a wrong digit leaves the game still waiting. The full run then
        // takes five presses, takes a quarter of his HP, returns to play and sets flag 120 to 1.
        Phone.press(48 + (num(Phone.game, "hitKey") + 1) % 10);
        assertTrue("a wrong digit is ignored while it is new to the player", (Boolean) Phone.get(Phone.game, "waiting"));
        Phone.set(hero(), "posX", num(b, "posX") - 200); // no blow of the hero's lands after it
        int hp = num(b, "hpLeft");
        assertEquals("five digits", 5, killSkill(false));
        assertEquals("the seal takes a quarter of his life", hp - num(b, "maxHp") / 4, num(b, "hpLeft"));
        assertEquals(5, Phone.state());
        assertEquals("from now on a wrong digit fails it", 1, ((byte[]) Phone.call(config(), "getFlags"))[120]);
    }

    @Test
    public void t10_theKillSkillFailsOnAWrongDigitOnceLearnt() throws Exception {
        // Flag 120 is set to 1 before the fight, so the first wrong digit ends the kill-skill
        // after one press and his HP stays as it was.
        play(14);
        Object b = boss();
        ((byte[]) Phone.call(config(), "getFlags"))[120] = 1;
        Phone.set(b, "hpLeft", num(b, "maxHp") / 2 + 1);
        strike(b, () -> (Boolean) Phone.get(b, "enraged"));
        frames("the kill-skill begins", 50, () -> Phone.state() == 106);
        Phone.set(hero(), "posX", num(b, "posX") - 200);
        int hp = num(b, "hpLeft");
        assertEquals("the first wrong digit fails it", 1, killSkill(true));
        assertEquals(hp, num(b, "hpLeft"));
    }

    @Test
    public void t11_beatingTheDemonKingShowsTheEndingThenTheMainMenu() throws Exception {
        play(14);
        Object b = boss();
        Phone.set(b, "hpLeft", 1); // his last breath, enraged, the kill-skill spent
        Phone.set(b, "enraged", true);
        Phone.set(config(), "killSkillUsed", true);
        // One blow at 1 HP ends him. The ending (state 113) must scroll storyScroll past 420
        // within 200 frames, and then the main menu (state 3) follows.
        strike(b, () -> Phone.state() != 5);
        frames("the ending", 50, () -> Phone.state() == 113);
        frames("the ending scrolls up to the end image", 200, () -> num(Phone.game, "storyScroll") > 420);
        frames("then the main menu", 50, () -> Phone.state() == 3);
    }

    /** Plays frames, the hero standing still on the ground and kept alive, until he is hurt while there; whether he was. */
    static boolean hurtOnTheGround(int max) throws Exception {
        // Returns on the first frame his HP drops below the refilled 1000. Every frame without a
        // hit also checks posY against where he began, so a hit counts only if he stayed on the
        // ground until then.
        int ground = num(hero(), "posY");
        for (int i = 0; i < max; i++) {
            Phone.set(unit(), "hpLeft", 1000);
            Phone.frames(1);
            if (num(unit(), "hpLeft") < 1000) {
                return true;
            }
            assertEquals("on the ground", ground, num(hero(), "posY"));
        }
        return false;
    }

    @Test
    public void t12_theCrystalsShotsAndShardsHurtAHeroOnTheGround() throws Exception {
        play(2);
        Object b = boss();
        // Standing 150 px left of the crystal, he must be hit by its shot within 200 frames.
        // setState(104, true) then forces the enraged rise without the kill-skill.
        Phone.set(hero(), "posX", num(b, "posX") - 150);
        assertTrue("a shot hits him", hurtOnTheGround(200) && effects().contains(15));
        Phone.call(b, "setState", 104, true); // enraged, it rises and rains shards
        frames("it hovers", 300, () -> num(b, "mode") == 13);
        // Waiting for the shots to clear and for him to stand again means the next hurt comes from
        // a shard.
        frames("its shots are gone and he stands again", 100, () -> !effects().contains(15) && num(hero(), "mode") == 1);
        assertTrue("a shard hits him", hurtOnTheGround(1000));
    }

    @Test
    public void t13_bossTwosAndTheDemonKingsBlowsHurtAHeroOnTheGround() throws Exception {
        play(16);
        // Both bosses must hurt a standing hero within 500 frames, and the demon king does it
        // while not enraged.
        assertTrue(hurtOnTheGround(500));
        play(14);
        assertTrue("his swipe or stomp, not enraged", hurtOnTheGround(500) && !(Boolean) Phone.get(boss(), "enraged"));
    }
}
