/*
 * Singleton crash logger whose exception and message methods accept their argument and do nothing
 * with it.
 */
package app.billing;

import androidx.annotation.NonNull;

public class CrashLogger {
    public static CrashLogger INSTANCE = new CrashLogger();

    @NonNull
    public static CrashLogger getInstance() {
        return INSTANCE;
    }

    public void logException(@NonNull Throwable t) {
    }

    public void logMessage(@NonNull String message) {
    }
}
