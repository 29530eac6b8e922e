public final class NongfuActor extends Creature2 {

	public NongfuActor(StageRenderer renderer, int i, int j){
		super(null);
		posX = i;
		posY = j;
		animation= new  SpriteAnimation("/data/nongfu.data", (short) 141);
	}

	public final int takeDamage(int i, int j, int k){
		return 0;
	}

	public final void update(ActionVisitor visitor) {
	}

}
