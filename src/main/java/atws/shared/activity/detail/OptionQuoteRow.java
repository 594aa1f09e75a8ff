/*
 * Fills the contract-data section of a contract details screen with value rows (open, close,
 * volume, average volume, EPS, P/E, implied and historical volatility) and, for combos, a list of
 * legs. The Activity constructor chooses the layout. Contracts with legs hide most rows and show
 * an expandable legs list. Other contracts hide either the option-stats or the earnings block and
 * set the option and futures buttons. bindQuote pushes each quote update into the rows and redraws
 * the legs when the symbol changes. bindState recolours rows for halted or frozen states, and
 * saveState keeps the legs expansion across recreation.
 */
package atws.shared.activity.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.AppResources.AttrRes;
import atws.shared.AppResources.BackgroundRes;
import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.AppResources.StringRes;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.ChevronDrawable;
import atws.shared.ui.component.ChevronView;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.ui.table.TableBinder;
import atws.shared.ui.table.TableRowSource;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.SecType;
import contract.SymbolInfo;

import account2.ContractRecord;
import account2.Control;

import columns.Columns;

import utils.Logger;

/**
 * Manages layout behaviour in contract details.
 */
public abstract class OptionQuoteRow extends QuoteRowBase {
    protected final ValueRow openRow;
    protected final ValueRow closeRow;
    protected final ValueRow volumeRow;
    protected final ValueRow avgVolumeRow;
    protected final ValueRow epsRow;
    protected final ValueRow peRow;
    protected final ValueRow impVolRow;
    protected final ValueRow histVolRow;
    /**
     * Assigned only in the Activity constructor; bindState and setBg iterate over it.
     */
    protected ValueRow[] rows;
    private int primaryTextColor;
    private int haltedColor;
    private int frozenColor;
    private OptionsButtonsPanel buttonsPanel;
    /**
     * Captured at construction; it later gates the futures button on every quote update.
     */
    private boolean optionStats = false;
    private int buyColor;
    private int sellColor;
    private ViewGroup legsDescription;
    private ChevronView legsChevron;
    private View legsSection;
    /**
     * Starts expanded and is overwritten from saved state when there is any.
     */
    private boolean legsExpanded = true;
    private boolean hasLegs = false;
    /**
     * The last legs text that was parsed. bindQuote compares it with the quote's symbol to decide
     * whether to redraw.
     */
    private String legsText;
    private TextView legsCount;
    /**
     * Hidden when the contract has no additional stats.
     */
    private static List<Integer> noStatsHiddenIds = Arrays.asList(
            IdRes.volume,
            IdRes.avg_daily_volume
    );
    /**
     * Hidden for contracts with legs, leaving room for the legs container.
     */
    private static List<Integer> legsHiddenIds = Arrays.asList(
            IdRes.symbol,
            IdRes.volume,
            IdRes.avg_daily_volume,
            IdRes.open,
            IdRes.option_stats_container,
            IdRes.earnings_container,
            IdRes.close
    );

    private final View.OnClickListener legsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Contracts without a leg details section ignore clicks.
            if (legsSection != null) {
                toggleLegs();
            }
        }
    };

    public OptionQuoteRow(View parent, SymbolInfo si) {
        super(parent, Control.getInstance().findContractByKey(si));
        ViewGroup contractData = (ViewGroup) parent.findViewById(getContractDataId());

        openRow = new ValueLabelRow(contractData, IdRes.open, getOpenLabel());
        closeRow = new ValueLabelRow(contractData, IdRes.close, getCloseLabel());
        volumeRow = new ValueLabelRow(contractData, IdRes.volume, getVolumeLabel());
        avgVolumeRow = new ValueLabelRow(contractData, IdRes.avg_daily_volume, getAverageLabel());
        epsRow = new ValueLabelRow(contractData, IdRes.eps, getEpsLabel());
        peRow = new ValueLabelRow(contractData, IdRes.pe, getPeLabel());
        impVolRow = new ValueLabelRow(contractData, IdRes.imp_vol, getImpVolLabel());
        histVolRow = new ValueLabelRow(contractData, IdRes.hist_vol, getHistVolLabel());

        Context context = parent.getContext();
        primaryTextColor = ViewUtils.getThemeColor(context, AttrRes.primary_text);
        haltedColor = ViewUtils.getThemeColor(context, AttrRes.halted_fg);
        // The colours are resolved here so the View-only constructor has them too; the Activity
        // constructor resolves them again along with buy and sell.
        frozenColor = ViewUtils.getThemeColor(context, AttrRes.frozen_fg);
    }

    public OptionQuoteRow(Activity activity, SymbolInfo si, OptionsButtonsPanel buttonsPanel, Bundle savedInstanceState) {
        this(activity.getWindow().getDecorView(), si);

        ViewGroup contractData = (ViewGroup) activity.findViewById(getContractDataId());

        boolean hasEarnings = si.hasEarnings();

        primaryTextColor = ViewUtils.getThemeColor(activity, AttrRes.primary_text);
        haltedColor = ViewUtils.getThemeColor(activity, AttrRes.halted_fg);
        frozenColor = ViewUtils.getThemeColor(activity, AttrRes.frozen_fg);
        buyColor = ViewUtils.getThemeColor(activity, AttrRes.buy_blue_100);
        sellColor = ViewUtils.getThemeColor(activity, AttrRes.negative_red_100);

        optionStats = si.hasOptionStats();
        // All eight rows receive the halted colour and the background colour; the frozen colour is
        // applied only to a subset.
        rows = new ValueRow[] {volumeRow, avgVolumeRow, epsRow, peRow, openRow, closeRow, impVolRow, histVolRow};

        this.buttonsPanel = buttonsPanel;

        if (si.hasLegs()) {
            hasLegs = true;
            for (Integer integer : legsHiddenIds) {
                View view = contractData.findViewById(integer);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            View legs = contractData.findViewById(IdRes.legs_container);
            if (legs != null) {
                legs.setVisibility(View.VISIBLE);
            } else {
                // Layouts without a separate legs container are searched for the leg views in
                // contractData itself.
                legs = contractData;
            }
            legsDescription = (LinearLayout) legs.findViewById(IdRes.legs_details_description);
            legsText = si.getLegsString();

            legsSection = legs.findViewById(IdRes.leg_details_section);
            legsChevron = (ChevronView) legs.findViewById(IdRes.leg_details_expansion);
            // Expansion is restored only from a saved state. setLegsExpanded dereferences
            // legsChevron, hence the null check.
            if (savedInstanceState != null) {
                legsExpanded = savedInstanceState.getBoolean("legs_expanded");
                if (legsChevron != null) {
                    setLegsExpanded(legsExpanded);
                }
            }
            if (legsChevron != null) {
                legsChevron.setOnClickListener(legsToggleListener);
            }

            View legsDetailsHeader = legs.findViewById(IdRes.legs_details_header);
            if (legsDetailsHeader != null) {
                legsDetailsHeader.setOnClickListener(legsToggleListener);
            }

            // The legs are parsed once here; later changes come through bindQuote.
            List<List<String>> legsList = parseLegs(legsText);
            legsCount = (TextView) legs.findViewById(IdRes.legs_sum);
            updateLegsDetails(legsList);

            // buttonsPanel is used without a null check on this path, so it must be non-null for
            // contracts with legs.
            buttonsPanel.setLegsDetailsVisible();
            buttonsPanel.setOptionsVisible(false);
            buttonsPanel.setFuturesVisible(false);
        } else {
            // Contracts with earnings hide the option-stats container, and all others hide the
            // earnings container, so at most one of the two stays.
            View stats = contractData.findViewById(hasEarnings ? IdRes.option_stats_container : IdRes.earnings_container);
            if (stats != null) {
                stats.setVisibility(View.GONE);
            }
            updateOptionButtons(si.getSecTypes(), si.hasOptionStats());

            if (!si.hasAdditionalStats()) {
                for (Integer integer : noStatsHiddenIds) {
                    View view = contractData.findViewById(integer);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
                // Below 550 dp, close is moved from the right column to index 3 of the left
                // column, which needs at least three children already there. Wider screens hide
                // the left column instead.
                if (ViewUtils.getScreenWidthDp() < 550) {
                    View close = contractData.findViewById(IdRes.close);
                    LinearLayout leftColumn = (LinearLayout) contractData.findViewById(IdRes.leftColumn);
                    LinearLayout rightColumn = (LinearLayout) contractData.findViewById(IdRes.rightColumn);
                    rightColumn.removeView(close);
                    leftColumn.addView(close, 3);
                } else {
                    LinearLayout leftColumn = (LinearLayout) contractData.findViewById(IdRes.leftColumn);
                    leftColumn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateLegsDetails(List<List<String>> legsList) {
        // An empty list leaves both the count and the existing leg views untouched.
        if (legsList.size() > 0) {
            if (legsCount != null) {
                legsCount.setText("" + legsList.size());
            }
            fillLegs(legsDescription, legsList, buyColor, sellColor);
        }
    }

    /**
     * Each leg inflates one combo_legs_details row, and token i fills child i. Tokens beyond the
     * row's children, where getChildAt returns null, and empty tokens are skipped and keep the
     * inflated state. A token containing the localized BUY text is coloured buyColor, one
     * containing SELL is coloured sellColor, and any other keeps its default. The parent is asked
     * to lay out again even when legsList is null.
     */
    public static void fillLegs(ViewGroup descriptionView, List<List<String>> legsList, int buyColor, int sellColor) {
        if (descriptionView != null && legsList != null) {
            Context context = descriptionView.getContext();
            descriptionView.removeAllViews();
            for (List<String> legTokens : legsList) {
                LinearLayout parent = (LinearLayout) LayoutInflater.from(context).inflate(LayoutRes.combo_legs_details, descriptionView, false);
                for (int i = 0; i < legTokens.size(); i++) {
                    AdjustableTextView tv = (AdjustableTextView) parent.getChildAt(i);
                    String token = legTokens.get(i);
                    if (tv != null && Logger.isNotEmpty(token)) {
                        if (Logger.containsText(token, StringResources.getString(StringRes.BUY))) {
                            tv.setTextColor(buyColor);
                        } else if (Logger.containsText(token, StringResources.getString(StringRes.SELL))) {
                            tv.setTextColor(sellColor);
                        }
                        tv.setText(token);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                descriptionView.addView(parent);
            }
        }
        if (descriptionView != null) {
            descriptionView.getParent().requestLayout();
        }
    }

    /**
     * Legs are separated by "<br>" and tokens by single spaces. "BUY 1 AAPL<br>SELL 2 MSFT" gives
     * [[BUY, 1, AAPL], [SELL, 2, MSFT]], and null gives an empty list. An empty string gives one
     * leg holding one empty token. A double space makes an empty token, which still takes a child
     * index in fillLegs.
     */
    public static List<List<String>> parseLegs(final String legsString) {
        List<List<String>> out = new ArrayList<List<String>>();
        if (legsString != null) {
            String[] legs = legsString.split("<br>");
            if (legs != null) {
                for (String leg : legs) {
                    String[] tokens = leg.split(" ");
                    if (tokens != null) {
                        out.add(new ArrayList<String>(Arrays.asList(tokens)));
                    }
                }
            }
        }
        return out;
    }

    private int getContractDataId() {
        return IdRes.contract_data;
    }

    @Override
    protected int getDefaultBg() {
        return StringResources.getColor(BackgroundRes.transparent_black);
    }

    /**
     * The label getters are called from this class's constructor, before a subclass's own fields
     * are initialized, so overrides must not depend on those fields.
     */
    @SuppressWarnings({"WeakerAccess"})
    protected int getOpenLabel() {
        return StringRes.OPEN_LABEL_LONG;
    }

    @SuppressWarnings({"WeakerAccess"})
    protected int getCloseLabel() {
        return StringRes.CLOSE_LABEL_LONG;
    }

    @SuppressWarnings({"WeakerAccess"})
    protected int getVolumeLabel() {
        return StringRes.TODAY_LONG;
    }

    @SuppressWarnings({"WeakerAccess"})
    protected int getAverageLabel() {
        return StringRes.AVERAGE_LONG;
    }

    @SuppressWarnings({"WeakerAccess", "WeakerAccess"})
    protected int getEpsLabel() {
        return StringRes.EPS_LABEL;
    }

    @SuppressWarnings({"WeakerAccess", "WeakerAccess"})
    protected int getPeLabel() {
        return StringRes.PE_LABEL;
    }

    @SuppressWarnings({"WeakerAccess"})
    protected int getImpVolLabel() {
        return StringRes.IMP_VOL_LONG;
    }

    @SuppressWarnings({"WeakerAccess"})
    protected int getHistVolLabel() {
        return StringRes.HIST_VOL_LONG;
    }

    @Override
    protected void bindQuote(ContractRecord quote) {
        TableRowSource source = getTable();
        TableBinder.bind(source, openRow.getValueView(), quote.getOpenPrice());
        TableBinder.bind(source, closeRow.getValueView(), quote.getClosePrice());

        openRow.setValue(quote.getOpenPrice());
        closeRow.setValue(quote.getClosePrice());

        volumeRow.setValue(quote.getVolume());
        avgVolumeRow.setValue(quote.getAverageVolume());

        peRow.setValue(quote.getFieldValue(Columns.PE_RATIO));
        epsRow.setValue(quote.getFieldValue(Columns.EPS));

        impVolRow.setValue(quote.getFieldValue(Columns.IMPLIED_VOLATILITY));
        histVolRow.setValue(quote.getFieldValue(Columns.HISTORICAL_VOLATILITY));

        String symbol = quote.getSymbol();

        // Only combos with a description view get here. The symbol is treated as a legs string and
        // is re-parsed only when it differs from the stored text.
        if (legsDescription != null && !Logger.equal(legsText, Logger.normalize(symbol))) {
            legsText = symbol;
            List<List<String>> legsList = parseLegs(legsText);
            if (legsList.size() > 0) {
                updateLegsDetails(legsList);
            }
        }
        // For contracts without legs, options visibility follows the quote's sec types. Futures
        // visibility stays gated by the stats flag captured at construction.
        if (!hasLegs) {
            updateOptionButtons(quote.getSecTypes(), optionStats);
        }
    }

    @Override
    protected void bindState(ContractRecord quote, int state) {
        super.bindState(quote, state);
        // state 5: trading halted
        boolean halted = (state == 5 && !Control.getInstance().getReadOnlyState().isReadOnly());
        int textColor = halted ? haltedColor : primaryTextColor;
        for (ValueRow valueRow : rows) {
            valueRow.setTextColor(textColor);
        }
        if (!halted) {
            // state 6: frozen
            boolean frozen = state == 6;
            // For a frozen state (6), only open, close, volume and average volume take
            // frozenColor; EPS, P/E and the volatility rows keep the primary colour set just
            // above.
            int frozenTextColor = frozen ? frozenColor : primaryTextColor;

            openRow.setTextColor(frozenTextColor);
            closeRow.setTextColor(frozenTextColor);

            volumeRow.setTextColor(frozenTextColor);
            avgVolumeRow.setTextColor(frozenTextColor);
        }
    }

    @Override
    protected void setBg(int rowColor) {
        for (ValueRow valueRow : rows) {
            valueRow.setBackgroundColor(rowColor);
        }
    }

    private void toggleLegs() {
        setLegsExpanded(!legsExpanded);
    }

    private void setLegsExpanded(boolean expanded) {
        legsExpanded = expanded;
        ViewUtils.setVisible(legsSection, expanded);
        // The chevron points up while the section is visible and down while it is collapsed.
        legsChevron.setDirection(expanded ? ChevronDrawable.Direction.UP : ChevronDrawable.Direction.DOWN);
    }

    private void updateOptionButtons(String secTypes, boolean optionStats) {
        if (buttonsPanel != null) {
            // The options button needs the option code in secTypes. The futures button also needs
            // the future code plus the optionStats flag, so a secTypes string holding only the
            // option code shows just the options button.
            buttonsPanel.setOptionsVisible(!Logger.isEmpty(secTypes) && secTypes.contains(SecType.OPTION.getCode()));
            buttonsPanel.setFuturesVisible(!Logger.isEmpty(secTypes) && secTypes.contains(SecType.FUTURE.getCode()) && optionStats);
        }
    }

    public void saveState(Bundle outState) {
        // This key must match the one read back in the Activity constructor.
        outState.putBoolean("legs_expanded", legsExpanded);
    }
}
