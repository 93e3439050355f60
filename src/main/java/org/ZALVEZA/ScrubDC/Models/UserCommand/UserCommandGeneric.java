/*
 * Base node of a user-command menu tree. It tags each node with one of three kinds and a nesting
 * depth; subclasses fix the kind, and the isType tests read it.
 */
package org.ZALVEZA.ScrubDC.Models.UserCommand;

public class UserCommandGeneric {

    /**
     * Kind codes; UserCommandSubMenu casts its children according to these values.
     */
    public static final int TYPE_SEPERATOR = 1;
    public static final int TYPE_MENU = 2;
    public static final int TYPE_ITEM = 3;

    private int type;
    private int depth;

    public UserCommandGeneric(int type, int depth) {
        this.type = type;
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public int getType() {
        return type;
    }

    public boolean isTypeSeperator() {
        return type == TYPE_SEPERATOR;
    }

    public boolean isTypeMenu() {
        return type == TYPE_MENU;
    }

    public boolean isTypeItem() {
        return type == TYPE_ITEM;
    }
}
