/*
 * Hosts the combo builder web app on its own screen. createIntent packs the contract fields into
 * intent extras, and createWebDrivenFragment passes that whole extras bundle to a
 * WebAppComboFragment as its arguments. onCreateContent reads the symbol and exchange back out of
 * the same extras to fill a custom title header. The watchlist dialog is driven by the
 * subscription: it calls showDialog with id 127 and a list of contract strings, onCreateDialog
 * builds a toast-based AddToWatchListDialog for that id, and onPrepareDialog turns the strings
 * into ContractDetails before the dialog shows.
 */
package atws.activity.combo.webapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import utils.Logger;

import atws.activity.base.AddToWatchListDialog;
import atws.activity.base.ActivityFragment;
import atws.activity.webdrv.WebDrivenActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.activity.options.TradingCapabilities;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import contract.ContractId;

import data.contract.ContractDetails;

import java.util.ArrayList;

/**
 * Web App "Combo Builder" activity
 */
public class WebAppComboActivity<T extends WebAppComboSubscription> extends WebDrivenActivity<T> {
    @Override
    protected ActivityFragment createFragment() {
        // Routing through createWebDrivenFragment means the fragment here is a WebAppComboFragment
        // that carries the intent extras.
        return createWebDrivenFragment();
    }

    /**
     * The screen's page is its fragment's combo subscription (subscribed as the screen shows, which opens the web app
     * channel), once the fragment has made it.
     */
    @Override
    protected PageType<?> getDefaultController() {
        // Either the fragment or its page type can still be null, so both cases fall back to the
        // base default.
        PageType<?> page = getFragment() != null ? getFragment().getPageType() : null;
        return page != null ? page : super.getDefaultController();
    }

    @Override
    protected BackPressAction getBackAction() {
        // Back presses are forwarded to the web app instead of closing the screen; the web app can
        // answer with a "back" action whose exit flag closes it.
        return BackPressAction.SEND_ACTION_TO_WEB_APP;
    }

    /**
     * Combo Builder needs Contract's conid and exchange
     */
    public static Intent createIntent(Context ctx, String conid, String symbol, String undSecType, String exch, String secType, boolean targetActivity) {
        // These keys must match the ones WebAppComboFragment.createSubscription and
        // onCreateContent read back; renaming one side alone leaves that field null.
        Intent i = new Intent();
        i.putExtra("atws.activity.conid", conid);
        i.putExtra("atws.activity.symbol", symbol);
        i.putExtra("atws.activity.underlying.secType", undSecType);
        i.putExtra("atws.activity.secType", secType);
        i.putExtra("atws.activity.exchange", exch);
        i.putExtra("atws.selectcontract.target.activity", targetActivity);
        i.setClass(ctx, WebAppComboActivity.class);
        return i;
    }

    /**
     * Return back to SelectContract to select a new underlying
     */
    protected void launchSelectContract() {
        startActivity(TradingCapabilities.createIntent(this));
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The base content setup runs before the header views are looked up below.
        super.onCreateContent(savedInstanceState);
        if (!ViewUtils.isTablet()) {
            // The orientation is set on phones only; tablets keep the default.
            ActivityHelper.setOrientation(this, 7);
        }

        // Override title bar
        Intent intent = getIntent();
        // With no intent or no extras, both values are null and both header fields are hidden.
        Bundle b = intent != null ? intent.getExtras() : null;

        String symbol = b != null ? b.getString("atws.activity.symbol") : null;
        String exch = b != null ? b.getString("atws.activity.exchange") : null;

        // The header views come from the layout returned by getTitleLayoutId, so that layout must
        // contain header_label with exchange and symbol children.
        View mHeaderLayout = findViewById(R.id.header_label);
        TextView exchange = (TextView) mHeaderLayout.findViewById(R.id.exchange);
        TextView symbolTextView = (TextView) mHeaderLayout.findViewById(R.id.symbol);

        // A null or empty value uses GONE, so the view takes no space; for example, symbol "ABC"
        // with no exchange shows only the symbol.
        if (Logger.isNotEmpty((CharSequence) symbol)) {
            symbolTextView.setVisibility(View.VISIBLE);
            ViewUtils.tagView(symbolTextView, symbol, "SYMBOL");
            symbolTextView.setText(symbol);
        } else {
            symbolTextView.setVisibility(View.GONE);
        }

        if (Logger.isNotEmpty((CharSequence) exch)) {
            exchange.setVisibility(View.VISIBLE);
            ViewUtils.tagView(exchange, exch, "EXCHANGE");
            exchange.setText(exch);
        } else {
            exchange.setVisibility(View.GONE);
        }
    }

    /**
     * Use special custom window header
     */
    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_combo_builder_in_web_app;
    }

    /**
     * Return new WebAppComboFragment as per generic WebApp page
     */
    @Override
    protected WebDrivenFragment createWebDrivenFragment() {
        WebDrivenFragment f = new WebAppComboFragment();
        // The whole extras bundle is passed on, so the fragment reads the same keys createIntent
        // wrote.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    /**
     * Use special implementation of watchlist dialog
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // 127 is the id that WebAppComboSubscription.addToWatchlist passes to showDialog.
        if (id == 127) {
            return new AddToWatchListDialog(this) {
                @Override
                protected void showMessageWithPage(String msg, String action, int page) {
                    // Messages that would open a page become a plain toast; the action and page
                    // arguments are dropped.
                    showToast(msg);
                }

                @Override
                protected void showMessage(String message) {
                    showToast(message);
                }

                private void showToast(String message) {
                    Toast.makeText(WebAppComboActivity.this, message, Toast.LENGTH_LONG).show();
                }
            };
        } else {
            // Handle dialogs from WebApp standard features
            return super.onCreateDialog(id, args);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == 127) {
            // The strings come from the "atws.activity.conidExchange" list that addToWatchlist
            // puts in the dialog arguments; each string becomes one ContractDetails.
            ArrayList<ContractDetails> cds = new ArrayList<ContractDetails>();
            for (String s : args.getStringArrayList("atws.activity.conidExchange")) {
                ContractId cid = new ContractId(s);
                cds.add(new ContractDetails(cid));
            }
            // Use special implementation of watchlist dialog
            AddToWatchListDialog aw = (AddToWatchListDialog) dialog;
            // The cast holds because onCreateDialog returns an AddToWatchListDialog for this same
            // id.
            aw.setSelectedPages(cds);
        } else {
            // Handle dialogs from WebApp standard features
            super.onPrepareDialog(id, dialog, args);
        }
    }
}
