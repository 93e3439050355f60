/*
 * Adds a display title to a menu node. findMenu and findItem match submenus and items by this
 * title.
 */
package org.ZALVEZA.ScrubDC.Models.UserCommand;

public class UserCommandGenericText extends UserCommandGeneric {
    
    private String title;

    public UserCommandGenericText(int type, int depth, String title) {
        super(type, depth);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
