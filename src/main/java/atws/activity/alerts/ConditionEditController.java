/*
 * Page controller behind the condition editor: each getter and setter forwards to a
 * ContractConditionModel, which it creates with itself as the contract view and the editing
 * activity as host. The constructor registers the page with SubscriptionManager and initializes
 * the model's handlers. Subscribing and unsubscribing do nothing here.
 */
package atws.activity.alerts;

import account2.OrderRuleSet;

import atws.app.SubscriptionManager;
import atws.shared.activity.alerts.AlertEditorHost;
import atws.shared.activity.alerts.ContractConditionModel;
import atws.shared.activity.alerts.ContractSelectionView;
import atws.shared.activity.base.PageController;
import atws.shared.activity.base.PageType;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;

public class ConditionEditController extends PageController<ConditionEditActivity> implements ContractSelectionView {
    /**
     * Lives as long as this controller, so condition data outlasts a recreated activity, which
     * only swaps the host through setListener.
     */
    private final ContractConditionModel condition;

    public boolean isValid() {
        return condition.isLoaded();
    }

    public OrderRuleSet getOperator() {
        return condition.getRules();
    }

    public int getMethodIndex() {
        return condition.getDecimals();
    }

    @Override
    public String getSymbol() {
        return condition.getSymbol();
    }

    public double getPercent() {
        return condition.getPrice();
    }

    @Override
    public String getButtonText() {
        return condition.getExchange();
    }

    public ConditionEditController(PageType.BaseActivityType baseActivityType, AlertEditorHost host) {
        super(baseActivityType);
        SubscriptionManager.register(this);
        // The host given here is replaced later through setListener when another activity instance
        // binds.
        condition = new ContractConditionModel(this, host);
        condition.initHandlers();
    }

    public double convertPrice(double dValue) {
        return condition.convertPrice(dValue);
    }

    @Override
    public void setResultCode(int methodId) {
        // The int passed here becomes the model's decimals, which getMethodIndex reads back.
        condition.setDecimals(methodId);
    }

    @Override
    public void setContractFields(String firstValue, String secondValue, String thirdValue) {
        condition.setContract(firstValue, secondValue, thirdValue);
    }

    @Override
    public void setContract(ContractSelectedParcelable contract) {
        condition.setContractSelected(contract);
    }

    @Override
    protected void onSubscribe() {
    }

    @Override
    public void setConditionText(String message) {
        condition.showError(message);
    }

    public void setListener(AlertEditorHost alertEditorHost) {
        condition.setHost(alertEditorHost);
    }

    @Override
    protected void onUnsubscribe() {
    }
}
