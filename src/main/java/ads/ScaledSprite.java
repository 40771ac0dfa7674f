/*
 * Pairs a Vec2 with a float scale; both fields are final.
 */
package ads;

public class ScaledSprite {
    public final Vec2 sprite;
    public final float scale;

    public ScaledSprite(Vec2 sprite, float scale) {
        this.sprite = sprite;
        this.scale = scale;
    }
}
