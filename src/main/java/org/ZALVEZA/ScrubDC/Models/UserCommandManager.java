package org.ZALVEZA.ScrubDC.Models;

import java.util.ArrayList;
import java.util.Iterator;

import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
import org.ZALVEZA.ScrubDC.Utils.Constants;

/*
	Holds the user commands
 */
public class UserCommandManager 
{
	private ArrayList<UserCommand> userCommands = new ArrayList<UserCommand>();
	
	/*
		Remove all the user commands in the manager
	 */
	public void clearAllUserCommand()
	{
		userCommands = new ArrayList<UserCommand>();
	}


	/*
		Add a new user command
		If type is 255, remove all user commands that match the context
		Otherwise just add the new user command to the list
	 */
	public void addUserCommand(UserCommand u)
	{
		// Type 255 is a delete request: it removes every stored command whose context equals its
		// own and is never stored itself.
		if(u.getType() == Constants.USC_TYPE_ERASE)
		{
			Iterator<UserCommand> iterator = userCommands.iterator();
			while(iterator.hasNext())
			{
				UserCommand userCommand = iterator.next();
				// Contexts are compared with ==, so the match is by identity or primitive value,
				// as getContext returns.
				if(userCommand.getContext() == u.getContext())
				{
					iterator.remove();
				}	
			}
		}
		else
		{
			userCommands.add(u);
		}
	}
	/*
		Remove all user commands of type 0
		if there are no other user commands return false or else return true 
	 */
	public boolean hasUserCommands()
	{
		// This check also changes the list: type 0 commands are removed for good before the count
		// is taken.
		Iterator<UserCommand> iterator = userCommands.iterator();
		while(iterator.hasNext())
		{
			UserCommand userCommand = iterator.next();
			if(userCommand.getType() == Constants.USC_TYPE_SEPARATOR)
			{
				iterator.remove();
			}
		}
		if(userCommands.size() > 0)
		{
			return true;
		}
		return false;
	}
	public void getHubUserCommands()
	{

	}

	public void getUserUserCommands(User u)
	{

	}


}
