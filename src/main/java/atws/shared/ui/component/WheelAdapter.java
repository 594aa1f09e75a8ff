package atws.shared.ui.component;

/**
 * A wheel's items with the index of the current one; the subclasses give the items' texts.
 */
public abstract class WheelAdapter implements WheelModel {
    private int m_currentItem;

    @Override
    public void setCurrentItem(int adapterIndex) {
        m_currentItem = adapterIndex;
    }

    @Override
    public int getCurrentItem() {
        return m_currentItem;
    }

    public int getIndex() {
        return getCurrentItem();
    }

    public void setIndex(int index) {
        setCurrentItem(index);
    }
}
