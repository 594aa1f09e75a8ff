/*
 * Receives updated item and strike lists together, or a failure message.
 */
package contract;

import utils.ObjectList;

public abstract interface StrikesCallback {
	public abstract void onStrikesChanged( ObjectList paramObjectList1, ObjectList paramObjectList2 );

	public abstract void onFailure( String paramString );
}
