/*
 * Shows the saved favourite hubs, or a star prompt to add one when none are saved, and offers menu
 * entries for adding a favourite or opening settings. On first launch, onCreate writes default
 * settings. Each onResume reloads the list from FavouritesDatabase, wires the quick-connect
 * controls and registers a receiver for "HUBS_UPDATE" broadcasts, which onPause unregisters. A
 * broadcast reaches onHubUpdate, which reruns onResume.
 */
package org.ZALVEZA.ScrubDC.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.ZALVEZA.ScrubDC.Activity.Preferences.NewFavouriteActivity;
import org.ZALVEZA.ScrubDC.Activity.Preferences.SettingsActivity;
import org.ZALVEZA.ScrubDC.Activity.Skeleton.BaseAppCompatActivity;
import org.ZALVEZA.ScrubDC.Broadcast.FavouriteListener;
import org.ZALVEZA.ScrubDC.Broadcast.FavouritesReceiver;
import org.ZALVEZA.ScrubDC.Components.FavouritesAdapter;
import org.ZALVEZA.ScrubDC.Models.FavouriteHub;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class FavouritesActivity extends BaseAppCompatActivity implements FavouriteListener {

	private Activity activity;
	private FavouritesReceiver receiver;
	/**
	 * Decides whether the toolbar shows a back button; it is false unless the launching intent
	 * carries extras.
	 */
	private boolean allowBackToHubs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		Util.setTheme(this);

		// Runs before the layout is set so allowBackToHubs is known when onResume calls
		// updateActionBar.
		checkRequestCode();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// "FIRST_TIME" defaults to true, so defaults are written once and initialiseSettings then
		// sets the flag to false.
		if (prefs.getBoolean("FIRST_TIME", true)) {
			initialiseSettings();
		}

		setContentView(R.layout.favourites_activity);

		super.onCreate(savedInstanceState);
	}

	private void checkRequestCode() {
		Intent incoming = this.getIntent();
		if (incoming.getExtras() != null) {
			// A missing REQUEST_CODE reads as 0, which allows back navigation; only the start code
			// hides it, while the main code allows it.
			allowBackToHubs = incoming.getExtras().getInt(Constants.REQUEST_CODE)
					!= Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_START;
		}
	}

	private void initialiseSettings() {
		SharedPreferences sharedPref;
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("general_nick", getResources().getString(R.string.settings_default_username));
		editor.putString("general_description", "");
		editor.putString("general_email", "");
		editor.putBoolean("general_fake_share", false);
		editor.putInt("general_val1", 1);
		editor.putInt("general_val2", 2);
		editor.putLong("general_share_size", 0);
		editor.putBoolean("FIRST_TIME", false);
		// apply() saves asynchronously, so the call does not block onCreate.
		editor.apply();
	}

	private void updateActionBar() {
		if (allowBackToHubs) {
			showBackNavigationButtonInToolbar();
		} else {
			hideBackNavigationButtonInToolbar();
		}
	}

	private void ShowStarLayout(final ListView favouritesList, final LinearLayout starLayout) {
		favouritesList.setVisibility(View.GONE);
		starLayout.setVisibility(View.VISIBLE);
		// Tapping the empty-state star opens NewFavouriteActivity with the new hub action, the
		// same extra the "new" menu item sends.
		starLayout.setOnClickListener(v -> {
			Intent intent = new Intent(activity, NewFavouriteActivity.class);
			intent.putExtra(Constants.INTENT_KEY_ACTION, Constants.INTENT_KEY_ACTION_NEW_HUB);
			startActivity(intent);
		});
	}

	private void showFavouritesLayout(final ListView favouritesList, LinearLayout starLayout, Cursor c) {
		starLayout.setVisibility(View.GONE);
		favouritesList.setVisibility(View.VISIBLE);

		ArrayList<FavouriteHub> list = new ArrayList<>();
		// Assumes getSmallList leaves the cursor on its first row. Columns are read by position: 0
		// is the id, 1 the hub and 2 the auto-connect flag, where 1 means true.
		while (!c.isAfterLast()) {
			int id = c.getInt(0);
			String hub = c.getString(1);
			boolean autoConnect = c.getInt(2) == 1;
			list.add(new FavouriteHub(hub, id, autoConnect));
			c.moveToNext();
		}

		FavouritesAdapter adapter = new FavouritesAdapter(this, list);
		favouritesList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		updateActionBar();

		final Cursor c = new FavouritesDatabase(this).getSmallList();
		final ListView favouritesList = findViewById(R.id.FavouritesList);
		LinearLayout starLayout = findViewById(R.id.starHolder);

		// A cursor already after its last row holds no favourites, so the star prompt replaces the
		// list.
		if (c.isAfterLast()) {
			ShowStarLayout(favouritesList, starLayout);
		} else {
			showFavouritesLayout(favouritesList, starLayout, c);
		}

		// Safe to close here because every row has already been copied into FavouriteHub objects.
		c.close();

		final EditText quickConnectEditText = findViewById(R.id.quick_connect_text);
		quickConnectEditText.setOnEditorActionListener((v, actionId, event) -> {
			boolean handled = false;
			// Handles both the keyboard's Send action and a hardware Enter key; event is null for
			// plain IME actions, hence the null check.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				handled = true;
				onQuickConnectPressed(v);
			} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				handled = true;
				onQuickConnectPressed(v);
			}
			return handled;
		});

		final Button quickConnectButton = findViewById(R.id.quick_connect_button);
		quickConnectButton.setOnClickListener(v -> onQuickConnectPressed(quickConnectEditText));

		receiver = new FavouritesReceiver(this);
		// Paired with unregisterReceiver in onPause, so updates arrive only while the activity is
		// in the foreground.
		registerReceiver(receiver, new IntentFilter("HUBS_UPDATE"));
	}

	private void onQuickConnectPressed(TextView quickConnectEditText) {
		String address = quickConnectEditText.getText().toString().trim();
		if (address.equals("")) {
			Util.ShowToast(R.string.new_favourite_address_blank);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("QUICK_CONNECT_ADDRESS", address);
		activity.setResult(Activity.RESULT_FIRST_USER, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Both back paths, this and the toolbar home button, report RESULT_CANCELED to the caller.
		activity.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			//noinspection ResourceType
			case android.R.id.home:
				activity.setResult(Activity.RESULT_CANCELED);
				finish();
				return true;
			case R.id.action_new:
				Intent intent = new Intent(this, NewFavouriteActivity.class);
				intent.putExtra(Constants.INTENT_KEY_ACTION, Constants.INTENT_KEY_ACTION_NEW_HUB);
				startActivity(intent);
				return true;
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears the menu before inflating so repeated calls do not duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.new_fave_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onHubUpdate() {
		// Reruns onResume, which rebuilds the list from the database and registers a new receiver
		// in place of this one.
		unregisterReceiver(receiver);
		onResume();
	}
}
