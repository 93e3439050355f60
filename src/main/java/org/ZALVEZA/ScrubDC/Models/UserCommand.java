/*
 * Holds a user command's numeric type and context, with optional message and command text, and
 * logs a one-line summary through Util.Log.
 */
package org.ZALVEZA.ScrubDC.Models;

import org.ZALVEZA.ScrubDC.Utils.Util;

public class UserCommand {
    private int type;
    private int context;
    private String message;
    private String command;

    /**
     * Leaves message and command null, which logUserCommand prints as "null" unless type is 0 or
     * 255.
     */
    public UserCommand(int type, int context) {
        this.type = type;
        this.context = context;
    }

    public UserCommand(int type, int context, String message, String command) {
        this.type = type;
        this.context = context;
        this.message = message;
        this.command = command;
    }

    public int getType() {
        return this.type;
    }

    public int getContext() {
        return this.context;
    }

    public String getMessage() {
        return this.message;
    }

    public String getCommand() {
        return this.command;
    }

    public void logUserCommand() {
        String logString = "UserCommand - " + "type: " + type + "| context: " + context;

        // Types 0 and 255 are logged without name and command
        if (type != 0 && type != 255) {
            // Example: type 3, context 1 gives "UserCommand - type: 3| context: 1 | Name: ... |
            // Command: ...".
            logString += " | Name: " + message + " | Command: " + command;
        }

        Util.Log(logString);
    }
}
