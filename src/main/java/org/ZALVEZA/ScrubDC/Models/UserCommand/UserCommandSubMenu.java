/*
 * Menu node that holds an ordered list of child nodes and a link to its enclosing menu, so the
 * tree can be walked both down and up. Lookups scan the children in insertion order and return the
 * first node of the wanted kind with an equal title, or null. A menu whose parent is null is a
 * root.
 */
package org.ZALVEZA.ScrubDC.Models.UserCommand;

import java.util.ArrayList;

public class UserCommandSubMenu extends UserCommandGenericText {

    private ArrayList<UserCommandGeneric> subItems;
    private UserCommandSubMenu parent;

    public UserCommandSubMenu(int depth, String title, UserCommandSubMenu parent) {
        super(TYPE_MENU, depth, title);
        this.parent = parent;
        subItems = new ArrayList<>();
    }

    /**
     * Appends without checking titles, so with duplicate titles findMenu and findItem return only
     * the earliest match.
     */
    public void addItem(UserCommandGeneric subItem) {
        subItems.add(subItem);
    }

    public UserCommandSubMenu findMenu(String title) {
        for (UserCommandGeneric child : subItems) {
            if (child.isTypeMenu()) {
                // The cast relies on the kind tag; among the shown subclasses, only
                // UserCommandSubMenu passes TYPE_MENU.
                UserCommandSubMenu subMenu = (UserCommandSubMenu) child;
                if (subMenu.getTitle().equals(title)) {
                    return subMenu;
                }
            }
        }
        return null;
    }

    public UserCommandItem findItem(String title) {
        for (UserCommandGeneric child : subItems) {
            if (child.isTypeItem()) {
                UserCommandItem item = (UserCommandItem) child;
                if (item.getTitle().equals(title)) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean hasParent() {
        return parent != null;
    }

    /**
     * Zero-based index; ArrayList throws IndexOutOfBoundsException when the index is out of range.
     */
    public UserCommandGeneric getItem(int i) {
        return subItems.get(i);
    }

    public boolean hasItems() {
        return subItems.size() > 0;
    }

    public int getItemCount() {
        return subItems.size();
    }

    public UserCommandSubMenu getParent() {
        return parent;
    }

    /**
     * Removes the children only; the title, depth and parent link stay.
     */
    public void clear() {
        subItems.clear();
    }
}
