/*
 * Holds one shared FixGroup constant built from a three-element string array.
 */
package login;

import utils.FixGroup;

public interface StringConstants {
    FixGroup EMPTY_STRINGS = new FixGroup(new String[] { "", "", "" });
}
