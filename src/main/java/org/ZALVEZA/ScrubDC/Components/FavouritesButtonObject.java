/*
 * The tag value attached to each favourites row control: an action constant, a hub ID and a row
 * position, read back by FavouritesAdapter's listeners.
 */
package org.ZALVEZA.ScrubDC.Components;

class FavouritesButtonObject
{
	public static final int ACTION_EDIT = 1;
	public static final int ACTION_CONNECT = 2;
	public static final int ACTION_DELETE = 3;
	public static final int ACTION_CHECKBOX = 4;

	public int action;
	public int position;
	public int id;

	public FavouritesButtonObject(int newAction, int newId, int newPosition)
	{
		this.action = newAction;
		this.position = newPosition;
		this.id = newId;
	}
}
