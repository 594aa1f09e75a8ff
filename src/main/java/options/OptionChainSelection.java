/*
 * Keeps the user's list of selected option chain legs, identified by leg conidex, along with a
 * combined price. toggleLeg adds or removes a leg and marks its side on the shared leg data, then
 * reprices and notifies the change listener. limitLegs trims or clears the list. serialize appends
 * the legs to a stored combo id string. Both listeners are optional and are called only when set.
 */
package options;

import java.util.List;

import utils.ObjectList;

import account2.LegSide;

import contract.ContractId;
import contract.ContractId.ComboLeg;
import contract.OptionRight;

public final class OptionChainSelection {
  	/**
  	 * Divisor applied to the summed leg prices in recalcPrice.
  	 */
  	private double multiplier = 100;
 	private final ObjectList legs = 
			new ObjectList(); // of OptionChainSelectedLeg 
	public ObjectList getLegs() { return legs; }
	/**
	 * Double.MAX_VALUE here means the combined price is unknown.
	 */
	private double totalPrice;
	public double getTotalPrice() {	return totalPrice; }
	private String storedSelection;
	public String getStoredSelection() {
		return storedSelection;
	} 
	public boolean isEmpty() {
		return legs.isEmpty();
	}
 
	private ChangeListener changeListener;
	private SelectionListener selectionListener;

	public SelectionListener getSelectionListener() {
		return selectionListener;
	}
	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}
	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}
 	public void setStoredSelection(String s) {
		storedSelection = s;
	}
	
	/**
	 * @return true if the leg was added to or removed from the selection,
	 *         false if the leg limit was reached
	 */
	public boolean toggleLeg (OptionChainLegData legData, 
			OptionRight right, String expiry, boolean limeLegs, boolean isBuy) { 
		boolean result = false;
		// Lookup is by leg conidex, so rows with equal conidex values, including two nulls, count
		// as the same leg.
		int legIndex = indexOfLeg( legData.getLegConidex() );
		if( legIndex == -1) {  
			// add it--- unless exceeded limit:
			if ( limeLegs && legs.size() < 6 ||
					! limeLegs && legs.size() < 10) {
				
				OptionChainSelectedLeg leg = new OptionChainSelectedLeg(legData, right, expiry);
 				// isBuy picks ALTERNATE, else DEFAULT, replacing the DEFAULT that the leg
 				// constructor has just set.
 				legData.setSelectedSide(  isBuy ? LegSide.ALTERNATE : LegSide.DEFAULT ); 
 				legs.add(leg);
				result = true;
			} else {
				return result;
			}
		} else {  
			// remove it:
 	 		legData.setSelectedSide( (LegSide) null); 
			legs.removeElementAt( legIndex ); 
			result = true;
		}  
		recalcPrice();
		notifyChanged();
		return result;
	} 

	
	private int indexOfLeg( String conid ) { 
		int result = -1; 
		for ( int i = 0, n = legs.size(); i < n; i++ ) {
			OptionChainSelectedLeg leg = (OptionChainSelectedLeg) legs.get(i);
			if( java.util.Objects.equals( leg.getLegData().getLegConidex(), conid )) {
				result = i;
				break;
			}
		} 
		return result; 
	}

	/**
	 * Turning the limit on drops every leg beyond the sixth and reprices. Turning it off clears
	 * the whole selection and sets the price to the unknown marker.
	 */
	public void limitLegs( boolean limitLegs ) {
 		if ( ! limitLegs ) {
 			for (int i = 0; i < legs.size(); i++) {
 				((OptionChainSelectedLeg) legs.get(i)).getLegData().setSelectedSide( (LegSide) null );
			}
			
		}
 		// in any case:
		if ( limitLegs ) {
			// Walks backwards so that removals do not shift the indices still to visit; with 8
			// legs, indices 7 and then 6 are removed.
			for (int i = legs.size() - 1; i >= 6; i--) {
 				((OptionChainSelectedLeg) legs.get(i)).getLegData().setSelectedSide( (LegSide) null);
				legs.removeElementAt(i);
			}
			recalcPrice();
		} else {
			legs.removeAllElements();
			totalPrice = Double.MAX_VALUE;
		}
		notifyChanged();
	}

	/** Appends the selected legs to the stored selection and returns it as a combo string. */

	public String serialize() {
		// Starts from the stored selection parsed as a combo id. Each selected leg is appended
		// with a signed quantity that is positive when the leg is long.
		ContractId combo = new ContractId( storedSelection );
		List<ComboLeg> comboLegs = combo.getCombos(); 
		for (int i = 0; i < legs.size(); i++) {
			OptionChainSelectedLeg leg = (OptionChainSelectedLeg) legs.get(i);
			OptionChainLegData legData = leg.getLegData();
			comboLegs.add( 
					new ComboLeg( new ContractId( legData.getLegConidex(),
							false),
							leg.isLong()
									? leg.getQuantity() 
											: - leg.getQuantity()   // quantity
							) );
		}
		
		return ContractId.formatFullId( combo );
	}

	
	/**
	 * Any leg with an unknown price makes the total unknown. Otherwise the sum is divided by the
	 * multiplier; for example, leg prices 250 and -100 give 1.5.
	 */
	private void recalcPrice() {
		boolean ok = true;
		// With no legs, the previous total is left unchanged.
		if(legs.size() != 0 ) {
 			double totalPrice = 0;
 			for (int row = 0; row < legs.size(); row++) {
 				double legTotal = ( (OptionChainSelectedLeg) legs.get(row)).getTotalPrice();
 				if ( legTotal == Double.MAX_VALUE) {
 	 				ok = false;
 					break;
 				} 
				totalPrice += legTotal;
			}
 			this.totalPrice = ok ? totalPrice / multiplier : Double.MAX_VALUE;
		}
	}
	
	private void notifyChanged() {
		if( changeListener != null) {
			changeListener.onChanged();
		}
	}
	
	/**
	 * Reprices after notifying, but does not itself add the leg to the list.
	 */
	public void forwardLegAdded( OptionChainSelectedLeg ocsl) {
 		if( selectionListener != null) {
			selectionListener.onLegAdded( ocsl );
		}
		recalcPrice();
	}

	/**
	 * Only forwards the index; the legs and the price are left unchanged.
	 */
	public void forwardLegRemoved(int selectedIndex) {
		if( selectionListener != null) {
			selectionListener.onLegRemoved( selectedIndex );
		}
	}

	
	/**
	 * handler for leg selection in options chain
	 *
	 */
	public static interface ChangeListener {
		void onChanged();
	}

	/**
	 * Callbacks for leg edits, reached through forwardLegAdded and forwardLegRemoved when a
	 * listener is set.
	 */
	public static interface SelectionListener {

		void onLegQuantityChanged(int quantity);

		void onLegAdded(OptionChainSelectedLeg optionChainSelectedLeg);

		void onLegRemoved(int selectedIndex);
	}

	
}
