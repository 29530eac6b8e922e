/**
 * Abstract actor that holds public stamina, cooldown, animation, state and stat fields. Its only
 * logic is in setPaused: when an actor is unpaused, its cooldown is reset to 2.
 */
public abstract class Actor2 extends ActorBase {
    public int stamina;
    public int cooldown;
    public boolean paused;
    public SpriteAnimation primaryMap;
    public SpriteAnimation secondaryMap;
    public byte stateCode;
    public boolean grounded;
    public byte spiritSlot;
    public byte prevState;
    public LevelProgress powerStats;
    public LevelProgress rateStats;
    public byte secondaryAnim;

    public void setSpiritSlot(final byte spiritSlot) {
        this.spiritSlot = spiritSlot;
    }

    public final void setPaused(final boolean paused) {
        this.paused = paused;
        // Only unpausing touches cooldown. Pausing leaves whatever value it had.
        if (!this.paused) {
            this.cooldown = 2;
        }
    }
}
