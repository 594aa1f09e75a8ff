package atws.ibkey.model;

/**
 * The welcome screen's model. The screen reads the IB Key state (activation, debit card, migration
 * and recovery) from the device on each resume, so the model runs no request of its own: it keeps
 * the screen's place among the IB Key models.
 */
public class QueryModel extends IbKeyModelBase {

    public static final String NAME = registerId("QRY");

    QueryModel(IbKeyModelRegistry ibKeyModelRegistry, String actionName) {
        super(ibKeyModelRegistry, actionName);
    }

    @Override
    protected String getName() {
        return NAME;
    }
}
