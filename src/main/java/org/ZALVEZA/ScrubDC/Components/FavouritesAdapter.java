/*
 * A list adapter over favourite hubs in which each row shows the hub name, an auto-connect check
 * box, and edit, connect and delete buttons. Every control is tagged with a FavouritesButtonObject
 * holding its action, hub ID and row position. The adapter itself is the single listener that
 * reads the tag and dispatches. Edit opens NewFavouriteActivity, and connect returns the hub ID as
 * the activity's result and finishes it. Delete refuses while the service is connected to that
 * hub, and otherwise asks for confirmation before removing the hub from the database and the list.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.ZALVEZA.ScrubDC.Activity.Preferences.NewFavouriteActivity;
import org.ZALVEZA.ScrubDC.Models.FavouriteHub;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Service.CoreService;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class FavouritesAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy, so deletions here also change the caller's list; the
	 * tagged positions index into it.
	 */
	private ArrayList<FavouriteHub> favourites;

	public FavouritesAdapter(Activity c, ArrayList<FavouriteHub> newFavourites)
	{
		inflater = LayoutInflater.from(c);
		activity = c;
		favourites = newFavourites;
	}

	@Override
	public int getCount()
	{
		return favourites.size();
	}

	/**
	 * getItem and getItemId return placeholders; rows are bound from the list directly in getView,
	 * and listeners read their data from the tags.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A new row is inflated only when there is no recycled view; otherwise the old row's
			// widgets are rebound below.
			convertView = inflater.inflate(R.layout.favourites_entry, null);
		}

		FavouriteHub fave = favourites.get(position);
		TextView faveName = convertView.findViewById(R.id.Name);
		faveName.setText(fave.getName());

		CheckBox checkBox = convertView.findViewById(R.id.CheckBox);
		// A recycled row's old listener goes first, so setting the box toggles no other hub.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(fave.getAutoConnect());
		// The position is captured at bind time, and onCheckedChanged uses it to index the list,
		// so it stays valid only until the list changes and notifyDataSetChanged rebinds the rows.
		checkBox.setTag(new FavouritesButtonObject(FavouritesButtonObject.ACTION_CHECKBOX, fave.getID(), position));
		checkBox.setOnCheckedChangeListener(this);

		Button edit = convertView.findViewById(R.id.Edit);
		edit.setTag(new FavouritesButtonObject(FavouritesButtonObject.ACTION_EDIT, fave.getID(), position));
		edit.setOnClickListener(this);

		Button connect = convertView.findViewById(R.id.Connect);
		connect.setTag(new FavouritesButtonObject(FavouritesButtonObject.ACTION_CONNECT, fave.getID(), position));
		connect.setOnClickListener(this);

		Button delete = convertView.findViewById(R.id.Delete);
		delete.setTag(new FavouritesButtonObject(FavouritesButtonObject.ACTION_DELETE, fave.getID(), position));
		delete.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View view)
	{
		FavouritesButtonObject fbo = (FavouritesButtonObject) view.getTag();
		if (fbo.action == FavouritesButtonObject.ACTION_EDIT)
		{
			Intent intent = new Intent(activity, NewFavouriteActivity.class);
			// The edit action tells NewFavouriteActivity to edit the hub given by HUB_ID.
			intent.putExtra(Constants.INTENT_KEY_ACTION, Constants.INTENT_KEY_ACTION_EDIT_HUB);
			intent.putExtra(Constants.INTENT_KEY_HUB_ID, fbo.id);
			activity.startActivity(intent);
		}
		else if (fbo.action == FavouritesButtonObject.ACTION_DELETE)
		{
			// A null service means no connection check is possible, so deletion goes straight to
			// the confirmation dialog.
			CoreService coreService = Util.getCoreService();
			if (coreService != null)
			{
				//Is the service connected to the hub?
				if (coreService.isConnectedToHub(fbo.id))
					showMustCloseConnectionDialog();
				else
					showDeleteDialog(fbo.id, fbo.position);
			}
			else
				showDeleteDialog(fbo.id, fbo.position);
		}
		else if (fbo.action == FavouritesButtonObject.ACTION_CONNECT)
		{
			// The connect choice is handed back to the calling activity as a result extra holding
			// the hub ID, and this screen closes.
			Intent intent = new Intent();
			intent.putExtra("ID_OF_HUB_TO_CONNECT_TO", fbo.id);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	private void showMustCloseConnectionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.favourites_activity_close_delete_title);
		builder.setMessage(R.string.favourites_activity_close_delete_message);
		builder.setPositiveButton(R.string.new_favourite_ok, null);
		builder.create().show();
	}

	/**
	 * Both arguments are final because the confirm lambda uses them after this method has
	 * returned.
	 */
	private void showDeleteDialog(final int faveId, final int favePosition)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.favourites_activity_delete_title);
		builder.setMessage(R.string.favourites_activity_delete_message);
		builder.setPositiveButton(R.string.favourites_activity_delete, (dialog, which) ->
		{
            new FavouritesDatabase(activity).deleteHub(faveId);
            // favePosition is an int, so remove(int) removes by index, which must still match the
            // row deleted from the database.
            favourites.remove(favePosition);
            // When the last hub is gone, a hubs-update broadcast is sent instead of redrawing.
            // Otherwise notifyDataSetChanged rebinds the rows, so the tags get the shifted
            // positions.
            if (favourites.isEmpty())
            {
                activity.sendBroadcast(new Intent(Constants.INTENT_HUBS_UPDATE));
            }
            else
                notifyDataSetChanged();
        });
		builder.setNegativeButton(R.string.new_favourite_cancel, null);
		builder.create().show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		FavouritesButtonObject fbo = (FavouritesButtonObject) buttonView.getTag();
		// The in-memory flag is flipped while the database receives the explicit isChecked value;
		// the listener reset in getView keeps the two from drifting apart when rows rebind.
		favourites.get(fbo.position).toggleAutoConnect();
		new FavouritesDatabase(activity).updateAutoConnect(fbo.id, isChecked);
		if (isChecked)
			Util.ShowToast(R.string.new_favourite_autoconnect_enabled);
		else
			Util.ShowToast(R.string.new_favourite_autoconnect_disabled);
	}
}
