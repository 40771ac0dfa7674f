/*
 * Calls a set of helper classes once each against a given Context and prints each result to
 * standard output. It covers numeric string sorting, rectangle and ellipse hit tests, purchase and
 * permission checks, widgets, icons, notification channels, file copying, an HTTP POST to a local
 * WeatherServer, logging, library version reporting and job cancellation. The calls do not depend
 * on one another, except that the channel id is read after the channel is created and the copy is
 * made after the source file is written.
 */
package de.syrero.android.core;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CancellationException;

import ads.HitBox;
import app.billing.Analytics;
import app.billing.AppWidgetHelper;
import app.billing.CrashLogger;
import app.billing.DeviceHelper;
import app.billing.FileCopier;
import app.billing.HttpClient;
import app.billing.IconRenderer;
import app.billing.NumericStringComparator;
import app.billing.Permissions;
import app.billing.PurchaseStatus;
import app.transport.Event;
import app.version.LibraryComponents;
import app.version.LibraryInfo;
import app.version.LibraryVersionRegistrar;
import app.version.VersionProvider;
import com.zalteno.util.RectD;
import coroutines.JobCancellationKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import weatherserver.WeatherServer;

/**
 * The README's library example for the helpers: each called once, with what it gives printed.
 */
public class LibraryHelpers {

    public static void run(Context context) throws Exception {
        // Strings are ordered by numeric value: "010" is octal 8, "9" is 9 and "0x10" is hex 16,
        // so this prints [010, 9, 0x10].
        String[] numbers = {"0x10", "9", "010"};
        Arrays.sort(numbers, new NumericStringComparator());
        System.out.println("sorted as numbers: " + Arrays.toString(numbers));
        // The squares 0 to 10 and 5 to 15 share the area from 5 to 10, so this prints true.
        System.out.println("rectangles meet: " + RectD.intersects(new RectD(0, 0, 10, 10), new RectD(5, 5, 15, 15)));
        // The box spans x 0 to 10 and y 0 to 20; (5, 10) is the centre of its ellipse, so this
        // prints true.
        System.out.println("in the ellipse: " + new HitBox.FixedBox(0, 0, 10, 20).containsPoint(5, 10));
        System.out.println("remove_ads bought: " + PurchaseStatus.isPurchased(context, "remove_ads"));
        System.out.println("location permission: " + Permissions.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        System.out.println("widgets: " + AppWidgetHelper.getWidgetIds(context).length);
        System.out.println("icon: " + IconRenderer.createWeatherIcon(context, "☀", null, 0xffd81b60).getIntrinsicWidth() + " px");
        // The null first argument means no uuid; the channel id read back afterwards comes from
        // this creation.
        DeviceHelper.createLocationChannel(context, null, "home", "Home", "Weather at home", 3, false, 0, null, 5, null, null, false);
        System.out.println("channel: " + DeviceHelper.getLocationChannelId(context, null, "home"));

        File source = new File(context.getCacheDir(), "source.txt");
        try (FileWriter writer = new FileWriter(source)) {
            writer.write("copied");
        }
        File copy = new File(context.getCacheDir(), "copy.txt");
        FileCopier.copyFile(source, copy);
        System.out.println("copy: " + copy.length() + " bytes");

        // The server is stopped in finally, so it shuts down even when the POST throws.
        WeatherServer server = new WeatherServer();
        try {
            HttpClient.HttpResponse answer = HttpClient.httpPost(server.getUrl() + "/current", context,
                    new StringBuilder("lat=52.52&lon=13.4&p=fc"), context.getPackageName(), null, "example");
            System.out.println("POST: " + answer.getCode() + " " + answer.getBody());
        } finally {
            server.stop();
        }

        Analytics.getInstance(context).logEvent("example", new Bundle());
        CrashLogger.getInstance().logMessage("example");
        // Runnable::run makes components initialise on the calling thread. The runtime holds the
        // Context, a fixed-version library, a library whose version is the SDK level, and the
        // registrar that supplies LibraryInfo.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), LibraryComponents.valueComponent("example", "1.0"),
                LibraryComponents.contextComponent("android", c -> DeviceHelper.getSdkVersion() + ""),
                LibraryVersionRegistrar.component());
        System.out.println("libraries: " + runtime.get(LibraryInfo.class).getLibraryInfo() + ", kotlin " + VersionProvider.getVersion());
        System.out.println("event: " + Event.of("payload"));
        Job job = JobKt.Job(null);
        JobCancellationKt.cancel(job, new CancellationException("example"));
        System.out.println("job cancelled: " + job.isCancelled());
    }
}
