package ads;

import android.content.Context;

import app.billing.DeviceHelper;

/**
 * Reads raw resources as text, e.g. the GLSL shaders in res/raw.
 */
public class ResourceReader {

    /**
     * Hands the whole lookup to DeviceHelper.readRawText; resourceId names a res/raw entry.
     */
    public static String readRawResource(Context context, int resourceId) {
        return DeviceHelper.readRawText(context, resourceId);
    }
}
