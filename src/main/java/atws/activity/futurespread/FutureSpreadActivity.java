/*
 * Screen for choosing a futures spread for a symbol on one of one or more exchanges. Intent extras
 * carry the conid-exchange string, a single exchange or an exchange list, the symbol and a
 * target-activity flag. onCreateContent reads them, reuses the current FutureSpreadModel only on
 * recreation, and fills a RecyclerView of SpreadRow items once setRows delivers them. Tapping a
 * row stores its id and a description and opens the date dialog; confirming passes the stored id
 * to the model, and showContractDetails opens the add-to-watchlist dialog. The selection, scroll
 * state and exchange survive recreation through the saved bundle.
 */
package atws.activity.futurespread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import atws.activity.base.AddToWatchListDialog;
import atws.activity.base.BaseActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType.BaseActivityType;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.resources.ResourceUtils;
import atws.shared.spread.ContractItem;
import atws.shared.spread.SpreadActionListener;
import atws.shared.spread.SpreadAdapter;
import atws.shared.spread.SpreadDateDialog;
import atws.shared.spread.SpreadRow;
import atws.shared.services.ServiceLocator;
import atws.shared.util.BaseUIUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import contract.AssetClass;
import contract.SecType;

import data.contract.ContractDetails;

import utils.FixGroup;
import utils.Logger;
import utils.ObjectList;

public class FutureSpreadActivity extends BaseActivity<FutureSpreadModel> implements SpreadAdapter.SpreadListener, SpreadActionListener {

    private Spinner exchangeSpinner;
    private TextView symbolView;
    private TextView exchangeView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SpreadAdapter adapter;
    private String frontDate;
    private String backDate;
    private SpreadDateDialog dateDialog;
    private boolean targetActivity;
    private View loadingSign;
    private FutureSpreadModel spreadModel;

    /**
     * Single-exchange form. When this extra is present, onCreateContent uses it and does not read
     * the exchange list.
     */
    public static Intent newIntent(Context context, String conidExchange, String exchange, String symbol, boolean targetActivity) {
        final Intent i = new Intent();
        i.putExtra("atws.activity.conidExchange", conidExchange);
        i.putExtra("atws.activity.exchange", exchange);
        i.putExtra("atws.activity.symbol", symbol);
        i.putExtra("atws.selectcontract.target.activity", targetActivity);
        i.setClass(context, FutureSpreadActivity.class);
        return i;
    }

    /**
     * The one-exchange intent under the name the contract details screen calls.
     */
    public static Intent createIntent(Context context, String conidExchange, String exchange, String symbol, boolean targetActivity) {
        return newIntent(context, conidExchange, exchange, symbol, targetActivity);
    }

    /**
     * Multi-exchange form. It copies the list into a String array extra, which needs every element
     * to be a String for the array copy to succeed. The single exchange extra is left unset, so
     * onCreateContent reads the list.
     */
    public static Intent newIntent(Context context, String conidExchange, ObjectList exchanges, String symbol, boolean targetActivity) {
        final Intent i = new Intent();
        i.putExtra("atws.activity.conidExchange", conidExchange);
        String[] array = new String[exchanges.size()];
        System.arraycopy(exchanges.toArray(), 0, array, 0, array.length);
        i.putExtra("atws.activity.exchangelist", array);
        i.putExtra("atws.activity.symbol", symbol);
        i.putExtra("atws.selectcontract.target.activity", targetActivity);
        i.setClass(context, FutureSpreadActivity.class);
        return i;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_future_spread;
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean allowsMaxWidth() {
        return false;
    }

    @Override
    protected View.OnClickListener createSearchClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContractQuery();
            }
        };
    }

    @Override
    protected void onCreateContent(Bundle icicle) {
        setContentView(R.layout.futures_combo_activity);
        // A navigation tap ends the screen with RESULT_CANCELED, the same as the back button.
        getToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        symbolView = (TextView) findViewById(R.id.symbol);
        exchangeView = (TextView) findViewById(R.id.exchange);
        Bundle bundle = getIntent().getExtras();
        String symbol = "";
        String conidExchange = "";
        FixGroup exchanges = new FixGroup();
        targetActivity = false;
        if (bundle != null) {
            conidExchange = bundle.getString("atws.activity.conidExchange");
            String exchange = bundle.getString("atws.activity.exchange");
            // The list extra is read only when the single exchange extra is absent.
            if (exchange == null) {
                for (String e : bundle.getStringArray("atws.activity.exchangelist")) {
                    exchanges.add(e);
                }
            } else {
                exchanges.add(exchange);
            }
            symbol = bundle.getString("atws.activity.symbol");
            targetActivity = bundle.getBoolean("atws.selectcontract.target.activity");
            symbolView.setText(symbol);
            BaseUIUtil.setAccessibilityId(symbolView, symbol, "SYMBOL");
        }
        // The first exchange is the default; an exchange saved by a previous instance overrides
        // it.
        String selectedExchange = exchanges.getString(0);
        if (icicle != null) {
            String selectedExch = icicle.getString("selectedexchange");
            if (selectedExch != null) {
                selectedExchange = selectedExch;
            }
        }
        loadingSign = findViewById(R.id.loadingSign);
        loadingSign.setVisibility(View.VISIBLE);
        // The current model is reused only when restoring from saved state. A fresh start always
        // builds a new model for the chosen exchange.
        spreadModel = getCurrentController() != null && icicle != null ? getCurrentController() : new FutureSpreadModel(getActivityKey(), conidExchange, selectedExchange, symbol, null, targetActivity);
        exchangeView.setText(spreadModel.getExchange());
        BaseUIUtil.setAccessibilityId(exchangeView, spreadModel.getExchange(), "EXCHANGE");
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        // The overscroll effect appears only when the content is longer than the list.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // hackish way to disable default item update animation
        if(animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
 
        // On recreation with rows already loaded, the list, its scroll position and any pending
        // selection are restored at once instead of waiting for setRows.
        if (icicle != null && spreadModel.getRows() != null) {
            loadingSign.setVisibility(View.GONE);
            adapter = new SpreadAdapter(spreadModel.getRows(), this, icicle);
            recyclerView.setAdapter(adapter);
            layoutManager.onRestoreInstanceState(icicle.getParcelable("frontstate"));
            // selectedcontractid holds frontDate, the chosen contract id, and selectedcontractdate
            // holds backDate, the dialog text. These match the keys written in onSaveStateGuarded.
            frontDate = icicle.getString("selectedcontractid");
            backDate = icicle.getString("selectedcontractdate");
        }
        Spinner headerToRightOfLabel = (Spinner) findViewById(R.id.header_to_right_of_label);
        // The spinner is set up after the model exists because it preselects the model's exchange.
        setupExchangeSpinner(headerToRightOfLabel, this, exchanges);
        BaseUIUtil.setAccessibilityId(headerToRightOfLabel, null, "CONFIG_BTN");
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        // The adapter and the layout manager may still be null; the selection strings and the
        // exchange are saved either way.
        if (adapter != null)
            adapter.saveState(outState);
        if (layoutManager != null) {
            outState.putParcelable("frontstate", layoutManager.onSaveInstanceState());
        }
        outState.putString("selectedcontractid", frontDate);
        outState.putString("selectedcontractdate", backDate);
        outState.putString("selectedexchange", spreadModel.getExchange());
    }

    @Override
    public void onContractSelected(ContractItem contract) {
        // frontDate receives the row's contract id, which is later passed to the model on
        // confirmation; backDate receives the text the date dialog shows.
        frontDate = contract.getContractId();
        if (Logger.isEmpty(contract.getDescription())) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
            // Each leg type is cut to its first three characters, so "Quarterly" becomes "Qua"; an
            // empty type adds nothing.
            String frontType = Logger.isEmpty(contract.getFrontType()) ? "" : contract.getFrontType().substring(0, 3);
            String backType = Logger.isEmpty(contract.getBackType()) ? "" : contract.getBackType().substring(0, 3);
            // The text is the front date and type, a dash, then the back date and type, with dates
            // formatted as MMM dd yyyy in the default locale.
            backDate = sdf.format(contract.getFrontDate()) + " " + frontType + " - " + sdf.format(contract.getBackDate()) + " " + backType;
        } else {
            backDate = contract.getDescription();
        }
        // Dialog 121 is the date dialog; onPrepareDialog refreshes its text each time it is shown
        // again.
        showDialog(121);
    }

    @Override
    public void scrollTo(int layoutPosition) {
        // Scrolls only when the target is at or past the last fully visible item, so rows already
        // on screen do not jump.
        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        if (lastCompletelyVisibleItemPosition <= layoutPosition) {
            layoutManager.scrollToPosition(layoutPosition);
        }
    }

    @Override
    public BaseActivityType getActivityKey() {
        return SubscriptionManager.FUTURE_SPREAD_KEY;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog res;
        if (id == 121) {
            boolean isPlus = BaseUIUtil.getUiMode() == 1;
            dateDialog = new SpreadDateDialog(this, this, backDate, isPlus);
            dateDialog.setOwnerActivity(this);
            res = dateDialog;
        } else if (id == 127) {
            res = createComboDialog();
        } else {
            res = null;
        }
        return res;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Managed dialogs are created once and then reused, so the date text and the watchlist
        // pages are pushed in here on every show, not only at creation.
        if (id == 121) {
            dateDialog = (SpreadDateDialog) dialog;
            dateDialog.setDate(backDate);
        } else if (id == 127) {
            ((AddToWatchListDialog) dialog).setSelectedPages(spreadModel.getPages());
        }
    }

    public void setRows(final List<SpreadRow> rows) {
        // The adapter is built without a saved-state bundle, unlike the restore path in
        // onCreateContent.
        loadingSign.setVisibility(View.GONE);
        adapter = new SpreadAdapter(rows, this, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onShowDelegate() {
        super.onShowDelegate();
        // Registers with the model and marks it active on each show; onPause clears the active
        // flag.
        spreadModel.register(this);
        spreadModel.setActive(true);
    }

    @Override
    public void onPause() {
        // Guards against a pause before the model has been assigned.
        if (spreadModel != null)
            spreadModel.setActive(false);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }

    public void showContractDetails(List<ContractDetails> details) {
        // The details go to the model before dialog 127 is shown; onPrepareDialog then reads the
        // model's pages into the dialog.
        spreadModel.setContractDetails(details);
        showDialog(127);
    }

    private Dialog createComboDialog() {
        return new AddToWatchListDialog(this) {
            @Override
            protected void showMessageWithPage(String title, String pageName, int pageIdx) {
                // When targetActivity is set, the page is opened in quotes instead of being
                // reported in a toast.
                if (targetActivity) {
                    openQuotesActivity(pageName, pageIdx);
                } else {
                    Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void showMessage(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        };
    }

    public void openContractDetails(ContractSelectedParcelable info) {
        // Opens contract details as a transparent activity for the given contract.
        Intent i = new Intent(this, ServiceLocator.getActivityClassProvider().getContractDetailsClass());
        i.putExtra("atws.contractdetails.data", info);
        i.putExtra("atws.activity.transparent", true);
        startActivity(i);
    }

    @Override
    public void onConfirmSelection() {
        // Both confirmation paths select the stored contract and differ only in the showSnackbar
        // flag passed to the model.
        selectContract(true);
    }

    @Override
    public void onConfirmSelectionAlternate() {
        selectContract(false);
    }

    private void openContractQuery() {
        Intent intent = new Intent(this, QueryContractActivity.class);
        List<SecType> supportedTypes = SecType.getSupportedTypes();
        // The filter lists every supported security type except BAG, so the array is sized one
        // below the list.
        String[] ss = new String[supportedTypes.size() - 1];
        for (int i = 0, ssIndex = 0; i < supportedTypes.size(); i++) {
            if (supportedTypes.get(i) != SecType.BAG)
                ss[ssIndex++] = supportedTypes.get(i).toString();
        }
        intent.putExtra("atws.form.selectcontract.secTypeFilter", ss);
        // The secondary filter is stock, company search is limited to futures, and results appear
        // inline.
        intent.putExtra("atws.form.selectcontract.secTypeFilterSecondary", new String[]{AssetClass.CODE_STOCK.toString()});
        intent.putExtra("atws.form.selectcontract.companySearchSecTypes", SecType.FUTURE.toString());
        intent.putExtra("atws.form.selectcontract.inlineSearchMode", true);
        startActivity(intent);
    }

    public void clearSelection() {
        dateDialog = null;
        frontDate = null;
        backDate = null;
        // The adapter must already exist here; the list is redrawn after the selection is reset.
        adapter.resetSelection();
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    private void selectContract(boolean showSnackbar) {
        // Cancels any open date dialog, then hands the stored contract id to the model. With no
        // stored id, a toast asks the user to pick a contract.
        if (dateDialog != null) {
            dateDialog.cancel();
        }
        dateDialog = null;
        adapter.resetSelection();
        if (spreadModel != null) {
            if (Logger.isNotEmpty((CharSequence) frontDate))
                spreadModel.select(frontDate, showSnackbar);
            else
                Toast.makeText(this, R.string.FUTURESCOMBO_SELECT, Toast.LENGTH_LONG).show();
        }
        // The stored selection is cleared even when nothing was sent, so a later confirm needs a
        // fresh row tap.
        frontDate = null;
        backDate = null;
    }

    private void setupExchangeSpinner(Spinner headerToRightOfLabel, Context context, FixGroup exchanges) {
        List<String> exchangesList = Arrays.asList(exchanges.toStringArray());
        exchangeSpinner = headerToRightOfLabel;
        // View-state saving is off; the selected exchange is restored from the saved bundle
        // through the model instead.
        exchangeSpinner.setSaveEnabled(false);
        // With fewer than two exchanges, the spinner is hidden and no listener is attached.
        if (exchangesList.size() >= 2) {
            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.combo_exch_select_spinner_item, exchangesList);
            spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            exchangeSpinner.setAdapter(spinnerAdapter);
            // The model's exchange is preselected, so when the listener sees this item it finds
            // the model's own exchange and does nothing.
            for (int i = 0; i < exchangesList.size(); i++) {
                if (exchangesList.get(i).equals(spreadModel.getExchange())) {
                    exchangeSpinner.setSelection(i);
                    break;
                }
            }
            exchangeSpinner.setVisibility(View.VISIBLE);
            exchangeSpinner.setOnItemSelectedListener(exchangeSelectedListener);
        } else {
            exchangeSpinner.setVisibility(View.GONE);
        }
    }

    private final AdapterView.OnItemSelectedListener exchangeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            final String exchange = (String) exchangeSpinner.getSelectedItem();
            // Picking the exchange already in the model is ignored, which also covers the initial
            // selection callback.
            if (!exchange.equals(spreadModel.getExchange())) {
                // An open date dialog means a selection was in progress, so the dialog and the
                // selection are dropped before the exchange changes.
                if (dateDialog != null) {
                    dateDialog.cancel();
                    clearSelection();
                }
                // The list is emptied and the loading sign stays visible until new rows arrive
                // through setRows.
                recyclerView.setAdapter(null);
                loadingSign.setVisibility(View.VISIBLE);
                exchangeView.setText(exchange);
                spreadModel.setExchange(exchange);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Tap handler for the front date cell; like the back one, it only shows a positioned toast
     * naming the date.
     */
    public void frontDateTapped(final View view) {
        showDatePicker(view, true);
    }

    public void backDateTapped(final View view) {
        showDatePicker(view, false);
    }

    public void showDatePicker(final View view, boolean front) {
        String title = front ? ResourceUtils.getString(R.string.FRONT_DATE) : ResourceUtils.getString(R.string.BACK_DATE);
        // Centres the hint horizontally on the tapped view and places it two view heights below
        // the view's top, plus the toolbar height. For example, a view at left 100, width 80, top
        // 40, height 30 with a 56 toolbar gives x 140 and y 156.
        int x = view.getLeft() + view.getWidth() / 2;
        int y = view.getTop() + view.getHeight() * 2 + getToolbar().getHeight();

        Toast toast = Toast.makeText(this, title, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();
    }

}
