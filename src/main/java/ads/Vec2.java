package ads;

/**
 * A point or direction in the plane, as read by the sprite meshes.
 */
public class Vec2 {
    /**
     * Public and mutable, so the meshes read and write x and y directly.
     */
    public float x;
    public float y;
}
