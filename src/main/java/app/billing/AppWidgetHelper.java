/*
 * Collects the ids of every home-screen widget this app currently has placed, as one flat int
 * array. It asks the package manager for this package's receivers of the widget update broadcast,
 * asks the widget manager for the placed ids of each, and appends them in receiver order. Any
 * failure is logged and yields an empty array, so callers never get null.
 */
package app.billing;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetHelper {
    public static int[] getWidgetIds(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // setPackage limits the query to this app's own receivers, so only its own widget
            // providers come back.
            final List<ResolveInfo> widgetList = pm.queryBroadcastReceivers(
                    new Intent("android.appwidget.action.APPWIDGET_UPDATE").setPackage(context.getPackageName()), PackageManager.MATCH_ALL);
            if (widgetList == null || widgetList.size() == 0) {
                return new int[0];
            }
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            List<Integer> ids = new ArrayList<>();
            for (final ResolveInfo widget : widgetList) {
                ComponentName name = new ComponentName(context, widget.activityInfo.name);
                int[] widgetIds = widgetManager.getAppWidgetIds(name);
                if (widgetIds != null) {
                    for (int id : widgetIds) {
                        ids.add(id);
                    }
                }
            }
            // The list is copied into a primitive array; e.g. providers holding ids [3, 7] and [9]
            // give {3, 7, 9}.
            int[] widgetIds = new int[ids.size()];
            for (int i = 0; i < widgetIds.length; i++) {
                widgetIds[i] = ids.get(i);
            }
            return widgetIds;
        }
        catch (final Throwable t) {
            Log.w("AppLog", "AppWidgetManager.getInstance", t);
        }
        return new int[0];
    }
}
