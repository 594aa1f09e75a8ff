package utils;

/**
 * An entry of a drop-down: the key it stands for and the label it shows.
 */
public class DropDownItem {
    private final String key;
    private final String label;

    public DropDownItem(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
