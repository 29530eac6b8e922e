/**
 * Tracks two independent experience and level tracks, C and D, and turns them into stat bonuses
 * chosen by type: type 0 gives power from the C level and crit from the D level, and type 1 gives
 * defense from the C level and HP from the D level. Adding experience raises a level by one at
 * most. Any excess is discarded because the counter resets to 0. Levels stop at 99. The threshold
 * is 100 + L*(L-1)*100, so levels 1, 2 and 3 need 100, 300 and 700. Each level change recomputes
 * the bonuses, while the no-argument constructor leaves them all at zero.
 */
public final class LevelProgress {
    private int cExp;
    private int dExp;

    private int cLevel;
    private int dLevel;

    private int type;

    private int powerBonus;
    private int critBonus;
    private int hpBonus;
    private int defenseBonus;

    public LevelProgress(int type, int cLevel, int dLevel, int cExp, int dExp) {
        this.type = type;

        this.cLevel = cLevel;
        this.dLevel = dLevel;

        this.cExp = cExp;
        this.dExp = dExp;

        this.recalculateStats();
    }

    public LevelProgress() {
    }

    private void recalculateStats() {
        // Only the two bonuses of the current type are written; the other two keep their old
        // values, which are zero unless set before.
        switch (this.type) {
            case 0:
                this.powerBonus = 20 + 20 * this.cLevel;
                this.critBonus = this.dLevel;
                break;
            case 1:
                this.defenseBonus = 10 + 10 * this.cLevel;
                this.hpBonus = 50 + 50 * this.dLevel;
        }

    }

    public final int getCExp() {
        return this.cExp;
    }

    public final int getDExp() {
        return this.dExp;
    }

    public final boolean addCExp(int exp) {
        // At level 99 or above the experience is ignored and the result is false.
        if (this.cLevel < 99) {
            this.cExp += exp;
            // One call raises at most one level. A large gain such as 1000 at level 1 gives level
            // 2 with 0 experience.
            if (this.cExp >= this.expToNextC()) {
                this.cExp = 0;
                ++this.cLevel;
                this.recalculateStats();
                return true;
            }
        }

        return false;
    }

    public final boolean addDExp(int exp) {
        if (this.dLevel < 99) {
            this.dExp += exp;
            if (this.dExp >= this.expToNextD()) {
                this.dExp = 0;
                ++this.dLevel;
                this.recalculateStats();
                return true;
            }
        }

        return false;
    }

    public final int getCLevel() {
        return this.cLevel;
    }

    /**
     * Resets the C experience to 0 and recomputes the bonuses; the level is not limited to 99
     * here.
     */
    public final void setCLevel(int level) {
        this.cLevel = level;
        this.cExp = 0;
        this.recalculateStats();
    }

    public final int getDLevel() {
        return this.dLevel;
    }

    public final void setDLevel(int level) {
        this.dLevel = level;
        this.dExp = 0;
        this.recalculateStats();
    }

    public final int expToNextC() {
        return 100 + this.cLevel * (this.cLevel - 1) * 100;
    }

    public final int expToNextD() {
        return 100 + this.dLevel * (this.dLevel - 1) * 100;
    }

    public final int getHpBonus() {
        return this.hpBonus;
    }

    public final int getDefenseBonus() {
        return this.defenseBonus;
    }

    public final int getCritBonus() {
        return this.critBonus;
    }

    public final int getPowerBonus() {
        return this.powerBonus;
    }
}
