package app.version;

import androidx.annotation.Nullable;

public final class VersionProvider {
    /**
     * @return the version string, or null when the class providing it is not available.
     */
    @Nullable
    public static String getVersion()
    {
        // Returns null instead of failing when the referenced class is absent at runtime.
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
