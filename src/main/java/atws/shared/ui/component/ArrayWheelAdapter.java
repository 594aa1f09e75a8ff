/*
 * Serves a fixed array to a wheel as text items, with each item's toString as its label. The wheel
 * width is either given or, with -1, the longest label length. When marked sorted, the adapter can
 * binary-search a price value among its items.
 */
package atws.shared.ui.component;

import java.util.Arrays;
import java.util.Comparator;

import account2.FractionalPrice;

public class ArrayWheelAdapter<T> extends WheelAdapter {
    private boolean sorted;
    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }
    private final T[] items;
    private final int maxLength;


    public ArrayWheelAdapter(T[] items) {
        this(items, -1);
    }
    
    
    public ArrayWheelAdapter(T[] items, int maxLength) {
        this.items = items;
        // -1 means measure the labels instead: for items "1.5" and "10.25" the width becomes 5.
        this.maxLength = maxLength == -1 ? computeMaxLength() : maxLength;
    }
    
    private int computeMaxLength() {
        int res = 0;
        for (int i = 0; i < getItemCount(); ++i) {
            String item = getItemText(i);
            res = Math.max(res, item.length());            
        }
        return res;
    }

    /**
     * Gets string representation of item at specific index,
     * or <b>null</b> if the index is out of range.
     */
    @Override
    public String getItemText(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }
    // Assumes the items are FractionalPrice instances sorted by value
    public int indexOfValue(Double value){
    	// The search works only after setSorted(true), otherwise it throws.
    	if (!sorted){
    		throw new IllegalStateException("Search on non-sorted ArrayWheelAdapter is not implemented");
    	}
    	// Items must be ascending by getValue(). The result follows Arrays.binarySearch, so a miss
    	// returns -(insertion point) - 1, for example -3 for a value lying between items 1 and 2.
    	return Arrays.binarySearch(items, value, new Comparator<Object>(){

			@Override
			public int compare(Object arg0, Object arg1) {
				// The search may pass the Double key as either argument, so both orders are
				// handled.
				if (arg0 instanceof Double) {
					return Double.compare((Double)arg0, ((FractionalPrice)arg1).getValue());
				} else {
					return Double.compare(((FractionalPrice)arg0).getValue(), (Double)arg1);
				}
			}});
    }
}
