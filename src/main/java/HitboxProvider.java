/**
 * Contract for objects that can report a Rect hit box.
 */
public interface HitboxProvider {
	Rect getHitbox();

}
