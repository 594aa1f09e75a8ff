package columns;

/**
 * Column ids under the names the contract details screen uses: the ids of ColumnIds, and the quote columns that
 * screen asks for beside them (ids following ColumnIds').
 */
public class Columns extends ColumnIds {
    public static final int OPEN = OPEN_PRICE;
    public static final int WEEK52_LOW = 6487;
    public static final int HISTORICAL_VOLATILITY = 6504;
    public static final int OPTION_VOLUME = 6490;
    public static final int OPEN_INTEREST = 6491;
    public static final int AVG_PRICE = 6492;
    public static final int REALIZED_PNL = 6493;
    public static final int DIVIDEND_YIELD = 6494;
    public static final int PE_RATIO = 6495;
    public static final int EPS = 6496;
    public static final int DELAY_STATUS = 6497;
    public static final int LAST_SIZE = 6498;
    public static final int SHORTABLE = 6499;
    public static final int DAILY_PNL_TOTAL = 6500;
}
