/*
 * Companion unit that follows a hero. The kind picks a sprite and stat formulas. release keeps the
 * unit near the hero each frame and levels it up from experience, and draw plays the animation for
 * its tier. Kind -1, built by the no-argument constructor, gets fixed stats and no sprite and is
 * never drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit extends Actor2 {

	public Unit(BattleScreen hero, byte kind, int level, int exp) {
		this.kind = kind;
		this.level = level;
		this.exp = exp;
		this.hero = hero;
		loadSprite();
	}

	public Unit() {
		kind = -1;
		initStats();
	}

	public final void initStats() {
		switch (kind) {
		case -1:
			curMp = 50;
			maxMp = 50;
			maxHp = 50;
			hpLeft = 50;
			power = 30;
			defense = 5;
			critRate = 5;
			break;

		default:
			break;

		case 0:
			// Kinds 0 to 4 also refill hit points and mana, so a level-up heals. Kind 0 at level 3
			// gets 130 HP and MP, power 40, defense 16 and crit 8.
			maxHp = hpLeft = 100 + 10 * level;
			curMp = maxMp = 100 + 10 * level;
			power = 25 + 5 * level;
			defense = 10 + (level << 1);
			critRate = 5 + level;
			break;					

		case 1:
			maxHp = hpLeft = 100 + 10 * level;
			curMp = maxMp = 100 + 10 * level;
			power = level / 2;
			defense = 10 + 5 * level;
			critRate = 5 + level;
			break;

		case 2:
			maxHp = hpLeft = 100 + 10 * level;
			curMp = maxMp = 100 + 10 * level;
			power = 10 + (level << 1);
			defense = 10 + (level << 1);
			critRate = 10 + (level << 1);
			break;

		case 3:
			maxHp = hpLeft = 100 + 10 * level;
			curMp = maxMp = 200 + 25 * level;
			power = 10 + (level << 1);
			defense = 10 + (level << 1);
			critRate = 5 + level;
			break;

		case 4:
			maxHp = hpLeft = 200 + 25 * level;
			curMp = maxMp = 100 + 10 * level;
			power = 10 + (level << 1);
			defense = 10 + (level << 1);
			critRate = 5 + level;
			break;
		}
		// Experience needed grows quadratically: 10 at level 1, 30 at level 2, 70 at level 3.
		expToNext = 10 + level * (level - 1) * 10;
	}
	
	private void loadSprite() {	
		switch (kind) {
		// Kind -1 returns before positioning, so release keeps calling this every frame while anim
		// stays null.
		case -1:
			return;

		default:
			break;

		case 0:							
			anim = new SpriteAnimation("/data/fireWizard.data",(short) 54);
			break;

		case 1:							
			anim = new SpriteAnimation("/data/wizzardtu.data",(short) 191);
			break;

		case 2:			
			anim = new SpriteAnimation("/data/wizzardjin.data",(short) 188);		
			break;

		case 3:							
			anim = new SpriteAnimation("/data/wizzardshui.data",(short) 190);
			break;

		case 4:							
			anim = new SpriteAnimation("/data/wizzardmu.data",(short) 189);
			break;
		}				
		initStats();
		range = 7;
		// Placed 30 to the right of the hero when the hero's state is 0, otherwise 30 to the left,
		// and 50 less in y.
		posX = hero.getProp(0) + (hero.getState() == 0 ? 30 : -30);
		posY = hero.getProp(1) - 50;
		cooldown = 2;
		setMode(1, false);
	}
	
	public final void move(int dx,int dy){
		posX+=dx;
		posY+=dy;
	}

	public final Rect createShape() {
		return null;
	}

	public final Rect createBounds() {
		return null;
	}

	/**
	 * Property 0 is x, 1 is y, 2 is range and 4 is hit points; any other number reads as 0.
	 */
	public final int getProp(int prop) {
		int value = 0;
		switch (prop) {
		case 2:
			value = range;			
			break;
		case 4:
			value = hpLeft;
			break;			
		case 0:
			value = posX;			
			break;
		case 1:
			value = posY;			
			break;
		}
		return value;
	}

	public final boolean setProp(int prop, int value) {
		return false;
	}

	public final int getMode() {
		return mode;
	}

	public final boolean setMode(int mode, boolean reset) {
		return super.setMode(mode, reset);
	}

	public final void update(ActionVisitor visitor) {
	}

	public final void release() {
		if (anim == null) {
			loadSprite();
			return;
		}

		// 与主角距离过远时直接移到主角身边.
		if (Math.abs(this.posX - hero.getProp(0)) > 240
				|| Math.abs(this.posY - hero.getProp(1)) > 240) {
			this.posX = hero.getProp(0) + (hero.getState() == 0 ? 30 : -30);
			this.posY = hero.getProp(1) - 50;
		} else if (hero.getMode() == 12 || hero.getMode() == 13) {
			this.setMode(1, false);
			this.state = hero.getState();//获取脸面.
			// In hero modes 12 and 13 the side is mirrored, -30 when the hero's state is 0, and
			// the unit copies the hero's state.
			this.posX = hero.getProp(0) + (hero.getState() == 0 ? -30 : 30);
			this.posY = hero.getProp(1) - 50;
		} else {
			// Beyond 80 on either axis it uses the hero's range, otherwise one less.
			if (Math.abs(this.posX - hero.getProp(0)) > 80
					|| Math.abs(this.posY - hero.getProp(1)) > 80) {
				this.range = hero.range; //范围取决于主脚色.
			} else {
				this.range = hero.range - 1; //范围取决于主脚色.
			}
			int x0 = hero.getProp(0)
					+ (hero.getState() == 0 ? 30 : -30);
			int y0 = hero.getProp(1) - 50;
			if (this.posX - hero.getProp(0) > 0) {
				this.state = 0;
			} else {
				this.state = 1;
			}
			if (moveToward(x0, y0)) {
				setMode(1, false);
			} else {
				setMode(2, false);
			}
		}		
		anim.advance();
		switch (mode) {
		case 1:
			setTierAnim(0, 1, 2);
			break;

		case 2:
			setTierAnim(0, 1, 2);
			break;
		}
		// Tier 1 covers levels below 9, tier 2 levels 9 to 18 and tier 3 level 19 and up;
		// setTierAnim maps these to animations 0, 1 and 2. Since tier is set after setTierAnim, a
		// tier change shows on the next frame.
		if (level >= 9 && level < 19) {
			tier = 2;
		} else if (level >= 19) {
			tier = 3;
		} else {
			tier = 1;
		}

		// At most one level is gained per frame and the surplus carries over. Level 1 with 25 exp
		// becomes level 2 with 15, and initStats raises the next threshold to 30.
		if (exp >= expToNext) {
			level++;
			exp -= expToNext;
			initStats();
			hero.refreshUnit(kind);
			//升级特效
			Effects.spawn(hero, (byte) 33, (byte) 1, 0, 0);
			Effects.spawn(this, (byte) 33, (byte) 0, 0, 0);
		}
	}

	public final void draw(Graphics g) {
		if (kind == -1) {
			return;
		}
		anim.setAnim(tierAnim);
		int flip = state == 1 ? 0 : 2;
		RenderQueue.drawAnimation(anim, posX, posY, (byte) flip, anim.getAnimIndex(), anim
				.getFrameIndex(), 13, 0);
	}

	private void setTierAnim(int m, int f, int r) {
		switch (tier) {
		case 1:
			tierAnim = 0;
			break;

		case 2:

			tierAnim = 1;
			break;

		case 3:

			tierAnim = 2;
			break;
		}
	}
	
	private BattleScreen hero;
	public SpriteAnimation anim;
	public byte kind;
	public int tierAnim, exp, expToNext;
}
