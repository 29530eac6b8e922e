/*
 * Keeps every live effect in one shared static list. The spawn overloads append to it, update
 * advances each effect, and draw renders them all before dropping the expired ones.
 */
import java.util.Vector;

public final class Effects {

    public static void spawn(ActorBase actor, byte type, byte variant, int offsetX, int offsetY) {
        list.addElement(new Effect(actor, type, variant, offsetX, offsetY));
    }

    public static void spawn(ActorBase actor, byte type, int offsetX, int offsetY, int subType) {
        list.addElement(new Effect(actor, type, offsetX, offsetY, subType));
    }

    public static void spawn(ActorBase actor, ActorBase target, byte type,
            int offsetX, int offsetY) {
        list.addElement(new Effect(actor, target, type, offsetX, offsetY));
    }

    public static void spawn(byte type, int offsetX, int offsetY, boolean reverse) {
        list.addElement(new Effect(type, offsetX, offsetY, reverse));
    }

    public static void draw() {
        // The size is reread on each pass, so effects added during drawing are also drawn this
        // pass.
        for (int i = 0; i < list.size(); i++) {
            Effect effect = (Effect) list.elementAt(i);
            effect.draw();
        }

        // Walks backwards so that removing an element does not shift the indices still to be
        // visited.
        for (int j = list.size() - 1; j >= 0; j--) {
            Effect effect = (Effect) list.elementAt(j);
            if (effect.isExpired()) {
                list.removeElementAt(j);
            }
        }

    }

    public static void update() {
        for (int i = 0; i < list.size(); i++) {
            Effect effect = (Effect) list.elementAt(i);
            effect.update();
        }

    }
    public static final Vector list;
    public static boolean locked;

    static {
        list = new Vector();
    }
}
