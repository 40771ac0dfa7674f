/*
 * Declares keyed setting access for a context, plus minimum and maximum SDK queries.
 */
package app.location;

import android.content.Context;

public interface LocationUtil {

    void setSetting(Context context, String key);

    boolean isSettingEnabled(Context context, String key);

    int getMinSdk(Context context);

    int getMaxSdk(Context context);

}
