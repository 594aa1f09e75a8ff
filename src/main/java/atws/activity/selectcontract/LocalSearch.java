package atws.activity.selectcontract;

/**
 * The contract search's local mode, as the watchlist names it (the modes are those of
 * QueryContractModes).
 */
public interface LocalSearch extends QueryContractModes {
}
