/*
 * Untitled menu node fixed to the separator kind at a given depth.
 */
package org.ZALVEZA.ScrubDC.Models.UserCommand;

public class UserCommandSeperator extends UserCommandGeneric {


    public UserCommandSeperator(int depth) {
        super(TYPE_SEPERATOR, depth);
    }
}
