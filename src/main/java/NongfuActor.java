/**
 * Passive actor placed at the given coordinates with its own sprite; it ignores damage, reporting
 * 0, and does nothing on update.
 */
public final class NongfuActor extends Creature2 {

	public NongfuActor(StageRenderer renderer, int x, int y){
		super(null);
		posX = x;
		posY = y;
		animation= new  SpriteAnimation("/data/nongfu.data", (short) 141);
	}

	public final int takeDamage(int damage, int knockForce, int knockDir){
		return 0;
	}

	public final void update(ActionVisitor visitor) {
	}

}
