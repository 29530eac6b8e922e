/**
 * Consumable chosen by type code, holding a price, a description label, a name caption and a
 * public count. apply casts the actor to BattleScreen and, for types 0 and 1 with a positive
 * count, restores a third of max HP or MP and spends one. Unlisted codes keep price 0 and null
 * strings.
 */
public final class Item {
    private int Type;
    public int count;
    private int price;
    private String label;
    private String caption;

    public Item(int type) {
        this.Type = type;
        switch(this.Type) {
        case 0:
            this.price = 300;
            this.label = "恢复30%生命";
            this.caption = "金创药";
            break;
        case 1:
            this.price = 300;
            this.label = "恢复30%魔法。";
            this.caption = "还神丹";
            break;
        case 2:
            this.price = 500;
            this.label = "召唤精灵大招的道具。";
            this.caption = "灵符";
        }

    }

    public final int getPrice() {
        return this.price;
    }

    public final void apply(ActorBase actor) {
        BattleScreen screen = (BattleScreen)actor;
        switch(this.Type) {
        case 0:
            if (this.count > 0) {
                // Integer division rounds down, so maxHp 100 heals 33.
                screen.heal(screen.maxHp / 3);
                --this.count;
            }
            break;
        case 1:
            if (this.count > 0) {
                screen.restoreMp(screen.maxMp / 3);
                --this.count;
            }
            break;
        case 2:
        }

    }

    public final String getLabel() {
        return this.label;
    }

    public final String getCaption() {
        return this.caption;
    }
}
