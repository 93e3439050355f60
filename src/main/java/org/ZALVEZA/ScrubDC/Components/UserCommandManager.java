/*
 * Builds per-hub menu trees of user commands for four contexts: hub, user, file list and search.
 * Each command is added to every root whose context it matches. An erase command clears the root,
 * a separator is appended, and a raw command's message is split on backslashes into a path of
 * submenu titles that ends in the item title. Each change sends a MENU_UPDATE broadcast with the
 * hub ID, and getters expose only the hub and user roots.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.content.Intent;

import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandItem;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandSeperator;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandSubMenu;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class UserCommandManager
{
    /**
     * Sent as SERVER_ID in each MENU_UPDATE broadcast so receivers know which hub's menus changed.
     */
    private int hubId;
    private UserCommandSubMenu rootUserMenu;
    private UserCommandSubMenu rootHubMenu;
    private UserCommandSubMenu rootFileMenu;
    private UserCommandSubMenu rootSearchMenu;

    public UserCommandManager(int newHubId)
    {
        this.hubId = newHubId;
        setupRootMenus();
    }

    private void setupRootMenus()
    {
        // Each call makes new root objects rather than clearing the old ones, so anything still
        // holding an old root keeps showing the old tree.
        rootHubMenu = new UserCommandSubMenu(0, "", null);
        rootUserMenu = new UserCommandSubMenu(0, "", null);
        rootFileMenu = new UserCommandSubMenu(0, "", null);
        rootSearchMenu = new UserCommandSubMenu(0, "", null);
    }

    public void clearAllUserCommand()
    {
        setupRootMenus();
        broadcastUpdate();
    }

    public void addUserCommand(UserCommand newUserCommand)
    {
        if (newUserCommand.isWithinHubContext())
            addToContextMenu(rootHubMenu, newUserCommand);
        if (newUserCommand.isWithinUserContext())
            addToContextMenu(rootUserMenu, newUserCommand);
        if (newUserCommand.isWithinFileListContext())
            addToContextMenu(rootFileMenu, newUserCommand);
        if (newUserCommand.isWithinSearchContext())
            addToContextMenu(rootSearchMenu, newUserCommand);
        broadcastUpdate();
    }

    private void addToContextMenu(UserCommandSubMenu rootMenu, UserCommand newUserCommand)
    {
        // The type checks are tried in order (erase, separator, raw), and a command of any other
        // type adds nothing.
        if (newUserCommand.isTypeErase())
        {
            // Clear the menu completely
            rootMenu.clear();
        }
        else if (newUserCommand.isTypeSeparator())
        {
            // Add a separator to the current list item
            rootMenu.addItem(new UserCommandSeperator(1));
        }
        else if (newUserCommand.isTypeRaw())
        {
            // Flow into the menu hierarchy and insert the item
            String message = newUserCommand.getMessage();

            String[] messageParts;
            try
            {
                // Validation signals failure by throwing Error. The command is logged and dropped
                // here, once for each matching context, since every context validates it again.
                messageParts = validateAndGetMessageParts(message);
            }
            catch(Error err)
            {
                // The command is invalid
                Util.Log("Rejecting usercommand due to: " + err.getMessage());
                return;
            }

            // Start with the root element
            UserCommandSubMenu currentMenuLevel = rootMenu;

            // Example: the message Admin\Kick\Now gives [Admin, Kick, Now]. Admin and Kick are
            // found or created as nested submenus, and Now becomes the item inside Kick.
            for (int depth = 0; depth < messageParts.length; depth++)
            {
                // Get the element we are trying to insert
                String title = messageParts[depth];

                if ((depth + 1) == messageParts.length)
                {
                    // This is the last entry, that means we need to insert final entry
                    currentMenuLevel.addItem(new UserCommandItem(currentMenuLevel.getDepth()  + 1, title, newUserCommand));
                }
                else
                {
                    // We need to create the menu or enter into it
                    UserCommandSubMenu possibleSubMenu = currentMenuLevel.findMenu(title);
                    if (possibleSubMenu != null)
                    {
                        // We can flow into the menu and continue
                        currentMenuLevel = possibleSubMenu;
                    }
                    else
                    {
                        // Create the new menu and flow into it
                        UserCommandSubMenu menu = new UserCommandSubMenu(depth  + 1, title, currentMenuLevel);
                        currentMenuLevel.addItem(menu);
                        currentMenuLevel = menu;
                    }
                }
            }
        }
    }

    /**
     * The regex of two escaped backslashes matches one literal backslash. A limit of -1 keeps
     * trailing empty parts, so A\ gives [A, ""] and is rejected. An empty message gives [""] and
     * is also rejected, and more than six parts are refused.
     */
    public static String[] validateAndGetMessageParts(String message)
    {
        String[] messageParts = {message};
        if (message.contains("\\"))
        {
            messageParts = message.split("\\\\", -1);
        }
        if (messageParts.length > 6)
            throw new Error("Message level is too deep");
        for (String s : messageParts)
        {
            if (s.length() == 0)
                throw new Error("No message level can be empty");
        }
        return messageParts;
    }

    public boolean hasHubUserCommands()
    {
        return rootHubMenu.hasItems();
    }

    public boolean hasUserUserCommands()
    {
        return rootUserMenu.hasItems();
    }

    public boolean hasFileListUserCommands()
    {
        return rootFileMenu.hasItems();
    }

    public boolean hasSearchUserCommands()
    {
        return rootSearchMenu.hasItems();
    }

    /**
     * Sent after every change, including a clear, so open menus for this hub can refresh.
     */
    public void broadcastUpdate()
    {
        Intent intent = new Intent("MENU_UPDATE");
        intent.putExtra("SERVER_ID", hubId);
        Util.getActivity().sendBroadcast(intent);
    }

    public UserCommandSubMenu getHubUserCommands()
    {
        return rootHubMenu;
    }

    public UserCommandSubMenu getUserUserCommands()
    {
        return rootUserMenu;
    }
}
