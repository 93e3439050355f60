/*
 * An adapter that shows one level of a user command menu tree and moves through it in place. When
 * the current menu has a parent, position 0 is a back entry and every other position shifts by
 * one. onItemClick either switches to a submenu or the parent and redraws, returning null, or
 * returns the chosen item's command for the caller to run.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandGeneric;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandGenericText;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandItem;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandSubMenu;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class UserCommandsListAdapter extends BaseAdapter
{
    private UserCommandSubMenu currentElement;
    private LayoutInflater inflater;

    public UserCommandsListAdapter(UserCommandSubMenu rootElement, LayoutInflater inflater)
    {
        this.currentElement = rootElement;
        this.inflater = inflater;
    }

    @Override
    public int getCount()
    {
        // A back row is counted only below the root. Example: a submenu with 3 items gives a count
        // of 4, and position 2 maps to item 1.
        if (currentElement.hasParent())
            return currentElement.getItemCount() + 1;
        return currentElement.getItemCount();
    }

    @Override
    public Object getItem(int position)
    {
        if (currentElement.hasParent())
        {
            // The back row has no element behind it, so null stands for it here.
            if (position == 0)
                return null;
            return currentElement.getItem(position - 1);
        }
        return currentElement.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        UserCommandGeneric targetElement;
        if (currentElement.hasParent())
        {
            if (position == 0)
            {
                // Create the back entry
                View thisView = inflater.inflate(R.layout.user_command_entry_layout, parent, false);
                TextView message = thisView.findViewById(R.id.command_message);
                View indicator = thisView.findViewById(R.id.left_indicator);
                message.setText(Util.getString(R.string.user_commands_back));
                // The back row shows the left indicator, while submenus show the right one below.
                indicator.setVisibility(View.VISIBLE);
                return thisView;
            }
            targetElement = currentElement.getItem(position -1);
        }
        else targetElement = currentElement.getItem(position);

        if (targetElement.isTypeSeperator())
        {
            return inflater.inflate(R.layout.user_commands_separator, parent, false);
        }
        else
        {
            View thisView = inflater.inflate(R.layout.user_command_entry_layout, parent, false);
            TextView message = thisView.findViewById(R.id.command_message);
            View indicator = thisView.findViewById(R.id.right_indicator);
            // Any element that is not a separator is cast to UserCommandGenericText to read its
            // title; submenus also show the right arrow indicator.
            UserCommandGenericText element = (UserCommandGenericText) targetElement;
            if (element.isTypeMenu())
                indicator.setVisibility(View.VISIBLE);
            message.setText(element.getTitle());
            return thisView;
        }
    }

    public UserCommand onItemClick(int position)
    {
        UserCommandGeneric targetElement;
        if (currentElement.hasParent())
        {
            if (position == 0)
            {
                // Select the last parent
                currentElement = currentElement.getParent();
                notifyDataSetChanged();
                return null;
            }
            targetElement = currentElement.getItem(position -1);
        }
        else targetElement = currentElement.getItem(position);

        if (targetElement.isTypeMenu())
        {
            // Set new current element
            currentElement = (UserCommandSubMenu) targetElement;
            notifyDataSetChanged();
            return null;
        }
        else if (targetElement.isTypeItem())
        {
            // Send the user command to the calling activity
            UserCommandItem item = (UserCommandItem) targetElement;
            return item.getUserCommand();
        }
        // Separators, and any element that is neither a menu nor an item, yield null, the same as
        // navigation.
        return null;
    }
}
