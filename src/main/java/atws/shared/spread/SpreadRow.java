package atws.shared.spread;

/**
 * A row of the futures spread picker, by its type: 0 a front month, 1 a back month, 2 a contract, 3 the "more"
 * expander, 4 the "less" expander, 5 a hidden expander.
 */
public class SpreadRow {
    private int type;

    public SpreadRow(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
