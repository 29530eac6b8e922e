import java.util.Vector;

public final class Effects {

    public static void spawn(ActorBase actor, byte type, byte variant, int i, int j) {
        Effect effect;
        effect = new Effect(actor, type, variant, i, j);
        list.addElement(effect);
    }

    public static void spawn(ActorBase actor, byte type, int i, int j, int k) {
        Effect effect;
        effect = new Effect(actor, type, i, j, k);
        list.addElement(effect);
    }

    public static void spawn(ActorBase actor, ActorBase target, byte type,
            int i, int j) {
        Effect effect;
        effect = new Effect(actor, target, type, i, j);
        list.addElement(effect);
    }

    public static void spawn(byte type, int i, int j, boolean flag) {
        Effect effect;
        effect = new Effect(type, i, j, flag);
        list.addElement(effect);
    }

    public static void update() {
        for (int i = 0; i < list.size(); i++) {
            Effect effect = (Effect) list.elementAt(i);
            effect.draw();
        }

        for (int j = list.size() - 1; j >= 0; j--) {
            Effect effect = (Effect) list.elementAt(j);
            if (effect.isExpired()) {
                list.removeElementAt(j);
            }
        }

    }

    public static void draw() {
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
