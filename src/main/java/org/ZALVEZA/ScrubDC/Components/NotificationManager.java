package org.ZALVEZA.ScrubDC.Components;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

import org.ZALVEZA.ScrubDC.Activity.HubsActivity;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

/**
 * Receiver shown as a single registered instance that turns private-message broadcasts into one
 * shared system notification.
 */
public class NotificationManager extends BroadcastReceiver
{
	// An instance of the notification manager is running or not?
	private static NotificationManager instance = null;

	// Holds a reference to the builder of the currently shown notification
	private static NotificationCompat.Builder mBuilder;

	// List of username in the current notification
	private static ArrayList<String> usernames = new ArrayList<>();

	protected NotificationManager()
	{
		// Instances are created through start()
	}

	public static void start()
	{
		// Guards against registering the receiver twice; stop mirrors this before unregistering.
		if (instance != null)
		{
			Util.Log("Notification manager double started");
			return;
		}
		instance = new NotificationManager();
		IntentFilter filter = new IntentFilter();
		filter.addAction("INTENT_RECEIVED");
		filter.addAction("NOTIFICATION_PM");
		Util.getActivity().registerReceiver(instance, filter);
	}

	public static void stop()
	{
		if (instance == null)
		{
			Util.Log("Notification manager double stopped");
			return;
		}
		Util.getActivity().unregisterReceiver(instance);
		instance = null;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("INTENT_RECEIVED"))
		{
			// Forgets the current builder so the next private message starts a fresh single-sender
			// notification.
			clearPendingMessages();
		}
		else if (action.equals("NOTIFICATION_PM"))
		{
			// Throws if the intent has no extras.
			String username = intent.getExtras().getString("NOTIFICATION_PM");
			onPrivateMessage(username);
		}
	}

	private void clearPendingMessages()
	{
		mBuilder = null;
	}

	private void onPrivateMessage(String username)
	{
		// Display a system notification for a private message

		// Skip the notification while the tabs activity is active
		if (StateManager.isTabsActivityActive() == true)
			return;

		// Set the notification manager reference
		android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) Util.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		// Remember the sender
		if (usernames.contains(username) == false)
			usernames.add(username);

		// Does a notification exist?
		if (mBuilder != null)
		{
			// We do need to edit the notification
			if (usernames.contains(username) == false)
				usernames.add(username);

			// Later messages while a notification exists switch it to the multi-sender text, with
			// "#" replaced by the distinct sender count, for example 3.
			mBuilder.setContentTitle(Util.getString(R.string.private_message_notification_title_multi));
			mBuilder.setContentText(Util.getString(R.string.private_message_notification_text_multi).replace("#", usernames.size() + ""));
			// The fixed id 1 makes every call replace the same notification.
			mNotificationManager.notify(1, mBuilder.build());
			return;
		}

		// We need to create the notification
		usernames.clear();
		usernames.add(username);

		// Set the builder that is being used now
		mBuilder = new NotificationCompat.Builder(Util.getActivity())
				.setSmallIcon(R.drawable.notificationicon)
				.setContentTitle(Util.getString(R.string.private_message_notification_title_single))
				.setContentText(Util.getString(R.string.private_message_notification_text_single) + " " + username);

		// Create an intent when the user pressed the notification
		Intent intent = new Intent(Util.getActivity(), HubsActivity.class);
		mBuilder.setAutoCancel(true);
		intent.addCategory("INTENT_FOR_PM");

		// Set the pending intent
		PendingIntent contentIntent = PendingIntent.getActivity(Util.getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

		// Notify the system
		mNotificationManager.notify(1, mBuilder.build());
	}

}
