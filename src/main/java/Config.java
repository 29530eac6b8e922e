import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** The game world: the hero, the current stage, its actors, effects and scripts. */
public final class Config implements GameWorld, Persistable {
    public static int[] savedValues = new int[30];
    private static StageRenderer map;

    public EffectLayer owner;
    public BattleScreen player;
    public Hashtable namedObjects = new Hashtable();
    public int stage;
    public int shakeTimer = -1;
    public boolean fullRedraw;

    public Config(EffectLayer owner) {
        this.owner = owner;
    }

    public static StageRenderer getMap() {
        return map;
    }

    public static boolean loadGame() throws IOException {
        return false;
    }

    public static void saveGame() throws IOException {
    }

    public void load(DataInputStream stream) {
    }

    public void save(DataOutputStream stream) {
    }

    public int getStage() {
        return stage;
    }

    public void reset() {
    }

    public boolean hasEntity(int stage) {
        return false;
    }

    public void update() {
    }

    public void draw(Graphics g) {
    }

    public boolean[] getProgress() {
        return new boolean[5];
    }

    public void finishKillSkill(boolean success) {
    }

    public void setDialogActive(boolean active) {
    }

    public void setCallback(ActorBase boss) {
    }

    public void addEntity(Object entity) {
    }

    public void absorbOrb(int slot, ActorBase from) {
    }

    public Vector getTargets() {
        return new Vector();
    }

    public void onArrive(boolean arrived) {
    }

    public boolean accept(StringItem item) { return true; }
    public boolean accept(RecordEntry entry) { return true; }
    public boolean accept(Marker marker) { return true; }
    public boolean accept(KindValue value) { return true; }
    public boolean accept(TypedValue value) { return true; }
    public boolean accept(Door door) { return true; }
    public boolean accept(Collidable collidable) { return true; }
    public boolean accept(Gate gate) { return true; }
    public boolean accept(Typed typed) { return true; }
    public boolean accept(Weighted weighted) { return true; }

    public ActionVisitor findSprite(String name) {
        return (ActionVisitor) namedObjects.get(name);
    }

    public byte[] getMapData() {
        return new byte[128];
    }

    public boolean hasFlag(int mask) {
        return false;
    }
}
