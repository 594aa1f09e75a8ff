/*
 * Shows a combo contract's legs as rows of words. The record's legs text is split into legs on
 * "<br>" and into fields on spaces; each leg is inflated as a row of text views, buy and sell
 * words are coloured from the theme, and the leg count is shown in the section header. onBind
 * reads the first text, initViews fills the container and wires the details button to the host,
 * and onContractChanged refills the container when the text changes.
 */
package atws.activity.contractdetails2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import utils.Logger;

import account2.ContractRecord;

import atws.app.R;
import atws.shared.persistent.PersistentPageType;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.util.ViewUtils;

import columns.ColumnIds;
import columns.ColumnSet;

import contract.ContractInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LegsSection extends ContractDetailsBaseView {

    public static PersistentPageType sectionKey = PersistentPageType.LEG;

    private Button detailsButton;
    private LinearLayout legsContainer;
    private String legsText;
    private TextView sumView;
    private int buyColor;
    private int sellColor;
    private View headerView;

    /**
     * Symbol, description and combo legs are the only columns this section asks for.
     */
    private static final ColumnSet legFields = new ColumnSet(ColumnIds.SYMBOL, ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.COMBO_LEGS);

    LegsSection(ViewGroup parent, ContractDetailsHost host, ContractInfo contractInfo) {
        super(sectionKey.getKey(), parent, host, contractInfo, R.layout.contract_details_section_legs, sectionKey.getTitle());
    }

    @Override
    protected void onBind(Object dummy) {
        buyColor = ViewUtils.getThemeColor(getHost().getActivity(), R.attr.buy_blue_100);
        sellColor = ViewUtils.getThemeColor(getHost().getActivity(), R.attr.negative_red_100);
        sumView = (TextView) headerView.findViewById(R.id.legs_sum);
        legsText = getRecord().getLegs();
        List<List<String>> result = parseLegs(legsText);
        if (result.size() > 0 && (sumView != null)) {
            sumView.setText(result.size() + "");
        }
    }

    @Override
    protected View createHeaderView(String title) {
        // Inflates the leg-count header into the title's extra container and keeps the returned
        // view for onBind.
        View view = super.createHeaderView(title);

        ViewGroup extra = (ViewGroup) view.findViewById(R.id.sectionTitleExtraContainer);
        headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.combo_legs_section_header, extra);

        return view;
    }

    @Override
    protected void initViews() {

        View view = getView();

        legsContainer = (LinearLayout) view.findViewById(R.id.legs_details_description);
        detailsButton = (Button) view.findViewById(R.id.legs_details_button);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHost().openLegsDetails();
            }
        });
        // Uses the text stored by onBind, so it relies on onBind having run first.
        updateLegs(parseLegs(legsText));
    }

    @Override
    public ColumnSet getColumnSet() {
        return legFields;
    }

    @Override
    public void onContractChanged(ContractRecord contract) {
        String legsText = contract.getLegs();
        // Treats null as empty when comparing and does nothing until initViews has found the
        // container. A new text that yields no legs is stored, but the old rows stay on screen.
        if (legsContainer != null && !Logger.equalsNullSafe(this.legsText, Logger.emptyIfNull(legsText))) {
            this.legsText = legsText;
            List<List<String>> result = parseLegs(this.legsText);
            if (result.size() > 0) {
                updateLegs(result);
            }
        }
    }

    private void updateLegs(List<List<String>> result) {
        if (result.size() > 0) {
            if (sumView != null) {
                sumView.setText(result.size() + "");
            }
            fillLegsContainer(legsContainer, result, buyColor, sellColor);
        }
    }

    /**
     * Clears the container and adds one inflated row for each leg, filling only as many child
     * views as both the row layout and the leg provide; extra words are dropped and unused views
     * keep their layout visibility. A word equal, ignoring case, to the localised Buy or Sell
     * string gets the buy or sell colour.
     */
    public static void fillLegsContainer(ViewGroup legsContainer, List<List<String>> result, int buyColor, int sellColor) {
        if (legsContainer != null && result != null) {
            Context c = legsContainer.getContext();
            legsContainer.removeAllViews();
            for (List<String> line : result) {
                LinearLayout legLine = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.combo_legs_details, legsContainer, false);
                int max = Math.min(legLine.getChildCount(), line.size());
                for (int i = 0; i < max; i++) {
                    AdjustableTextView field = (AdjustableTextView) legLine.getChildAt(i);
                    String str = line.get(i);
                    if (Logger.equalsIgnoreCase(str, StringResources.getString(R.string.BUY))) {
                        field.setTextColor(buyColor);
                    } else if (Logger.equalsIgnoreCase(str, StringResources.getString(R.string.SELL))) {
                        field.setTextColor(sellColor);
                    }
                    field.setText(str);
                    field.setVisibility(View.VISIBLE);
                }
                legsContainer.addView(legLine);
            }
        }
    }

    /**
     * Null gives an empty list. Otherwise each piece between "<br>" becomes a list of its
     * space-separated words, e.g. "BUY 1 X<br>SELL 2 Y" gives [[BUY, 1, X], [SELL, 2, Y]]. A
     * double space yields an empty word, and an empty string gives one leg holding one empty word.
     */
    public static List<List<String>> parseLegs(String legsText) {

        List<List<String>> result = new ArrayList<List<String>>();
        if (legsText != null) {
            String[] legs = legsText.split("<br>");
            if (legs != null) {
                for (String leg : legs) {
                    String[] items = leg.split(" ");
                    if (items != null) {
                        List<String> legItems = new ArrayList<String>(Arrays.asList(items));
                        result.add(legItems);
                    }
                }
            }
        }
        return result;

    }
}
