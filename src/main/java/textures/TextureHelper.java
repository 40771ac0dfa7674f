package textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

/**
 * Loads a drawable into a GL texture; must run on the GL thread.
 */
public class TextureHelper {

    /**
     * The bitmap is decoded for the given screen density. Returns the texture id, or 0 when the
     * resource can't be decoded or no texture is available.
     */
    public static int loadTexture(Context context, int resourceId, float density) {
        final int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        if (textureIds[0] == 0) {
            return 0;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Target density in dpi: density 2.0 gives 320, and the bitmap is scaled from its
        // resource's density to that.
        options.inTargetDensity = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if (bitmap == null) {
            // The unused texture name is given back before returning 0.
            GLES20.glDeleteTextures(1, textureIds, 0);
            return 0;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        // No mipmaps are made, so the minification filter must not be a mipmap one or GL treats
        // the texture as incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // GL keeps its own copy after the upload, so the bitmap can be freed at once.
        bitmap.recycle();
        // Unbound so that later texture calls don't change this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureIds[0];
    }
}
