/**
 * Runs one short-lived visual or combat effect whose integer type picks its asset, start position,
 * motion, hit test, drawing and end condition. The constructors store the owner, the optional
 * target and the offsets; then init, or an inline switch for the camera-anchored types, chooses a
 * sprite or image and the first position. update moves the effect, applyTo tests it against an
 * actor and deals or shows damage through Effects.spawn, draw renders it through RenderQueue or
 * EffectLayer, and isExpired reports when it can be dropped. These methods share the position,
 * timer and flag fields. Some effects also spawn follow-ups or toggle the shared flags
 * Effects.locked and EffectLayer.visible.
 */
public final class Effect {
	/**
	 * Selects the branch in every switch below; a type not listed in a given switch makes that
	 * step do nothing.
	 */
	private byte type;

	/**
	 * Animation index handed to setAnim and to ActorBase.isLastFrame; for type 9 it is also the
	 * phase, advancing 0 to 1 to 2 as each phase spawns the next.
	 */
	private byte variant;
	private int offsetX;

	private int offsetY;
	/**
	 * For type 19, one of eight flight directions (0 to 7); for the number effects 20, 21, 23 and
	 * 29, the value that gets drawn.
	 */
	private int subType;
	private short imageId;
	/**
	 * Owner state captured once in init; 0 and 1 are read as the two horizontal directions, and
	 * other values skip the direction-dependent moves.
	 */
	private int facing;
	private int power;
	/**
	 * Threshold copied from the owner's critRate and compared with MathUtil.random(100) in
	 * rollCritical.
	 */
	private int critChance;
	private int posX;
	private int posY;
	/**
	 * Column of the current frame in a horizontal strip image; draw multiplies it by the frame
	 * width.
	 */
	private int animStep;
	private SpriteAnimation sprite;
	private ActorBase owner;
	private ActorBase target;
	// Source rectangles (x, y, width, height) cycled through by type 15.
	private static byte[][] frameRects;
	/**
	 * Direction toggle: the sway side for 8 and 36, and the falling phase for 20; only the
	 * camera-anchored constructor takes it from the caller.
	 */
	private boolean reverse;

	/**
	 * Countdown starting at 10 with several uses: the shrinking sideways drift for 20, the slowing
	 * rise for 21, the hover budget for 24 to 28, and the delay before the closing animation for
	 * 31.
	 */
	private int decay = 10;

	private int rectIndex;
	/**
	 * Counts updates for type 22, which expires once the count passes 10.
	 */
	private int timer;
	/**
	 * Ticks spent clamped at the top for type 21, and the hold count for type 9 variant 1.
	 */
	private int idleTicks;
	/**
	 * Impact flag read by isExpired; type 34 reuses it as its sway direction.
	 */
	private boolean hasHit;

	/**
	 * Variant-based constructor for animation effects; subType stays 0.
	 */
	public Effect(ActorBase owner, byte type, byte variant, int offsetX, int offsetY) {
		this.owner = owner;
		this.type = type;
		this.variant = variant;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.init();
	}

	/**
	 * Carries a value in subType, such as a damage number or a type 19 direction; variant stays 0
	 * unless init derives it.
	 */
	public Effect(ActorBase owner, byte type, int offsetX, int offsetY, int subType) {
		this.owner = owner;
		this.type = type;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.subType = subType;
		this.init();
	}

	/**
	 * Only constructor that sets target, which the homing types 24 to 28 dereference in update and
	 * isExpired.
	 */
	public Effect(ActorBase owner, ActorBase target, byte type, int offsetX, int offsetY) {
		this.owner = owner;
		this.target = target;
		this.type = type;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.init();
	}

	/**
	 * Camera-anchored effects with no owner; init is not called because it reads owner state.
	 * Types other than 34, 35, 36 and 38 get no asset and stay at 0, 0.
	 */
	public Effect(byte type, int offsetX, int offsetY, boolean reverse) {
		this.type = type;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.reverse = reverse;
		switch (this.type) {
			case 34 :
				this.imageId = 198;
				// Position is fixed in world space at creation, relative to the current camera
				// corner.
				this.posX = RenderQueue.getCameraX() + this.offsetX;
				this.posY = RenderQueue.getCameraY() + this.offsetY;
				break;
			case 35 :
				this.imageId = 205;
				this.posX = RenderQueue.getCameraX() + this.offsetX;
				this.posY = RenderQueue.getCameraY() + this.offsetY;
				break;
			case 36 :
				this.imageId = 19;
				this.posX = RenderQueue.getCameraX() + this.offsetX;
				this.posY = RenderQueue.getCameraY() + this.offsetY;
				break;
			default :
				break;
			case 38 :
				this.sprite = new SpriteAnimation("/data/feng.data",
						(short) 51);
				this.sprite.setAnim(0);
				this.posX = RenderQueue.getCameraX() + this.offsetX;
				this.posY = RenderQueue.getCameraY() + this.offsetY;
		}

	}

	private void init() {
		// Must run before the switch, because several positions and hit boxes branch on facing.
		this.facing = this.owner.getState();
		this.critChance = this.owner.critRate;
		switch (this.type) {
			case 0 :
				this.sprite = new SpriteAnimation("/data/hitEffect0.data",
						(short) 81);
				this.sprite.setAnim(this.variant);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 30;
				break;
			case 1 :
				this.sprite = new SpriteAnimation("/data/tuSkill0.data",
						(short) 177);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 30;
				break;
			case 2 :
				this.sprite = new SpriteAnimation("/data/tuSkill1.data",
						(short) 178);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1);
				break;
			case 3 :
				this.sprite = new SpriteAnimation("/data/jinSkill0.data",
						(short) 92);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 30;
				break;
			case 4 :
				this.sprite = new SpriteAnimation("/data/jinSkill1.data",
						(short) 93);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1);
				break;
			case 5 :
				this.sprite = new SpriteAnimation("/data/shuiSkill0.data",
						(short) 163);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 30;
				break;
			case 6 :
				this.sprite = new SpriteAnimation("/data/shuiSkill1.data",
						(short) 164);
				this.sprite.setRepeat(1);
				// Spawns 50 px ahead of the owner: owner x 100 with facing 1 gives 150, and with
				// facing 0 gives 50.
				this.posX = this.owner.getProp(0) + (this.facing == 1 ? 50 : -50);
				this.posY = this.owner.getProp(1);
				this.power = this.owner.power * 3;
				break;
			case 7 :
				this.sprite = new SpriteAnimation("/data/muSkill0.data",
						(short) 137);
				this.sprite.setRepeat(1);
				// offsetX pushes the start further in the facing direction: owner x 100, offset 10
				// and facing 0 give 40.
				this.posX = this.owner.getProp(0)
						+ (this.facing == 1 ? 50 + this.offsetX : -50
								- this.offsetX);
				this.posY = this.owner.getProp(1);
				// Integer arithmetic: power 7 gives 21 / 2 = 10.
				this.power = this.owner.power * 3 / 2;
				break;
			case 8 :
			case 9 :
				this.sprite = new SpriteAnimation("/data/muSkill1.data",
						(short) 138);
				this.sprite.setAnim(this.variant);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1);
				this.power = this.owner.power * 3 / 2;
				// Raised for both types 8 and 9; in isExpired it is cleared when a type 9 effect
				// at variant 2 finishes.
				Effects.locked = true;
				break;
			case 10 :
				this.sprite = new SpriteAnimation("/data/fireSkill.data",
						(short) 53);
				this.sprite.setAnim(this.variant);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 40;
				// Doubles the owner's power; type 12 below quadruples it, so 25 becomes 100.
				this.power = this.owner.power << 1;
				break;
			case 11 :
				this.sprite = new SpriteAnimation("/data/fireSkill.data",
						(short) 53);
				this.sprite.setAnim(this.variant);
				// Starts horizontally centred just below the visible screen, then rises in update.
				this.posX = RenderQueue.getCameraX() + RenderQueue.getScreenWidth() / 2;
				this.posY = RenderQueue.getCameraY() + RenderQueue.getScreenHeight() + this.offsetY;
				break;
			case 12 :
				this.sprite = new SpriteAnimation("/data/fireSkill.data",
						(short) 53);
				this.sprite.setAnim(this.variant);
				this.posX = RenderQueue.getCameraX() + this.offsetX;
				this.posY = RenderQueue.getCameraY() + RenderQueue.getScreenHeight() + this.offsetY;
				this.power = this.owner.power << 2;
				break;
			case 13 :
				this.imageId = 87;
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 25;
				this.power = this.owner.power;
				break;
			case 14 :
				this.imageId = 197;
				// Facing 0 places it 50 px to the left of the owner, and any other facing 50 px to
				// the right.
				this.posX = this.owner.getProp(0) - (this.facing == 0 ? 50 : -50);
				this.posY = this.owner.getProp(1) - 40;
				this.power = this.owner.power;
				break;
			case 15 :
				this.imageId = 162;
				// Owner x 200 with offsetX 5 gives 145 for facing 0 and 245 for facing 1.
				this.posX = this.owner.getProp(0) + this.offsetX
						+ (this.facing == 0 ? -60 : 40);
				this.posY = this.owner.getProp(1) - 20 + this.offsetY;
				this.power = this.owner.power;
				break;
			case 16 :
				this.sprite = new SpriteAnimation("/data/bossshuijing.data",
						(short) 15);
				this.sprite.setAnim(3);
				this.power = 150;
				this.posX = RenderQueue.getCameraX() + this.offsetX;
				this.posY = RenderQueue.getCameraY() - 40 + this.offsetY;
				break;
			case 17 :
				this.sprite = new SpriteAnimation("/data/mowang.data",
						(short) 14);
				this.sprite.setAnim(this.variant);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 20;
				this.power = 200;
				break;
			case 18 :
				this.sprite = new SpriteAnimation("/data/mowangSkill0.data",
						(short) 133);
				this.sprite.setAnim(this.variant);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) + 30;
				this.power = 500;
				break;
			case 19 :
				this.sprite = new SpriteAnimation("/data/mowangSkill1.data",
						(short) 134);
				// Maps the eight directions onto three animations; a subType outside 0 to 7 leaves
				// variant at 0.
				switch (this.subType) {
					case 0 :
					case 3 :
						this.variant = 0;
						break;
					case 1 :
					case 4 :
						this.variant = 1;
						break;
					case 2 :
					case 5 :
					case 6 :
					case 7 :
						this.variant = 2;
				}

				this.sprite.setAnim(this.variant);
				this.sprite.setRepeat(2);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) + 10;
				this.power = 999999;
				break;
			case 20 :
				this.imageId = 47;
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 20;
				break;
			case 21 :
				this.imageId = 48;
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 20;
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 20;
				break;
			// Type 22 needs no asset: draw shows the owner's bar and update only counts ticks.
			case 22 :
			default :
				break;
			case 23 :
				this.imageId = 49;
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 20;
				break;
			case 24 :
				this.imageId = 86;
				this.posX = this.owner.getProp(0) + this.offsetX;
				this.posY = this.owner.getProp(1) - 20;
				break;
			case 25 :
				this.imageId = 176;
				this.posX = this.owner.getProp(0) + this.offsetX;
				this.posY = this.owner.getProp(1) - 20;
				break;
			case 26 :
				this.imageId = 91;
				this.posX = this.owner.getProp(0) + this.offsetX;
				this.posY = this.owner.getProp(1) - 20;
				break;
			case 27 :
				this.imageId = 161;
				this.posX = this.owner.getProp(0) + this.offsetX;
				this.posY = this.owner.getProp(1) - 20;
				break;
			case 28 :
				this.imageId = 136;
				this.posX = this.owner.getProp(0) + this.offsetX;
				this.posY = this.owner.getProp(1) - 20;
				break;
			case 29 :
				this.imageId = 112;
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 50;
				break;
			case 30 :
				this.sprite = new SpriteAnimation("/data/boss_shuyao.data",
						(short) 13);
				this.sprite.setAnim(this.variant);
				this.sprite.setRepeat(1);
				this.power = this.owner.power;
				this.posX = this.owner.getProp(0) + this.offsetX;
				this.posY = this.owner.getProp(1) + 30;
				break;
			case 31 :
				this.sprite = new SpriteAnimation("/data/shuyao_skll1.data",
						(short) 165);
				this.sprite.setAnim(this.variant);
				this.power = 200;
				this.posX = this.owner.getProp(0);
				// Vertical position is tied to the screen bottom, 70 px above it, rather than to
				// the owner.
				this.posY = RenderQueue.getCameraY() + RenderQueue.getScreenHeight() - 70;
				break;
			case 32 :
				this.sprite = new SpriteAnimation(
						"/data/effect_xiaoshi.data", (short) 46);
				this.sprite.setAnim(this.variant);
				this.posX = this.owner.getProp(0) + this.offsetX;
				this.posY = this.owner.getProp(1) + 10 + this.offsetY;
				break;
			case 33 :
				this.sprite = new SpriteAnimation("/data/levelUp.data",
						(short) 128);
				this.sprite.setAnim(this.variant);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1);
				break;
			case 37 :
				this.sprite = new SpriteAnimation("/data/daji0.data",
						(short) 20);
				this.sprite.setAnim(this.variant);
				this.sprite.setRepeat(1);
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1) - 30;
		}

	}

	public final void update() {
		// Only sprite-based types animate here; the image-based strip types step animStep
		// themselves below.
		if (this.sprite != null) {
			this.sprite.advance();
		}

		switch (this.type) {
			case 8 :
				// Falls 5 px per tick and zigzags 5 px sideways. Each tick the turn point is
				// rerolled with MathUtil.randomRange(40, 80) on either side of camera x plus
				// offsetX, so the swing width varies.
				this.posY += 5;
				if (this.reverse) {
					this.posX += 5;
					if (this.posX > RenderQueue.getCameraX() + this.offsetX + MathUtil.randomRange(40, 80)) {
						this.reverse = false;
					}
				} else {
					this.posX -= 5;
					if (this.posX < RenderQueue.getCameraX() + this.offsetX - MathUtil.randomRange(40, 80)) {
						this.reverse = true;
					}
				}
				break;
			case 9 :
				// Stays pinned to the owner's current position.
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1);
				switch (this.variant) {
					case 0 :
					case 1 :
					case 2 :
					default :
						break;
				}
				break;
			case 10 :
				// Travels 20 px per tick in the facing direction until applyTo switches it to
				// animation 2 on impact.
				switch (this.facing) {
					case 0 :
						if (this.sprite.getAnimIndex() != 2) {
							this.posX -= 20;
						}
						break;
					case 1 :
						if (this.sprite.getAnimIndex() != 2) {
							this.posX += 20;
						}
				}
				break;
			case 11 :
				// Rises 20 px per tick with no stop; isExpired ends it 120 px above the camera
				// top.
				this.posY -= 20;
				break;
			case 12 :
				if (this.sprite.getAnimIndex() != 2) {
					this.posY -= 20;
				}
				break;
			case 13 :
			case 14 :
				switch (this.facing) {
					case 0 :
						this.posX -= 15;
						break;
					case 1 :
						this.posX += 15;
				}
				break;
			case 15 :
				// Picks one of the frameRects entries on every tick; the index must stay below 3,
				// the length of frameRects.
				this.rectIndex = MathUtil.random(2);
				switch (this.facing) {
					case 0 :
						this.posX -= 15;
						break;
					case 1 :
						this.posX += 15;
				}
				break;
			case 16 :
				// Falls 20 px per tick and clamps at y 255: from 230 it goes to 250, then 270 is
				// clamped to 255, where hasHit is set and animation 12 plays once.
				this.posY += 20;
				if (this.posY >= 255) {
					this.posY = 255;
					this.hasHit = true;
					this.sprite.setAnim(12);
					this.sprite.setRepeat(1);
				}
				break;
			case 19 :
				// Each subType moves 10 px per axis in a fixed direction (5, for example, goes
				// down and right), then falls through to the shared break.
				switch (this.subType) {
					case 0 :
						this.posX -= 10;
						break;
					case 1 :
						this.posY -= 10;
						break;
					case 2 :
						this.posX -= 10;
						this.posY -= 10;
						break;
					case 3 :
						this.posX += 10;
						break;
					case 4 :
						this.posY += 10;
						break;
					case 5 :
						this.posX += 10;
						this.posY += 10;
						break;
					case 6 :
						this.posX += 10;
						this.posY -= 10;
						break;
					case 7 :
						this.posX -= 10;
						this.posY += 10;
				}
			case 17 :
			case 18 :
			case 30 :
				break;
			case 22 :
				++this.timer;
				break;
			case 20 :
				// Rising phase: 20 px up per tick while drifting sideways by decay, which shrinks
				// 10, 9, 8 and so on. With a still owner and a start 20 px above it, the sixth
				// rise reaches 140 above and flips reverse. Four falls of 30 then bring it back to
				// 20 above, past the 30 px expiry line, for 55 px of drift in total.
				if (!this.reverse) {
					this.posY -= 20;
					switch (this.facing) {
						case 0 :
							this.posX += this.decay--;
							break;
						case 1 :
							this.posX -= this.decay--;
					}

					if (this.posY < this.owner.getProp(1) - 120) {
						this.reverse = true;
					}
				} else {
					this.posY += 30;
					switch (this.facing) {
						case 0 :
							this.posX += this.decay--;
							break;
						case 1 :
							this.posX -= this.decay--;
					}
				}
				break;
			case 21 :
				// The rise slows as decay drops by 2 each tick: 38, 36, 34 px. From 20 px above
				// the owner it reaches 128 above on the third tick and is clamped to 120. Each
				// clamped tick adds to idleTicks, so six clamped ticks end it.
				this.decay -= 2;
				this.posY -= 30 + this.decay;
				if (this.posY < this.owner.getProp(1) - 120) {
					this.posY = this.owner.getProp(1) - 120;
					++this.idleTicks;
				}
				break;
			case 23 :
				this.posY -= 5;
				break;
			case 24 :
			case 25 :
			case 26 :
			case 27 :
			case 28 :
				// Cycles animStep through 0, 1 and 2 for the three 15 px frames.
				++this.animStep;
				if (this.animStep > 2) {
					this.animStep = 0;
				}

				// Hover phase: rises 5 px per tick to offsetY above the owner's spawn line. Each
				// tick spent clamped there burns 2 of decay, so five clamped ticks pass before
				// homing starts.
				if (this.decay > 0) {
					this.posY -= 5;
					if (this.posY < this.owner.getProp(1) - 20 - this.offsetY) {
						this.posY = this.owner.getProp(1) - 20 - this.offsetY;
						this.decay -= 2;
					}
				} else {
					// Homing phase: moves toward the target's x, and 40 px above its y, by at most
					// 20 px per axis. Clamping the step to the remaining distance lands exactly on
					// the spot, which isExpired requires; a gap of 45 closes in steps of 20, 20
					// and 5.
					int stepX = Math.min(Math.abs(this.posX - this.target.getProp(0)), 20);
					if (this.posX > this.target.getProp(0)) {
						this.posX -= stepX;
					} else if (this.posX < this.target.getProp(0)) {
						this.posX += stepX;
					}

					int stepY = Math.min(
							Math.abs(this.posY - this.target.getProp(1) + 40), 20);
					if (this.posY > this.target.getProp(1) - 40) {
						this.posY -= stepY;
					} else if (this.posY < this.target.getProp(1) - 40) {
						this.posY += stepY;
					}
				}
				break;
			case 29 :
				this.posY -= 5;
				break;
			case 31 :
				// Counts down from 10; from the eleventh tick decay is negative and the sprite is
				// set to animation 0, whose last frame ends the effect.
				--this.decay;
				if (this.decay < 0) {
					this.sprite.setAnim(0);
				}
				break;
			case 33 :
				this.posX = this.owner.getProp(0);
				this.posY = this.owner.getProp(1);
				break;
			case 34 :
				// Cycles four 10 px frames and sways 4 px per tick within 40 px of camera x plus
				// offsetX, using hasHit as the direction; it also rises 4 px per tick.
				++this.animStep;
				if (this.animStep > 3) {
					this.animStep = 0;
				}

				if (this.hasHit) {
					this.posX += 4;
					if (this.posX > RenderQueue.getCameraX() + this.offsetX + 40) {
						this.hasHit = false;
					}
				} else {
					this.posX -= 4;
					if (this.posX < RenderQueue.getCameraX() + this.offsetX - 40) {
						this.hasHit = true;
					}
				}

				this.posY -= 4;
				break;
			case 35 :
				++this.animStep;
				if (this.animStep > 3) {
					this.animStep = 0;
				}
				break;
			case 36 :
				++this.animStep;
				if (this.animStep > 3) {
					this.animStep = 0;
				}

				// Climbs 8 px and drifts 2 px per tick until it is within 40 px of the camera top.
				// It then raises EffectLayer.visible and slides to the left edge, or to the right
				// edge less its 40 px width, depending on reverse.
				if (this.posY > RenderQueue.getCameraY() + 40) {
					if (this.reverse) {
						this.posX += 2;
						this.posY -= 8;
					} else {
						this.posX -= 2;
						this.posY -= 8;
					}
				} else {
					EffectLayer.visible = true;
					if (this.reverse) {
						if (this.posX > RenderQueue.getCameraX()) {
							this.posX -= 2;
						}
					} else if (this.posX < RenderQueue.getCameraX() + RenderQueue.getScreenWidth() - 40) {
						this.posX += 2;
					}
				}
		}

	}

	private boolean rollCritical() {
		// Uses the critRate captured in init, so a later change to the owner's rate does not
		// affect this effect.
		return MathUtil.random(100) < this.critChance;
	}

	private boolean collidesWith(ActorBase actor) {
		Rect ownRect = null;
		byte flip = 0;
		// Types 13 to 15 get a fixed box at the effect's position. Other types use the box of the
		// sprite's current frame part, with flip code 2 when facing is not 1; type 12 always uses
		// flip code 1.
		switch (this.type) {
			case 12 :
				flip = 1;
				break;
			// Image-based projectiles use fixed hit boxes instead of sprite frames.
			case 13 :
				ownRect = new Rect(this.posX, this.posY, 26, 3);
				break;
			case 14 :
				ownRect = new Rect(this.posX, this.posY, 55, 2);
				break;
			case 15 :
				ownRect = new Rect(this.posX, this.posY, 20, 7);
				break;
			default :
				flip = (byte) (this.facing == 1 ? 0 : 2);
		}

		// Types with neither a fixed box nor a sprite, such as the number effects, leave ownRect
		// null and never collide.
		if (ownRect == null && this.sprite != null) {
			ownRect = this.sprite.getAltFrameRectFlipped(
					this.sprite.getPart(this.sprite.getAnimIndex(),
							this.sprite.getFrameIndex()), this.posX,
					this.posY, flip);
		}
		Rect otherRect = actor.getShape();
		// A missing shape on either side counts as no hit.
		return ownRect != null && otherRect != null ? ownRect.intersects(otherRect) : false;
	}

	public final void applyTo(ActorBase actor) {
		switch (this.type) {
			case 6 :
			case 7 :
				// Hits any actor except BattleScreen and ItemSprite. The critical roll only picks
				// the display: a type 21 number with the value doubled, or a type 20 number.
				// attackWith always receives the unmodified power, and the shown number travels in
				// the spawned effect's subType.
				if (!(actor instanceof BattleScreen) && !(actor instanceof ItemSprite)
						&& this.collidesWith(actor)) {
					if (this.rollCritical()) {
						Effects.spawn(actor, (byte) 21, 0, 0, this.power << 1);
					} else {
						Effects.spawn(actor, (byte) 20, 0, 0, this.power);
					}

					// Type 22 draws the struck actor's bar for 11 updates.
					Effects.spawn(actor, (byte) 22, 0, 0, 0);
					actor.attackWith(this.power);
				}
				break;
			case 8 :
			default :
				break;
			case 9 :
				if (!(actor instanceof BattleScreen) && !(actor instanceof ItemSprite)
						&& this.collidesWith(actor)) {
					if (this.rollCritical()) {
						Effects.spawn(actor, (byte) 21, 0, 0, this.power << 1);
					} else {
						Effects.spawn(actor, (byte) 20, 0, 0, this.power);
					}

					Effects.spawn(actor, (byte) 22, 0, 0, 0);
					Effects.spawn(actor, (byte) 37, (byte) 0, 0, 0);
					// Variant 0 shows the hit effects but applies no damage; variants 1 and 2 call
					// takeDamage with 2 and 1 as the second argument.
					switch (this.variant) {
						case 1 :
							actor.takeDamage(this.power, 2, this.facing);
							break;
						case 2 :
							actor.takeDamage(this.power, 1, this.facing);
					}
				}
				break;
			case 10 :
			case 12 :
				if (!(actor instanceof BattleScreen) && !(actor instanceof ItemSprite)
						&& this.collidesWith(actor)) {
					Effects.spawn(actor, (byte) 22, 0, 0, 0);
					// Animation 2 stops the forward motion in update, and its last frame ends the
					// effect in isExpired.
					this.sprite.setAnim(2);
					Rect hitRect = actor.getShape();
					// Snaps to the vertical middle of the struck shape: y 100 with height 60 gives
					// 130.
					this.posY = hitRect.y + hitRect.height / 2;
					// power is replaced by the value attackWith returns, and the number shown is
					// that returned value.
					this.power = actor.attackWith(this.power);
					if (this.rollCritical()) {
						Effects.spawn(actor, (byte) 21, 0, 0, this.power << 1);
					} else {
						Effects.spawn(actor, (byte) 20, 0, 0, this.power);
					}
				}
				break;
			case 13 :
			case 14 :
				// Setting hasHit makes isExpired end 13 and 14 after one hit; 15 never sets it, so
				// it keeps hitting while it overlaps.
				if (!(actor instanceof Creature2) && this.collidesWith(actor)) {
					actor.attackWith(this.power);
					this.hasHit = true;
				}
				break;
			case 15 :
				if (!(actor instanceof Creature2) && this.collidesWith(actor)) {
					actor.attackWith(this.power);
				}
				break;
			case 16 :
				// Hits any non-Actor in range, while 17, 18, 30 and 31 below hit only a
				// BattleScreen.
				if (!(actor instanceof Actor) && this.collidesWith(actor)) {
					actor.attackWith(this.power);
				}
				break;
			case 17 :
			case 18 :
			case 30 :
			case 31 :
				if (actor instanceof BattleScreen && this.collidesWith(actor)) {
					actor.attackWith(this.power);
				}
		}

	}

	public final void draw() {
		int flip = 0;
		// Chooses the flip code per type; unlisted types draw with 0. Types 0 to 6 and the others
		// in this group use 2 when facing is 1, while 7 and 10 use 2 when facing is 0.
		switch (this.type) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 8 :
			case 9 :
			case 13 :
			case 14 :
			case 32 :
				flip = this.facing == 0 ? 0 : 2;
				break;
			case 7 :
			case 10 :
				flip = this.facing == 1 ? 0 : 2;
				break;
			case 11 :
			default :
				break;
			case 12 :
				flip = 1;
				break;
			case 19 :
				// Orients the sprite for each flight direction; subTypes 0 to 2 keep flip 0.
				switch (this.subType) {
					case 0 :
					case 1 :
					case 2 :
						flip = 0;
						break;
					case 3 :
						flip = 2;
						break;
					case 4 :
						flip = 1;
						break;
					case 5 :
						flip = 3;
						break;
					case 6 :
						flip = 2;
						break;
					case 7 :
						flip = 1;
				}
				break;
			case 20 :
			case 21 :
				flip = 0;
				break;
			case 29 :
				flip = 0;
		}

		switch (this.type) {
			case 13 :
			case 14 :
				RenderQueue.drawImageAnchored(this.imageId, this.posX, this.posY, (byte) 20,
						(byte) flip, 11, 0);
				break;
			case 15 :
				// The source rectangle comes from frameRects at the rectIndex chosen in update.
				RenderQueue.drawRegion(this.imageId, this.posX, this.posY,
						frameRects[this.rectIndex][0],
						frameRects[this.rectIndex][1],
						frameRects[this.rectIndex][2],
						frameRects[this.rectIndex][3], (byte) 20, (byte) 0, 14, 0);
				break;
			case 19 :
				if (this.sprite != null) {
					RenderQueue.drawAnimation(this.sprite, this.posX, this.posY, (byte) flip,
							this.sprite.getAnimIndex(),
							this.sprite.getFrameIndex(), 11, 0);
				}
				break;
			case 20 :
			case 23 :
				// Draws subType, the damage value passed at spawn, through EffectLayer.drawNumber
				// with the image chosen in init.
				EffectLayer.drawNumber(this.imageId, this.subType, this.posX, this.posY, 10, 10, 11);
				break;
			case 21 :
				EffectLayer.drawNumber(this.imageId, this.subType, this.posX, this.posY, 19, 20, 11);
				break;
			case 22 :
				// a boss (Actor) draws its own bar all the time
				if (!(this.owner instanceof Actor)) {
					EffectLayer.drawEnemyBar(this.owner);
				}
				break;
			case 24 :
			case 25 :
			case 26 :
			case 27 :
			case 28 :
				// Strip of 15 by 15 frames; animStep 2 reads its source from x 30.
				RenderQueue.drawRegion(this.imageId, this.posX, this.posY,
						this.animStep * 15, 0, 15, 15, (byte) 20, (byte) flip, 11, 0);
				break;
			case 29 :
				RenderQueue.drawText(new StringBuffer().append(this.subType).toString(),
						this.posX, this.posY, 16776960, (byte) 20, 13, 0);
				break;
			case 30 :
			case 31 :
			case 33 :
			default :
				if (this.sprite != null) {
					RenderQueue.drawAnimation(this.sprite, this.posX, this.posY, (byte) flip,
							this.sprite.getAnimIndex(),
							this.sprite.getFrameIndex(), 11, 0);
				}
				break;
			case 34 :
				// Strips of four frames sized 10 by 18 here, 24 by 43 for 35 and 40 by 72 for 36,
				// matching animStep's range of 0 to 3.
				RenderQueue.drawRegion(this.imageId, this.posX, this.posY,
						this.animStep * 10, 0, 10, 18, (byte) 20, (byte) flip,
						11, 0);
				break;
			case 35 :
				RenderQueue.drawRegion(this.imageId, this.posX, this.posY,
						this.animStep * 24, 0, 24, 43, (byte) 20, (byte) flip,
						11, 0);
				break;
			case 36 :
				RenderQueue.drawRegion(this.imageId, this.posX, this.posY,
						this.animStep * 40, 0, 40, 72, (byte) 20, (byte) flip,
						11, 0);
				break;
			case 38 :
				if (this.sprite != null) {
					RenderQueue.drawAnimation(this.sprite, this.posX, this.posY, (byte) flip,
							this.sprite.getAnimIndex(),
							this.sprite.getFrameIndex(), 11, 0);
				}
		}

	}

	public final boolean isExpired() {
		// Changes state for some types (the type 9 counter, follow-up spawns, orb absorption), so
		// each call counts as one tick of progress.
		boolean expired = false;
		switch (this.type) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 17 :
			case 18 :
			case 19 :
			case 30 :
			case 32 :
			case 33 :
			case 37 :
			case 38 :
				// Sprite types end once the sprite reaches the last frame of the animation named
				// by variant.
				if (ActorBase.isLastFrame(this.sprite, this.variant)) {
					expired = true;
				}
				break;
			case 8 :
				if (this.posY > RenderQueue.getCameraY() + RenderQueue.getScreenHeight()) {
					expired = true;
				}
				break;
			case 9 :
				// Type 9 runs as a three-stage chain. Variant 0 ends on its last frame and spawns
				// variant 1; variant 1 ends after 51 calls and spawns variant 2; the last frame of
				// variant 2 clears Effects.locked.
				switch (this.variant) {
					case 0 :
						if (ActorBase.isLastFrame(this.sprite, this.variant)) {
							Effects.spawn(this.owner, (byte) 9, (byte) 1, 0, 0);
							expired = true;
						}
						break;
					case 1 :
						++this.idleTicks;
						if (this.idleTicks > 50) {
							this.idleTicks = 0;
							Effects.spawn(this.owner, (byte) 9, (byte) 2, 0, 0);
							expired = true;
						}
						break;
					case 2 :
						if (ActorBase.isLastFrame(this.sprite, this.variant)) {
							Effects.locked = false;
							expired = true;
						}
						break;
					default :
						break;
				}
				break;
			case 10 :
				// Ends when it is more than 180 px from the owner's current x, or when the impact
				// animation finishes.
				if (Math.abs(this.posX - this.owner.getProp(0)) > 180) {
					expired = true;
				}

				if (this.sprite.getAnimIndex() == 2
						&& ActorBase.isLastFrame(this.sprite, (byte) 2)) {
					expired = true;
				}
				break;
			case 11 :
				if (this.posY < RenderQueue.getCameraY() - 120) {
					expired = true;
				}
				break;
			case 12 :
				if (this.posY < RenderQueue.getCameraY() - 120) {
					expired = true;
				}

				if (this.sprite.getAnimIndex() == 2
						&& ActorBase.isLastFrame(this.sprite, (byte) 2)) {
					expired = true;
				}
				break;
			case 13 :
			case 14 :
			case 15 :
				// A hit ends it at once; otherwise it ends 50 px past the screen edge it travels
				// toward. A facing other than 0 or 1 gets no off-screen check.
				if (this.hasHit) {
					expired = true;
					break;
				}

				switch (this.facing) {
					case 0 :
						if (this.posX <= RenderQueue.getCameraX() - 50) {
							expired = true;
						}
						break;
					case 1 :
						if (this.posX >= RenderQueue.getCameraX() + RenderQueue.getScreenWidth() + 50) {
							expired = true;
						}
				}
				break;
			case 16 :
				// Ends after the last frame of the landing animation, or once it falls 50 px below
				// the screen.
				if (this.hasHit && this.sprite.isLastFrame()) {
					expired = true;
				}

				if (this.posY > RenderQueue.getCameraY() + RenderQueue.getScreenHeight() + 50) {
					expired = true;
				}
				break;
			case 20 :
				if (this.posY > this.owner.getProp(1) - 30 && this.reverse) {
					expired = true;
				}
				break;
			case 21 :
				if (this.idleTicks > 5) {
					expired = true;
				}
				break;
			case 22 :
				if (this.timer > 10) {
					expired = true;
				}
				break;
			case 23 :
				if (this.posY < this.owner.getProp(1) - 100) {
					expired = true;
				}
				break;
			case 24 :
			case 25 :
			case 26 :
			case 27 :
			case 28 :
				// Requires exact arrival at the target's x and 40 px above its y, which the
				// clamped steps in update eventually reach. It then spawns type 32 on the
				// configured player and absorbs orb index type minus 24, so 26 gives 2.
				if (Math.abs(this.posX - this.target.getProp(0)) == 0
						&& Math.abs(
								this.posY - (this.target.getProp(1) - 40)) == 0) {
					Effects.spawn(EffectLayer.config.player, (byte) 32, (byte) 0, 0, 0);
					switch (this.type) {
						case 24 :
							EffectLayer.config.absorbOrb(0, this.owner);
							break;
						case 25 :
							EffectLayer.config.absorbOrb(1, this.owner);
							break;
						case 26 :
							EffectLayer.config.absorbOrb(2, this.owner);
							break;
						case 27 :
							EffectLayer.config.absorbOrb(3, this.owner);
							break;
						case 28 :
							EffectLayer.config.absorbOrb(4, this.owner);
							break;
					}

					expired = true;
				}
				break;
			case 29 :
				if (this.posY < this.owner.getProp(1) - 70) {
					expired = true;
				}
				break;
			case 31 :
				// Checks animation 0, which update switches to once decay goes negative.
				if (ActorBase.isLastFrame(this.sprite, (byte) 0)) {
					expired = true;
				}
				break;
			case 34 :
				if (this.posY < RenderQueue.getCameraY()) {
					expired = true;
				}
				break;
			case 35 :
				break;
			case 36 :
				if (this.hasHit) {
					expired = true;
				}
		}

		return expired;
	}

	static {
		// Each row holds x, y, width and height; x is left at the array default of 0 in all three
		// rows.
		byte[][] rects = new byte[3][];
		byte[] rect = new byte[4];
		rect[1] = 2;
		rect[2] = 25;
		rect[3] = 4;
		rects[0] = rect;
		rect = new byte[4];
		rect[1] = 8;
		rect[2] = 35;
		rect[3] = 7;
		rects[1] = rect;
		rect = new byte[4];
		rect[1] = 17;
		rect[2] = 51;
		rect[3] = 6;
		rects[2] = rect;
		frameRects = rects;
	}
}
