/*
 * Models one user command that has a numeric type and a context bitmask, plus an optional title
 * and command text. Both constructors reject any type outside the four USC_TYPE constants by
 * throwing an Error. They decode the context into four flags, which the isWithin accessors and
 * doContextsIntersect read. The list of accepted types is built once and shared by all instances.
 */
package org.ZALVEZA.ScrubDC.Models.UserCommand;

import java.util.ArrayList;

import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.Util;

/*
* Type: int
* Context: int
* Path: string
* Command: String
* */
@SuppressWarnings("ALL")
public class UserCommand {

    /**
     * Filled lazily by getValidTypes and shared by all instances.
     */
    private static ArrayList<Integer> validTypes;

    private String message;
	private String command;
	private int type;
	private int context;

	private boolean isFileListContext = false;
	private boolean isSearchContext = false;
	private boolean isUserContext = false;
	private boolean isHubContext = false;

    public UserCommand(int dcppType, int dcppContext) {
		this.type = dcppType;
		this.context = dcppContext;
		checkIfTypeIsValid();
        processContext();
    }

	/**
	 * Unlike the two-argument constructor, this one decodes the context before it checks the type.
	 * Both steps run before the title and command are stored.
	 */
	public UserCommand(int dcppType, int dcppContext, String title, String command) {
		this.type = dcppType;
		this.context = dcppContext;
		processContext();
		checkIfTypeIsValid();
		this.message = title;
		this.command = command;
    }

	public boolean isTypeSeparator() {
		return type == Constants.USC_TYPE_SEPARATOR;
	}
	public boolean isTypeRaw() {
		return type == Constants.USC_TYPE_RAW;
	}
	public boolean isTypeRawNickLimited() {
		return type == Constants.USC_TYPE_RAW_NICK_LIMITED;
	}
	public boolean isTypeErase() {
		return type == Constants.USC_TYPE_ERASE;
	}

	/**
	 * Joins the accepted types with commas, trims the final comma, and throws Error rather than an
	 * Exception, so catch (Exception) blocks do not catch it.
	 */
	private void checkIfTypeIsValid() {
		if (!validateType(type)) {
			ArrayList<Integer> validTypes = getValidTypes();
			String validTypesString = "";
			for (Integer value : validTypes) {
				validTypesString += value + ",";
			}
			validTypesString = validTypesString.substring(0, validTypesString.length()-1);
			throw new Error("Invalid User Command Type: " + type + ". Supported types are: [" + validTypesString + "].");
		}
	}

    public static boolean validateType(int type) {
        return getValidTypes().contains(type);
    }

    /**
     * Returns the same list on every call, so any change a caller makes to it affects all later
     * validation.
     */
    public static ArrayList<Integer> getValidTypes() {
        if (validTypes == null) {
            validTypes = new ArrayList<>();
            validTypes.add(Constants.USC_TYPE_SEPARATOR);
            validTypes.add(Constants.USC_TYPE_RAW);
            validTypes.add(Constants.USC_TYPE_RAW_NICK_LIMITED);
            validTypes.add(Constants.USC_TYPE_ERASE);
        }
        return validTypes;
    }

    public int getType() {
		return type;
	}

	public int getContext() {
		return context;
	}

	public boolean isWithinFileListContext() {
		return isFileListContext;
	}
	public boolean isWithinSearchContext() {
		return isSearchContext;
	}
	public boolean isWithinUserContext() {
		return isUserContext;
	}
	public boolean isWithinHubContext() {
		return isHubContext;
	}

	/**
	 * True when the two commands share at least one of the four context flags. A user-only command
	 * and a hub-and-user command intersect through the user flag.
	 */
	public boolean doContextsIntersect(UserCommand other) {
		if (other.isWithinFileListContext() && isWithinFileListContext()) {
			return true;
		}
		if (other.isWithinSearchContext() && isWithinSearchContext()) {
			return true;
		}
		if (other.isWithinUserContext() && isWithinUserContext()) {
			return true;
		}
		if (other.isWithinHubContext() && isWithinHubContext()) {
			return true;
		}
		return false;
	}

	// Context bits: 8 file list, 4 search, 2 user, 1 hub; values above 15 enable all
	private void processContext() {
		// Each flag comes from a bitwise AND with its USC_CONTEXT constant, so a context of 0
		// leaves every flag false.
		if (context > 0x0F) {
			isFileListContext = true;
			isSearchContext = true;
			isUserContext = true;
			isHubContext = true;
			return;
		}
		isFileListContext = (Constants.USC_CONTEXT_FILE_LIST & context) > 0;
		isSearchContext = (Constants.USC_CONTEXT_SEARCH & context) > 0;
		isUserContext = (Constants.USC_CONTEXT_USER & context) > 0;
		isHubContext = (Constants.USC_CONTEXT_HUB & context) > 0;
	}

    public String getMessage() {
        return message;
    }

    public String getCommand() {
        return command;
    }

	/**
	 * Separator and erase commands are logged by type and context only; the other two types also
	 * log their title and command.
	 */
	public void logUserCommand() {
		String logString = "UserCommand";

		logString += " - type: " + type;
		logString += "| context: " + context;

		if (type != Constants.USC_TYPE_SEPARATOR && type != Constants.USC_TYPE_ERASE) {
			logString += " | Name: " + message;
			logString += " | Command: " + command;
		}


		Util.Log(logString);
	}
}
