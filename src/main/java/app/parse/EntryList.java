/*
 * An ObjectList subtype that adds no members of its own.
 */
package app.parse;

import utils.ObjectList;

public class EntryList extends ObjectList
{

}
