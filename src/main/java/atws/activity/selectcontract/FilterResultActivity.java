package atws.activity.selectcontract;

/**
 * The results of a contract filter: the contract search's matches, picked as there. The app's
 * services name it; nothing in the app starts it with extras of its own.
 */
public class FilterResultActivity extends QueryContractActivity {
}
