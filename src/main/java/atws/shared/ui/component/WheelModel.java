package atws.shared.ui.component;

/**
 * What a WheelView reads and updates: item texts, count, selection, width.
 */
public interface WheelModel {
    int getMaxLength();    
    void setCurrentItem(int adapterIndex);    
    int getCurrentItem();
    String getItemText(int adapterIndex);
    int getItemCount();
}
