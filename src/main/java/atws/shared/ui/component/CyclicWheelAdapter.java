/*
 * Shows a window of 2 × radius + 1 items from a delegate model, centred on the delegate's current
 * item and wrapping past either end. The wheel therefore always sits on the middle slot, and
 * picking another slot moves the delegate instead.
 */
package atws.shared.ui.component;

public class CyclicWheelAdapter extends WheelAdapter {
    private final int radius;
    private final int itemCount;
    private final WheelModel delegate;

    public WheelModel getDelegate() {
        return delegate;
    }
    
    public CyclicWheelAdapter(int radius, WheelModel delegate) {
        this.radius = radius;
        this.delegate = delegate;        
        itemCount = 2 * radius + 1;
    }

    @Override
    public String getItemText(int index) {
        index -= radius;        
        index = wrapIndex(index);
        return delegate.getItemText(index);
    }

    private int wrapIndex(int index) {
        // The index wraps by one delegate length at most, so offsets are expected within ±count.
        // With radius 2, count 10 and current 9, slot 4 gives offset 2, then 11, wrapped to 1.
        index = delegate.getCurrentItem() + index;
        if (index >= delegate.getItemCount()) {
            index -= delegate.getItemCount();
        } else if (index < 0){
            index += delegate.getItemCount(); 
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getMaxLength() {
        return delegate.getMaxLength();
    }

    @Override
    public void setCurrentItem(int itemIndex) {
        itemIndex -= radius;
        itemIndex = wrapIndex(itemIndex);
        delegate.setCurrentItem(itemIndex);
    }

    @Override
    public int getCurrentItem() {
        // Always the middle slot.
        return radius;
    }
}
