/*
 * Leaf menu node, always of kind TYPE_ITEM. It pairs a title and a depth with the UserCommand it
 * stands for.
 */
package org.ZALVEZA.ScrubDC.Models.UserCommand;

public class UserCommandItem extends UserCommandGenericText {
    
    private UserCommand usc;

    public UserCommandItem(int depth, String title, UserCommand usc) {
        super(TYPE_ITEM, depth, title);
        this.usc = usc;
    }

    public UserCommand getUserCommand() {
        return usc;
    }

}
