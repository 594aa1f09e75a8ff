package atws.activity.booktrader;

/**
 * The book trader's order page; shows the contract it was opened for, as BookTraderActivity does.
 */
public class BookTraderModifyOrderActivity extends BookTraderActivity {
}
