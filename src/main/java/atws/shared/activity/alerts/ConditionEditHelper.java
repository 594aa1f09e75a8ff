/*
 * Drives a screen that creates or edits one alert condition of type price, percent or underlying.
 * setup reads the condition, its index, type, logic bind and edit mode from the host's intent and
 * fills the spinners and text fields. showFields then reveals the view groups for that type, or,
 * for a price condition with no symbol yet, opens contract selection, whose reply comes back to
 * onActivityResult under request code 1. isChanged compares the views with the loaded condition,
 * and buildResultIntent packs a freshly built condition with its bind and index for the caller.
 */
package atws.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import atws.shared.R;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;

import conditions.ConditionData;
import conditions.ConditionType;
import conditions.MethodType;
import conditions.SecurityType;
import contract.SecType;
import text.MessageLookup;
import utils.Logger;

/**
 * Controller for the AlertCreation/Edit activities.
 */
public class ConditionEditHelper {

    //Id groups that are made visible for condition editing/creating depending on the condition type
    private static final int[] contractIds = new int[]{R.id.contract_holder, R.id.method_holder, R.id.operator_holder, R.id.price_holder};
    private static final int[] underlyingIds = new int[]{R.id.underlying_holder, R.id.exchange_holder, R.id.type_holder};
    private static final int[] percentIds = new int[]{R.id.operator_holder, R.id.percent_holder};
    /**
     * Order matters: setup selects index 1, "<=", for a new percent condition, while a new price
     * condition keeps index 0, ">=".
     */
    private static final String[] operators = new String[]{">=", "<="};

    protected final AlertEditorHost host;
    /**
     * Set from CONDITION_INDEX, or -1 when the extra is absent, and returned unchanged in the
     * result intent.
     */
    private int conditionIndex;
    /**
     * Null when a new condition is being created; setup then takes the type from CONDITION_TYPE
     * and the bind from LOGIC_BIND.
     */
    protected ConditionInfoParcelableWrapper condition;
    protected ConditionType conditionType;
    protected ContractSelectionView contractView;
    /**
     * Returned separately as ConditionBind, while buildCondition always writes "n" into the item
     * itself.
     */
    private String logicBind;
    /**
     * Assigned in setup, so getUnderlyingAndExchange, isChanged and buildResultIntent need setup
     * to have run first.
     */
    private EditText underlyingEdit;
    private EditText exchangeEdit;
    /**
     * When true, the method and operator spinners and the contract button are disabled, so only
     * the value can change.
     */
    private boolean editMode;

    /**
     * Stores only the host; setup must run before the other methods, because contractView and
     * conditionType are first set there.
     */
    public ConditionEditHelper(AlertEditorHost host) {
        this.host = host;
    }

    /**
     * Reads the condition from the intent and populates the editor views.
     */
    public void setup() {
        // Read first, because the price and percent branches below write into it.
        contractView = host.getContractView();
        Intent intent = getActivityIntent();
        condition = intent.getParcelableExtra("CONDITION_PARCELABLE");
        conditionIndex = intent.getIntExtra("CONDITION_INDEX", -1);
        // An existing condition's type wins; otherwise the CONDITION_TYPE extra is used, and
        // PRICE's code when that is missing too.
        conditionType = ConditionType.fromCode(condition != null ? condition.getData().getType() : intent.getIntExtra("CONDITION_TYPE", ConditionType.PRICE.code()));
        logicBind = condition != null ? condition.getData().getLogicBind() : intent.getStringExtra("LOGIC_BIND");
        editMode = intent.getBooleanExtra("EDIT_MODE", false);
        host.showMessage(conditionType.title());

        if (conditionType == ConditionType.PRICE) {
            if (condition != null) {
                ConditionData.ConditionDataItem item = condition.getData();
                // The item's description goes into the exchangeStr slot and its stored value into
                // the rulesStr slot.
                contractView.setContractFields(item.getContract(), item.getDescription(), item.getValue());
            }
        }

        if (conditionType == ConditionType.PERCENT) {
            if (condition != null) {
                // The percent value is stored as integer text by buildCondition, e.g. "5", so
                // parseInt reads it back; non-integer text would throw NumberFormatException.
                contractView.setResultCode(Integer.parseInt(condition.getData().getValue()));
            }
        }

        //method type spinner
        ArrayAdapter<MethodType> m_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, MethodType.displayValues());
        m_adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        final Spinner methodSpinner = (Spinner) findView(R.id.spinner_method);
        methodSpinner.setAdapter(m_adapter);
        if (conditionType == ConditionType.PRICE && condition != null) {
            // The saved method is restored only for price conditions; otherwise the spinner keeps
            // its first entry.
            methodSpinner.setSelection(m_adapter.getPosition(MethodType.fromCode(condition.getData().getMethod())));
        }

        methodSpinner.setEnabled(!editMode);


        //operator spinner
        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, operators);
        operatorAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        final Spinner operatorSpinner = (Spinner) findView(R.id.spinner_operator);
        operatorSpinner.setAdapter(operatorAdapter);

        if ((conditionType == ConditionType.PRICE || conditionType == ConditionType.PERCENT) && condition != null) {
            // Price and percent conditions restore their saved operator; a new percent condition
            // defaults to index 1.
            operatorSpinner.setSelection(operatorAdapter.getPosition(condition.getData().getOperator()));
        } else if (conditionType == ConditionType.PERCENT) {
            operatorSpinner.setSelection(1);
        }

        operatorSpinner.setEnabled(!editMode);

        //type spinner
        ArrayAdapter<SecurityType> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, SecurityType.displayValues());
        typeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        final Spinner typeSpinner = (Spinner) findView(R.id.spinner_type);
        typeSpinner.setAdapter(typeAdapter);

        // Hints are set for every type, even though these fields are shown only for underlying
        // conditions.
        underlyingEdit = (EditText) findView(R.id.edit_underlying);
        underlyingEdit.setHint(MessageLookup.get(MessageLookup.FIELD_HINT));
        exchangeEdit = (EditText) findView(R.id.edit_exchange);
        exchangeEdit.setHint(MessageLookup.get(MessageLookup.FIELD_HINT));

        if (conditionType == ConditionType.UNDERLYING && condition != null) {
            ConditionData.ConditionDataItem item = condition.getData();
            typeSpinner.setSelection(typeAdapter.getPosition(SecurityType.fromCode(item.getValue())));
            String text = item.getContract();
            // The contract is kept as "underlying@exchange", e.g. "*@ABC" gives an empty
            // underlying field and exchange "ABC"; the text must contain "@" or substring throws.
            int sep = text.indexOf("@");
            underlyingEdit.setText(wildcardToEmpty(text.substring(0, sep)));
            exchangeEdit.setText(wildcardToEmpty(text.substring(sep + 1)));
        }
    }

    /**
     * Creates the intent that opens the contract selection.
     */
    protected Intent createSelectIntent() {
        // The target class comes from ServiceLocator's activity class provider; openContractSelect
        // adds the extras.
        return new Intent(getActivity(), ServiceLocator.getActivityClassProvider().contractSelectActivity());
    }

    protected void startForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Only price conditions are checked: a settings value of 0 is rejected and INVALID_PRICE is
     * shown in the contract view; other types always pass.
     */
    private boolean isPriceValid() {
        boolean ok = true;
        if (conditionType == ConditionType.PRICE) {
            ok = host.getSettings().getValue() != 0;
        }
        if (!ok) {
            contractView.setConditionText(StringResources.getString(R.string.INVALID_PRICE));
        }
        return ok;
    }

    /**
     * Changes visibility of fields depending on the condition type
     */
    public void showFields() {
        // Stays empty for other types and for a price condition without a symbol, so nothing is
        // revealed then.
        int[] ids = new int[]{};
        if (conditionType == ConditionType.PERCENT) {
            ids = percentIds;
        } else if (conditionType == ConditionType.PRICE) {
            // With no symbol yet, contract selection opens instead of revealing the price fields.
            if (contractView.getSymbol() == null) {
                openContractSelect();
            } else {
                ids = contractIds;
                Button chooseContract = (Button) findView(R.id.button_contract);
                chooseContract.setEnabled(!editMode);
                if (!editMode) {
                    // The listener is attached only outside edit mode, matching the disabled
                    // button.
                    chooseContract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openContractSelect();
                        }
                    });
                }
                chooseContract.setText(contractView.getButtonText());
            }
        } else if (conditionType == ConditionType.UNDERLYING) {
            ids = underlyingIds;
        }
        // Fields are only made visible here, never hidden.
        for (int id : ids) {
            findView(id).setVisibility(View.VISIBLE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the request code openContractSelect uses.
        if (requestCode == 1) {
            getActivity();
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle b = data.getExtras();
                ContractSelectedParcelable contract = null;
                if (b != null) {
                    contract = b.getParcelable("atws.contractdetails.data");
                }
                // An OK reply without a contract under "atws.contractdetails.data" is treated like
                // a cancel.
                if (contract != null) {
                    contractView.setContract(contract);
                } else {
                    checkFinish();
                }
                // Returning stops an OK reply from reaching the cancel check below.
                return;
            }
        }
        if (requestCode == 1) {
            getActivity();
            // Cancelling closes the screen only when no contract was chosen earlier, so backing
            // out of a contract change keeps the current one.
            if (resultCode == Activity.RESULT_CANCELED) {
                //if nothing is selected we can't create condition
                checkFinish();
            }
        }
    }

    /**
     * Finishes the activity only while no symbol is set, since a price condition cannot be built
     * without one.
     */
    public void checkFinish() {
        if (contractView.getSymbol() == null) {
            finishActivity();
        }
    }

    private void openContractSelect() {
        // Nothing is launched while the activity is finishing, so a closing screen does not start
        // selection.
        if (!getActivity().isFinishing()) {
            Intent selectIntent = createSelectIntent();
            selectIntent.putExtra("atws.form.selectcontract.returnToParent", true);
            selectIntent.putExtra("atws.form.selectcontract.secTypeFilter", new String[]{SecType.BAG.getCode()});
            startForResult(selectIntent, 1);
        }
    }

    /**
     * A new condition (null) counts as changed, as does any type other than the three handled;
     * price compares contract, method, operator and value.
     */
    public boolean isChanged() {
        if (condition != null) {
            ConditionData.ConditionDataItem cond = condition.getData();
            int type = cond.getType();
            if (type == ConditionType.PRICE.code()) {
                return !(Logger.areEqual(cond.getContract(), contractView.getSymbol()) && Logger.areEqual(cond.getMethod(), getSelectedMethod().code()) && Logger.areEqual(cond.getOperator(), getSelectedOperator()) && Logger.areEqual(cond.getValue(), host.getSettings().toString()));
            } else if (type == ConditionType.UNDERLYING.code()) {
                return !(Logger.areEqual(cond.getContract(), getUnderlyingAndExchange()) && Logger.areEqual(cond.getValue(), getSelectedType().code()));
            } else if (type == ConditionType.PERCENT.code()) {
                return !(Logger.areEqual(cond.getOperator(), getSelectedOperator()) && Logger.areEqual(cond.getValue(), String.valueOf(host.getRequestCode())));
            }
        }
        return true;
    }

    /**
     * Starts every item with the DEFAULT method and bind "n"; only the price branch replaces the
     * method with the spinner's choice.
     */
    private ConditionInfoParcelableWrapper buildCondition() {
        ConditionData.ConditionDataItem cond = new ConditionData.ConditionDataItem();
        cond.setType(conditionType.code());
        cond.setMethod(MethodType.DEFAULT.code());
        cond.setLogicBind("n");

        if (conditionType == ConditionType.PERCENT) {
            cond.setOperator(getSelectedOperator());
            // Percent stores host.getRequestCode() as text, which setup parses back with parseInt.
            cond.setValue(String.valueOf(host.getRequestCode()));
        } else if (conditionType == ConditionType.PRICE) {
            cond.setContract(contractView.getSymbol());
            cond.setDescription(contractView.getButtonText());
            cond.setOperator(getSelectedOperator());
            cond.setMethod(getSelectedMethod().code());
            cond.setValue(host.getSettings().toString());
        } else if (conditionType == ConditionType.UNDERLYING) {
            cond.setContract(getUnderlyingAndExchange());
            cond.setValue(getSelectedType().code());
        }
        return new ConditionInfoParcelableWrapper(cond);
    }

    /**
     * Blank input becomes the wildcard, e.g. "  " gives "*" and " X " gives "X"; wildcardToEmpty
     * reverses it.
     */
    private static String emptyToWildcard(String text) {
        text = text.trim();
        return text == null || text.equals("") ? "*" : text;
    }

    private static String wildcardToEmpty(String text) {
        text = text.trim();
        return text == null || text.equals("*") ? "" : text;
    }

    /**
     * The cast holds because setup fills this spinner with SecurityType values; the same applies
     * to the operator and method getters.
     */
    protected SecurityType getSelectedType() {
        return (SecurityType) ((Spinner) findView(R.id.spinner_type)).getSelectedItem();
    }

    protected String getSelectedOperator() {
        return (String) ((Spinner) findView(R.id.spinner_operator)).getSelectedItem();
    }

    protected MethodType getSelectedMethod() {
        return (MethodType) ((Spinner) findView(R.id.spinner_method)).getSelectedItem();
    }

    protected String getUnderlyingAndExchange() {
        return emptyToWildcard(underlyingEdit.getText().toString()) + "@" + emptyToWildcard(exchangeEdit.getText().toString());
    }

    protected Activity getActivity() {
        return host.getActivity();
    }

    protected void finishActivity() {
        getActivity().finish();
    }

    private Intent getActivityIntent() {
        return host.getIntent();
    }

    /**
     * Returns null when isPriceValid fails, so callers must check before setting the result.
     */
    public Intent buildResultIntent() {
        Intent result = null;
        if (isPriceValid()) {
            result = new Intent();
            result.putExtra("atws.activity.alerts.Condition", buildCondition());
            result.putExtra("atws.activity.alerts.ConditionBind", logicBind);
            result.putExtra("atws.activity.alerts.ConditionIndex", conditionIndex);
        }
        return result;
    }

    public View findView(int id) {
        return host.findViewById(id);
    }
}
