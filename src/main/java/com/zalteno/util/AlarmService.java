/*
 * A started service that posts one notification per start and then stops itself. onStart checks
 * the notification preference and randomly picks one of two content variants. It then builds a
 * notification that opens StartScreen with the start intent's timing extras, posts it and logs an
 * analytics event.
 */
package com.zalteno.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalteno.FullscreenActivity;
import com.zalteno.R;
import com.zalteno.StartScreen;

import app.render.GameListener;

import ads.GameUnlocks;

import app.billing.Analytics;
import app.billing.DeviceHelper;

import java.util.Random;

public class AlarmService extends Service implements GameListener {
	public static final String KEY_WHEN = "when";
	public static final String KEY_SCHEDULED = "scheduled";

	/**
	 * Lock that makes overlapping starts build and post their notifications one at a time.
	 */
	private Object sync = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@TargetApi(26)
	private void checkNotificationChannel(String channelId) {
		NotificationManager manager = getSystemService(NotificationManager.class);
		// The channel is created only when absent, so an existing one is left as it is.
		if (manager.getNotificationChannel(channelId) == null) {
			NotificationChannel channel = DeviceHelper.buildNotificationChannel("-1", channelId,
					getString(R.string.app_name), getString(R.string.options_notification),
					NotificationManager.IMPORTANCE_LOW, false,
					Color.parseColor("#FFe59cc4"), null, 5,
					null, false);
			manager.createNotificationChannel(channel);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		synchronized(sync) {
			SharedPreferences data = getSharedPreferences(FullscreenActivity.class.getSimpleName(),
					Context.MODE_PRIVATE);
			// A null intent or the notification setting switched off (it defaults to on) ends this
			// start without posting.
			if (intent == null || !data.getBoolean("notification", true)) {
				stopSelfResult(startId);
				return;
			}
			try {
				Random random = new Random();
				// The variant picks the extra key StartScreen receives, both images, the text and
				// the analytics tag.
				boolean bomb = random.nextBoolean();
				NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		        Intent notificationIntent = new Intent(this, StartScreen.class);
		        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        notificationIntent.putExtra(bomb ? "notificationBomb" : "notification", true);
		        // Both timing extras are forwarded as given, -1 when absent.
		        notificationIntent.putExtra(KEY_WHEN, intent.getLongExtra(KEY_WHEN, -1));
		        notificationIntent.putExtra(KEY_SCHEDULED, intent.getLongExtra(KEY_SCHEDULED, -1));
		        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new
		        // notification overwrites the extras of the previous one.
		        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
	                    PendingIntent.FLAG_UPDATE_CURRENT | DeviceHelper.getPendingIntentFlagCompat(false));
		        String NOTIFICATION_CHANNEL_ID = "null";
			    // Notification channels exist only from API 26, so older versions skip the check.
			    if (DeviceHelper.getSdkVersion() >= Build.VERSION_CODES.O) {
				    checkNotificationChannel(NOTIFICATION_CHANNEL_ID);
			    }
		        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
		        builder.setContentTitle(getString(R.string.app_name))
		                .setSmallIcon(R.drawable.notification);
		        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), bomb ? R.drawable.notification_bomb_image_thumbnail : R.drawable.notification_image_thumbnail));
				int resource = bomb ? R.drawable.notification_bomb_image_0 : R.drawable.notification_image;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resource);
		        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
		        builder.setContentText(getString(bomb ? R.string.notification_bomb_0 : R.string.notification));
		        builder.setContentIntent(pendingIntent);
		        builder.setAutoCancel(true);
		        if (GameUnlocks.isTelevision(this)) {
			        // On television devices the large icon is replaced by the full picture.
			        builder.setColor(Color.BLACK).setCategory(NotificationCompat.CATEGORY_RECOMMENDATION).setLargeIcon(bitmap);
		        }

		        // Fixed id 1, so a new notification replaces one still showing.
		        manager.notify(1, builder.build());

				String tag = (bomb ? "bomb_" : "") + "initiate";
				// Integer division turns the scheduled milliseconds into whole days: 172800000
				// gives "2", and a missing extra (-1) gives "0".
				String value = "" + (intent.getLongExtra(KEY_SCHEDULED, -1) / (24*60*60*1000));
				Bundle bundle = new Bundle();
				bundle.putString(tag, value);
				Analytics.getInstance(this).logEvent("notification", bundle);
			}
			finally {
				// Runs even if building the notification throws; stopSelfResult stops the service
				// only if no later start has arrived.
				stopSelfResult(startId);
			}
		}
	}
}
