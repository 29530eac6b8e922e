import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏世界: 主角, 当前关卡及其中的怪物、机关、装饰、脚本, 存档.
 */
public final class Config implements GameWorld, Persistable {
    /**
     * Save layout: 0 gold, 1 skill points, 2-5 and 6-9 the two stat trees (C level, D level, C
     * exp, D exp), 10 spirit slot (-1 none), 11+i slot exp, 16+i slot level, 21-23 talisman, HP
     * and MP potion counts, 24+i unlocked, 29 limit.
     */
    public static int[] savedValues = new int[30];
    private static StageRenderer map;

    // the stages of each world-map node in order; the last stage of each holds its boss
    private static final int[][] AREAS = {{13, 14}, {0, 1, 3, 4, 2}, {5}, {6, 7, 8, 16}, {9, 10, 11, 12}};

    public EffectLayer owner;
    public BattleScreen player;
    public Hashtable namedObjects = new Hashtable();
    public int stage;
    public int shakeTimer;
    public boolean fullRedraw;

    private byte[] flags = new byte[128];
    private boolean[] progress = new boolean[5];
    private Vector actors = new Vector();
    private Vector traps = new Vector();
    private Vector platforms = new Vector();
    private Vector decorations = new Vector();
    private TaskQueue tasks;
    private int loadStep = -1;
    private int[][][] waves;
    private int wave;
    private RecordEntry dialog;
    private boolean dialogClosed;
    private boolean arrived;
    private boolean killSkillUsed;

    public Config(EffectLayer owner) {
        this.owner = owner;
        reset();
    }

    public static StageRenderer getMap() {
        return map;
    }

    /**
     * False when the record store cannot be opened. True only when a whole save was read, since
     * load marks any other read with stage -1.
     */
    public static boolean loadGame() throws IOException {
        if (!RecordStoreUtil.open((byte) 1)) {
            return false;
        }
        RecordStoreUtil.readFrom(EffectLayer.config);
        return EffectLayer.config.stage != -1;
    }

    public static void saveGame() throws IOException {
        RecordStoreUtil.open((byte) 2);
        RecordStoreUtil.writeTo(EffectLayer.config);
        RecordStoreUtil.commit();
    }

    /**
     * Reads in the order save writes: stage, all 30 values, 128 flag bytes, then 5 progress
     * booleans. A short stream keeps the values read so far and marks stage -1.
     */
    public void load(DataInputStream stream) {
        try {
            stage = stream.readInt();
            for (int i = 0; i < savedValues.length; i++) {
                savedValues[i] = stream.readInt();
            }
            stream.readFully(flags);
            for (int i = 0; i < progress.length; i++) {
                progress[i] = stream.readBoolean();
            }
            for (int i = 0; i < EffectLayer.unlocked.length; i++) {
                // unlocked is restored only after every value is read, from index 24 onward.
                EffectLayer.unlocked[i] = savedValues[24 + i];
            }
        } catch (IOException e) {
            stage = -1; // not a whole save
        }
    }

    public void save(DataOutputStream stream) {
        // The hero's state is gathered into savedValues first, so the stream written below matches
        // what load reads back.
        savedValues[0] = player.gold;
        savedValues[1] = player.skillPoints;
        LevelProgress[] trees = {player.powerStats, player.rateStats};
        for (int i = 0; i < trees.length; i++) {
            savedValues[2 + i * 4] = trees[i].getCLevel();
            savedValues[3 + i * 4] = trees[i].getDLevel();
            savedValues[4 + i * 4] = trees[i].getCExp();
            savedValues[5 + i * 4] = trees[i].getDExp();
        }
        savedValues[10] = player.spiritSlot;
        for (int i = 0; i < player.slots.length; i++) {
            savedValues[11 + i] = player.slots[i].exp;
            savedValues[16 + i] = player.slots[i].level;
            savedValues[24 + i] = EffectLayer.unlocked[i];
        }
        savedValues[21] = player.talisman.count;
        savedValues[22] = player.hpPotion.count;
        savedValues[23] = player.mpPotion.count;
        savedValues[29] = player.limit;
        try {
            stream.writeInt(stage);
            for (int i = 0; i < savedValues.length; i++) {
                stream.writeInt(savedValues[i]);
            }
            stream.write(flags);
            for (int i = 0; i < progress.length; i++) {
                stream.writeBoolean(progress[i]);
            }
        } catch (IOException e) {
            // A failed write is only printed, not passed on.
            e.printStackTrace();
        }
    }

    public int getStage() {
        return stage;
    }

    /** A new game: no save values, only the first node of the world map open. */
    public void reset() {
        player = null;
        for (int i = 0; i < savedValues.length; i++) {
            savedValues[i] = 0;
        }
        // -1 is the no-spirit mark that defeated checks before sending an orb.
        savedValues[10] = -1;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
        for (int i = 0; i < progress.length; i++) {
            // Only node 1 starts open. Every unlocked entry and its save copy start at -1.
            progress[i] = i == 1;
            savedValues[24 + i] = EffectLayer.unlocked[i] = -1;
        }
    }

    /** Builds the stage a step each call; true once it is ready to play. */
    public boolean loadStage(int stage) {
        // One step per call, and the caller keeps calling with the same stage until true. The last
        // step sets loadStep back to -1, so the next call starts a new load.
        switch (++loadStep) {
            case 0:
                this.stage = stage;
                map = new StageRenderer(this);
                map.loadLevel(stage);
                actors.removeAllElements();
                traps.removeAllElements();
                platforms.removeAllElements();
                decorations.removeAllElements();
                waves = null;
                namedObjects.clear();
                Effects.list.removeAllElements();
                Effects.locked = false;
                killSkillUsed = false;
                return false;
            case 1:
                // The hero is made once and kept across stages, moved onto the new map. Only gold
                // comes from savedValues here.
                if (player == null) {
                    player = new BattleScreen(map);
                    player.gold = savedValues[0];
                    player.setProp(22, 3); // the hero may attack (flag 1) and jump (flag 2)
                } else {
                    player.attach(map);
                }
                player.posX = 40;
                player.posY = 0;
                player.turn(1, false);
                player.setProp(777, stage == 5 ? 1 : 0);
                player.moveListener = this;
                namedObjects.put("hero", player);
                return false;
            case 2:
                // Stages past the end of the trap table have no traps.
                int[][] table = stage < LookupTables.traps.length ? LookupTables.traps[stage] : null;
                for (int i = 0; table != null && i < table.length; i++) {
                    Creature trap = new Creature(map);
                    trap.setup(table[i][0], table[i][1], table[i][2], table[i][3], table[i][4]);
                    traps.addElement(trap);
                    switch (table[i][4]) {
                        case 0:
                        case 1:
                        case 12:
                            platforms.addElement(trap); // the kinds that Creature.getPosY gives a top to stand on
                    }
                }
                short[][] decor = LookupTables.loadDecorations(stage);
                for (int i = 0; decor != null && i < decor.length; i++) {
                    decorations.addElement(new AnimatedSprite(decor[i], map));
                }
                return false;
            case 3:
                // Stage 5 has waves in place of placed enemies, and update spawns them one wave at
                // a time.
                if (stage == 5) {
                    waves = (int[][][]) LookupTables.loadSpawns(5);
                    wave = 0;
                } else {
                    int[][] objects = (int[][]) LookupTables.loadSpawns(stage);
                    for (int i = 0; objects != null && i < objects.length; i++) {
                        addEntity(spawn(objects[i][0], objects[i][1], objects[i][2], 0));
                    }
                }
                addStageActors();
                return false;
            default:
                tasks = new TaskQueue(this);
                addScripts();
                // Track 0 in the village (18), 6 on boss stages, else 2 + node % 3, so nodes 0 to
                // 4 play 2, 3, 4, 2, 3.
                MusicPlayer.play(stage == 18 ? 0 : isBossStage() ? 6 : 2 + nodeOf(stage) % 3, -1);
                loadStep = -1;
                moveCamera();
                return true;
        }
    }

    private static int nodeOf(int stage) {
        for (int i = 0; i < AREAS.length; i++) {
            for (int j = 0; j < AREAS[i].length; j++) {
                if (AREAS[i][j] == stage) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isBossStage() {
        int node = nodeOf(stage);
        // Node 2 holds only stage 5, whose waves end it, so it is no boss stage. Stages outside
        // AREAS (node -1) never are.
        return node >= 0 && node != 2 && AREAS[node][AREAS[node].length - 1] == stage;
    }

    /** An enemy of a LookupTables kind; side only matters to the wave kinds of stage 5. */
    private ActorBase spawn(int kind, int x, int y, int side) {
        ActorBase actor;
        switch (kind) {
            case 0:
                actor = new GuaiActor(map);
                break;
            case 1:
                actor = new MonsterSprite(map);
                break;
            case 2:
                actor = new MonsterStage(map);
                break;
            case 3:
                actor = new MonsterSprite2(map);
                break;
            case 4:
                return new WalkingMonster(x, y, side);
            case 5:
                return new WalkerSprite(x, y, side);
            case 6:
                return new PatrollingEnemy(x, y, side);
            case 7:
                return new BlinkActor(x, y);
            case 9:
                actor = new BossOneActor(map, x, y);
                break;
            case 10:
                actor = new BossTwoActor(map, x, y);
                break;
            case 11:
                return new XBossActor(x, y, side);
            default:
                actor = new XBoss(map, x, y);
                break;
        }
        actor.posX = x;
        actor.posY = y;
        actor.tier = nodeOf(stage);
        ((Creature2) actor).initStats();
        return actor;
    }

    /** The village people and the bosses, which no table places. */
    private void addStageActors() {
        // People and ground bosses stand 60 above the map's bottom edge.
        int ground = map.getBounds().height - 60;
        ActorBase boss = null;
        switch (stage) {
            case 18:
                addNamed("elder", new Elder(200, ground));
                addNamed("merchant", new MerchantActor(map, 360, ground));
                addNamed("farmer", new NongfuActor(map, 520, ground));
                break;
            case 2:
                boss = new BossSprite(this, 240, ground);
                break;
            case 12:
                boss = new BossLevel(this, player, 330, 248);
                break;
            case 16:
                boss = new BossTwo(240, 160);
                break;
            case 14:
                boss = new DemonKing(this, player, 400, ground);
                break;
        }
        if (boss != null) {
            addNamed("boss", boss);
        }
    }

    private void addNamed(String name, ActorBase actor) {
        addEntity(actor);
        namedObjects.put(name, actor);
        // Everything named here except the Actor bosses starts in mode 4.
        if (!(actor instanceof Actor)) {
            actor.setMode(4, false);
        }
    }

    /** The stage's scripts: village talks and hints, and the exit at the end of each stage. */
    private void addScripts() {
        int width = map.getBounds().width;
        int height = map.getBounds().height;
        ActionSequence exit = new ActionSequence();
        int node = nodeOf(stage);
        // the spirit tutorials (7: slot 4, 22: slot 3) end once that spirit is equipped; the first starts the skill-icon ones (20, 21), which end at the first cast
        ActionSequence equipped = new ActionSequence();
        equipped.add(new TypedValue(7));
        equipped.add(new TypedValue(20));
        equipped.add(new TypedValue(21));
        equipped.add(new StringItem("木精灵已装备", 30));
        tasks.enqueue(new Task(new LogicalCondition(new ByteCondition(this, 7, 1), (byte) 0, new PropCondition(this, "hero", 0, 4)), equipped, false));
        tasks.enqueue(tutorial(22, new PropCondition(this, "hero", 0, 3)));
        tasks.enqueue(tutorial(20, new NamedValueCondition(this, "hero", 12)));
        tasks.enqueue(tutorial(21, new NamedValueCondition(this, "hero", 13)));
        if (stage == 18) {
            ActionSequence hint = new ActionSequence();
            hint.add(new Weighted(21, 1));
            hint.add(new Point2(80, height - 40));
            hint.add(new Weighted(21, 0));
            hint.add(new StringItem("按4、6键行走,5键攻击", 30));
            tasks.enqueue(new Task(null, hint, false));
            talk("elder", 0, new RecordEntry(0, 1, 1, "", "孩子,大魔王波旬要统治天地了。这只木精灵就交给你,去精灵菜单里装备它吧!", false),
                    new Weighted(666, 5), new TypedValue(7));
            talk("merchant", 1, new RecordEntry(0, 2, 1, "", "我这里有金创药、还神丹和灵符,在游戏菜单的商店里购买吧。", false), null, null);
            talk("farmer", 2, new RecordEntry(0, 3, 1, "", "村外妖怪横行,打倒它们可以得到金钱和精灵的经验。", false), null, null);
            // Leaving the village needs flag 30 at 3, that is, all three talks done.
            ActionSequence leave = new ActionSequence(new ByteCondition(this, 30, 3));
            leave.add(new TypedValue(30));
            exit.add(leave);
            exit.add(new Gate(1));
            exit.add(new Door(-1));
        } else if (node < 0 || stage == 5) {
            exit.add(new Door(-1));
        } else if (isBossStage()) {
            return;
        } else {
            int[] area = AREAS[node];
            if (stage == 13) {
                exit.add(new TypedValue(11));
            }
            // A door to the next stage of the node. The node's last stage is handled above and
            // gets none.
            for (int i = 0; i < area.length - 1; i++) {
                if (area[i] == stage) {
                    exit.add(new Door(area[i + 1]));
                }
            }
        }
        if (stage != 5) {
            // The exit fires when the hero touches the rightmost 24 pixels of the map, at any
            // height.
            tasks.enqueue(new Task(new CollisionTest(player, new Rect(width - 24, 0, 24, height)), exit, false));
        }
    }

    /** A tutorial flag at 1 (its highlight blinking) moves on to 2 once the condition holds. */
    private Task tutorial(int flag, Condition done) {
        ActionSequence seq = new ActionSequence();
        seq.add(new TypedValue(flag));
        return new Task(new LogicalCondition(new ByteCondition(this, flag, 1), (byte) 0, done), seq, false);
    }

    /** The named person's own task: touching it while the task line is at step opens a talk, and the task line moves on. */
    private void talk(String name, int step, RecordEntry words, Typed then, Typed flag) {
        ActionSequence seq = new ActionSequence();
        seq.add(new Weighted(21, 1));
        seq.add(words);
        // Nulls are skipped, so a talk may have no follow-up and no flag.
        Typed[] more = {then, flag, new TypedValue(30), new Weighted(21, 0)};
        for (int i = 0; i < more.length; i++) {
            if (more[i] != null) {
                seq.add(more[i]);
            }
        }
        TaskQueue queue = new TaskQueue(this);
        queue.enqueue(new Task(new LogicalCondition(new PairCondition(this, "hero", name), (byte) 0, new ByteCondition(this, 30, step)), seq, false));
        ((ActorBase) namedObjects.get(name)).setAnimator(queue);
    }

    public void update() {
        if (player == null) {
            return;
        }
        Creature2.computeBounds();
        player.release();
        Effects.update();
        // The loop runs backwards so removing index i skips nothing. Actors added during the pass,
        // such as coins, are first updated next frame.
        for (int i = actors.size() - 1; i >= 0; i--) {
            ActorBase actor = (ActorBase) actors.elementAt(i);
            actor.update(player);
            actor.release();
            if (actor.isDead()) {
                actors.removeElementAt(i);
                defeated(actor);
                continue;
            }
            // a dropped coin and a dying enemy take no more hits (a hit would restart the dying)
            boolean hittable = !(actor instanceof ItemSprite) && !(actor instanceof Creature2 && actor.isHpZero());
            if (hittable) {
                player.checkHit(actor);
            }
            actor.checkHit(player);
            if (hittable) {
                hitByEffects(actor);
            }
            if (actor.animator != null) {
                actor.animator.pump();
            }
        }
        for (int i = 0; i < traps.size(); i++) {
            Creature trap = (Creature) traps.elementAt(i);
            trap.update(player);
            trap.release();
            trap.checkHit(player);
        }
        hitByEffects(player);
        for (int i = 0; i < decorations.size(); i++) {
            ((AnimatedSprite) decorations.elementAt(i)).update();
        }
        // A wave comes only when no actor is left, coins included. After the last wave,
        // stageCleared gets the hero, so it takes the node path, not the ending.
        if (waves != null && actors.isEmpty()) {
            if (wave < waves.length) {
                for (int i = 0; i < waves[wave].length; i++) {
                    int[] w = waves[wave][i];
                    addEntity(spawn(w[0], w[1], w[2], w[3]));
                }
                wave++;
            } else {
                waves = null;
                stageCleared(player);
            }
        }
        Actor boss = (Actor) findSprite("boss");
        // The kill-skill starts once per stage load, on the first frame the boss is enraged.
        if (boss != null && boss.enraged && !killSkillUsed) {
            killSkillUsed = true;
            owner.startKillSequence();
        }
        tasks.pump();
        moveCamera();
    }

    private void forget(ActorBase actor) {
        for (Enumeration names = namedObjects.keys(); names.hasMoreElements();) {
            Object name = names.nextElement();
            if (namedObjects.get(name) == actor) {
                namedObjects.remove(name);
            }
        }
    }

    private void hitByEffects(ActorBase actor) {
        for (int i = 0; i < Effects.list.size(); i++) {
            ((Effect) Effects.list.elementAt(i)).applyTo(actor);
        }
    }

    /** A dead enemy leaves a coin, an orb for the equipped spirit and its score as training points. */
    private void defeated(ActorBase actor) {
        // The actor's names are dropped first, even for actors that leave nothing.
        forget(actor);
        if (!(actor instanceof Creature2) || actor instanceof ItemSprite || actor.maxHp <= 1) {
            return;
        }
        // One kill in ten gives a third argument of 1 or 2 instead of 0. Gold is maxHp / 5, so
        // 5000 gives 1000.
        ItemSprite coin = new ItemSprite(map, actor.posX, actor.posY, MathUtil.random(10) == 0 ? 1 + MathUtil.random(2) : 0);
        coin.gold = actor.maxHp / 5;
        addEntity(coin);
        if (player.spiritSlot != -1) {
            Effects.spawn(actor, player, (byte) (24 + player.spiritSlot), 0, 0);
        }
        if (actor.baseScore > 0) {
            player.skillPoints += actor.baseScore;
            if (flags[9] == 0) {
                flags[9] = 1;
            }
        }
    }

    private void moveCamera() {
        int width = map.getBounds().width;
        int height = map.getBounds().height;
        // A 240x320 view with the hero 120 from its left and 200 from its top, clamped to the map.
        // On a 600-wide map, hero x 50 gives 0 and x 560 gives 360. Maps smaller than the view
        // clamp to 0.
        int x = Math.max(0, Math.min(player.posX - 120, width - 240));
        int y = Math.max(0, Math.min(player.posY - 200, height - 320));
        if (shakeTimer > 0) {
            // The shake moves the view 3 up or down on alternate frames until shakeTimer reaches
            // 0.
            y += shakeTimer-- % 2 == 0 ? 3 : -3;
        }
        RenderQueue.setCamera(x, y);
    }

    public void draw(Graphics g) {
        if (player == null) {
            return;
        }
        RenderQueue.enqueue(map, 0, 0);
        for (int i = 0; i < decorations.size(); i++) {
            RenderQueue.enqueue((AnimatedSprite) decorations.elementAt(i), 0, 0);
        }
        for (int i = 0; i < traps.size(); i++) {
            ((Creature) traps.elementAt(i)).draw(g);
        }
        for (int i = 0; i < actors.size(); i++) {
            ((ActorBase) actors.elementAt(i)).draw(g);
        }
        player.draw(g);
        Effects.draw();
        // fullRedraw holds back the panel for one draw only.
        if (!fullRedraw) {
            EffectLayer.drawPlayerPanel(player);
        }
        fullRedraw = false;
    }

    public boolean[] getProgress() {
        return progress;
    }

    /** The kill-skill's last hit takes a quarter of the boss's life. */
    public void finishKillSkill(boolean success) {
        // Flag 120 is set win or lose. From then on, a wrong digit fails the kill-skill.
        flags[120] = 1;
        Actor boss = (Actor) findSprite("boss");
        if (success && boss != null) {
            // A quarter of maxHp, so 5000 gives 1250.
            boss.takeDamage(boss.maxHp / 4, 0, 0);
            shakeTimer += 10;
        }
    }

    public void setDialogClosed(boolean closed) {
        dialogClosed = closed;
    }

    /** A boss is beaten: the next node of the world map opens; the Demon King's end is the ending. */
    public void stageCleared(ActorBase boss) {
        if (boss instanceof DemonKing) {
            owner.setState(113);
            return;
        }
        int node = nodeOf(stage);
        // Node 4 opens node 0; the others open the next node. Stage 12, in node 4, therefore opens
        // node 0.
        progress[node == 4 ? 0 : node + 1] = true;
        player.setProp(666, node);
        if (node == 4) {
            // Flag 22 at 1 starts the slot-3 spirit tutorial.
            flags[22] = 1;
        }
        owner.onStageSelected(-1);
    }

    public void addEntity(Object entity) {
        ActorBase actor = (ActorBase) entity;
        actor.attach(map);
        actors.addElement(actor);
    }

    public void absorbOrb(int slot, ActorBase from) {
        // The orb is worth a tenth of the dead enemy's maxHp.
        player.getUnit(slot).exp += from.maxHp / 10;
    }

    public Vector getPlatforms() {
        return platforms;
    }

    public void onArrive(boolean arrived) {
        this.arrived = arrived;
    }

    public boolean accept(StringItem item) {
        EffectLayer.showPopup(new Popup(item.toString(), item.priority, true));
        return true;
    }

    public boolean accept(RecordEntry entry) {
        // A new entry opens the dialog. The same entry keeps the task waiting (false) until the
        // dialog is closed, then dialog is cleared so the entry can open again.
        if (dialog != entry) {
            dialog = entry;
            dialogClosed = false;
            owner.showDialog(entry);
        }
        if (!dialogClosed) {
            return false;
        }
        dialog = null;
        return true;
    }

    public boolean accept(Marker marker) {
        // flag must be below 128, the length of flags.
        flags[marker.flag] = (byte) marker.level;
        return true;
    }

    public boolean accept(KindValue value) {
        MusicPlayer.play(value.value, -1);
        return true;
    }

    public boolean accept(TypedValue value) {
        // Counts the flag up. A byte past 127 wraps to -128.
        flags[value.value]++;
        return true;
    }

    public boolean accept(Door door) {
        owner.onStageSelected(door.stage);
        return true;
    }

    public boolean accept(Collidable collidable) {
        addEntity(spawn(collidable.kind, collidable.x, collidable.y, 0));
        return true;
    }

    public boolean accept(Gate gate) {
        progress[gate.node] = true;
        return true;
    }

    /** A walk of the hero to a point (Point2); other commands are done at once. */
    public boolean accept(Typed typed) {
        // Only Point2 takes time. The first call starts the walk, and later calls return false
        // until onArrive(true). That arrival is used up by the single true return.
        if (!(typed instanceof Point2)) {
            return true;
        }
        if (!player.targeting) {
            if (arrived) {
                arrived = false;
                return true;
            }
            player.targetX = ((Point2) typed).posX;
            player.targetY = ((Point2) typed).posY;
            player.targeting = true;
        }
        return false;
    }

    public boolean accept(Weighted weighted) {
        player.setProp(weighted.prop, weighted.value);
        return true;
    }

    public ActionVisitor findSprite(String name) {
        return (ActionVisitor) namedObjects.get(name);
    }

    public byte[] getFlags() {
        return flags;
    }

    public boolean hasFlag(int mask) {
        return player.hasFlag(mask);
    }
}
