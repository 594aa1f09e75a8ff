/*
 * Market-data section of the contract details. On bind it picks the field lists for the security
 * type, shows the first header field as one label and value row in the section title, and builds a
 * table of the other fields. Each contract change updates that row and, in secondary mode, the
 * table, colouring the value by price state. A security type without a mapping gets empty lists
 * and a hidden section.
 */
package atws.activity.contractdetails2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import utils.Logger;

import account2.Control;
import account2.ContractRecord;

import atws.app.R;
import atws.shared.persistent.PersistentPageType;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import columns.ColumnSet;

import contract.ContractInfo;
import contract.SecType;

import java.util.ArrayList;
import java.util.List;

class MktDataSection extends ContractDetailsBaseView {

    public static PersistentPageType sectionKey = PersistentPageType.MKT_DATA;
    private MktDataRow rowAdapter;
    private MktDataTable mktDataTable;
    private ColumnSet primaryFieldSet;
    private ColumnSet secondaryFieldSet;
    private List<ResponseSink> valueFields;
    private List<ResponseSink> secondaryFields;
    private List<ResponseSink> labelFields;

    /**
     * Returns the full field set in secondary mode and only the header set otherwise; both stay
     * null until onBind.
     */
    @Override
    public ColumnSet getColumnSet() {
        return isSecondaryMode() ? primaryFieldSet : secondaryFieldSet;
    }
    
    MktDataSection(ViewGroup parent, ContractDetailsHost host, ContractInfo contractInfo) {
        super(sectionKey.getKey(), parent, host, contractInfo, R.layout.contract_details_section_mkt_data, sectionKey.getTitle());
    }

    @Override
    protected void onBind(Object data) {
        SecType secType = SecType.fromCode(getRecord().getSecType());
        if (secType.equals(SecType.STOCK) || secType.equals(SecType.CFD)) {
            valueFields = ResponseSink.STOCK_FIELDS;
            secondaryFields = ResponseSink.STOCK_HEADER_FIELDS;
        } else if (secType.equals(SecType.FUTURE)) {
            valueFields = ResponseSink.FUTURE_FIELDS;
            secondaryFields = ResponseSink.FUTURE_HEADER_FIELDS;

        } else if (secType.equals(SecType.OPTION) || secType.equals(SecType.FUTURES_OPTION) || secType.equals(SecType.BAG)) {
            valueFields = ResponseSink.OPTION_FIELDS;
            secondaryFields = ResponseSink.OPTION_HEADER_FIELDS;
        } else if (secType.equals(SecType.INDEX)) {
            valueFields = ResponseSink.INDEX_FIELDS;
            secondaryFields = ResponseSink.INDEX_HEADER_FIELDS;
        } else if (secType.equals(SecType.WARRANT) || secType.equals(SecType.IOPTION)) {
            valueFields = ResponseSink.WARRANT_FIELDS;
            secondaryFields = ResponseSink.WARRANT_HEADER_FIELDS;
        } else if (secType.equals(SecType.FOREX) || secType.equals(SecType.COMMODITY)) {
            valueFields = ResponseSink.FOREX_FIELDS;
            secondaryFields = ResponseSink.FOREX_HEADER_FIELDS;
        } else {
            valueFields = new ArrayList<>();
            secondaryFields = new ArrayList<>();
            getView().setVisibility(View.GONE);
        }
        // The table gets the value fields minus every header field, so no field appears both in
        // the title row and in the table.
        labelFields = new ArrayList<>(valueFields);
        labelFields.removeAll(secondaryFields);
        primaryFieldSet = ResponseSink.toColumnSet(valueFields);
        secondaryFieldSet = ResponseSink.toColumnSet(secondaryFields);
        // The row shows only the first header field.
        rowAdapter = new MktDataRow(getView(), secondaryFields);
    }

    @Override
    protected View createHeaderView(String title) {

        View view = super.createHeaderView(title);

        ViewGroup extra = (ViewGroup) view.findViewById(R.id.sectionTitleExtraContainer);
        LayoutInflater.from(view.getContext()).inflate(R.layout.contract_details_section_mkt_data_value, extra);

        return view;
    }

    @Override
    protected void initViews() {
        // Depends on labelFields, which onBind computes.
        mktDataTable = new MktDataTable(getHost(), getRecord(), labelFields);
    }

    @Override
    public void onContractChanged(ContractRecord contract) {

        // The row is always updated; the table is updated only in secondary mode and once
        // initViews has built it.
        int state = ActivityHelper.resolveState(contract, contract.getPriceState(), false);
        rowAdapter.updateValue(contract, state);
        if (isSecondaryMode() && mktDataTable != null) {
            mktDataTable.update(contract, state);
        }
    }

    /**
     * Single label and value pair in the section title; its theme colours are read once, in the
     * constructor.
     */
    private class MktDataRow {

        private final TextView valueView;
        private final TextView labelView;
        private final int delayedBg;
        private final int frozenFg;
        private final int primaryText;
        private final int haltedBg;
        private ResponseSink field;
        private final int haltedFg;

        MktDataRow(View row, List<ResponseSink> columns) {
            this.valueView = (TextView) row.findViewById(R.id.value);
            this.labelView = (TextView) row.findViewById(R.id.label);
            // With no header fields, field stays null and the row keeps an empty value.
            if (columns.size() > 0) {
                field = columns.get(0);
                labelView.setText(field.getLabel());
            }
            // Both views start hidden and are shown by the first non-empty value; they are not
            // hidden again if the value later becomes empty.
            valueView.setVisibility(View.GONE);
            labelView.setVisibility(View.GONE);
            Context c = row.getContext();
            haltedBg = ViewUtils.getThemeColor(c, R.attr.halted_bg);
            delayedBg = ViewUtils.getThemeColor(c, R.attr.delayed_bg);
            primaryText = ViewUtils.getThemeColor(c, R.attr.primary_text);
            haltedFg = ViewUtils.getThemeColor(c, R.attr.halted_fg);
            frozenFg = ViewUtils.getThemeColor(c, R.attr.frozen_fg);
        }

        void updateValue(ContractRecord contract, int priceState) {

            String value = "";

            if (field != null) {
                value = field.formatValue(contract);
            }
            if (Logger.isNotEmpty(value)) {
                valueView.setVisibility(View.VISIBLE);
                labelView.setVisibility(View.VISIBLE);
            }
            valueView.setText(value);
            applyColors(valueView, priceState);
        }

        private void applyColors(TextView view, int priceState) {

            // State 1 selects delayedBg, and state 5 selects the halted colours unless demo mode
            // is forced, in which case it falls back to a transparent background and primary text.
            // State 6 selects frozenFg text; any other state gets a transparent background and
            // primary text.
            boolean isHalted = priceState == 5 && !Control.getInstance().getReadOnlyState().isDemoForced();

            view.setBackgroundColor(priceState == 1 ? delayedBg : isHalted ? haltedBg : StringResources.getColor(R.color.transparent_black));

            view.setTextColor(isHalted ? haltedFg : priceState == 6 ? frozenFg : primaryText);
        }
    }
}
