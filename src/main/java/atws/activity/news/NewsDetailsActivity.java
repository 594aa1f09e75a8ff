/*
 * Shows one news story's details, using a WebView-based layout, or an install prompt when that
 * layout fails to inflate. onCreateContent reads the order id, contract id and delegate counter
 * from the intent extras. It then reuses a kept NewsDetailsSubscription or creates one, and builds
 * the DetailsHelper that does the loading. The activity then acts as the DetailsHost: it hands the
 * helper its views and progress bar, plus the news panel the story was opened from. Dialogs, keys,
 * the title context menu and page-config actions are routed to the helper, and
 * NewsDetailsSubscription.attach takes that helper through getContractView.
 */
package atws.activity.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import utils.Logger;
import utils.ObjectList;

import atws.activity.base.BaseActivity;
import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.contractdetails.ContractDetailsSubscription;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.app.AppInstance;
import atws.shared.activity.base.ActivitySubscription;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.pageconfig.PageItemsListener;
import atws.shared.resources.StringResources;
import atws.shared.news.DetailsActions;
import atws.shared.news.DetailsHelper;
import atws.shared.news.DetailsHelperBase;
import atws.shared.news.DetailsHost;
import atws.shared.news.DetailsPanel;
import atws.shared.news.DetailsSource;
import atws.shared.news.DetailsSubscriptionHolder;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import contract.ContractId;

import data.quote.QuoteModel;

import model.NewsItem;
import model.ContractAction;

public class NewsDetailsActivity extends BaseActivity implements PageConfigProvider, DetailsHost {

    /**
     * Title bar text view: setTitle writes here, and it is registered for the context menu that
     * the Related Tickers action opens.
     */
    private TextView titleView;
    /**
     * Root content view: either the news layout or the fallback layout with the install button.
     */
    private View contentView3;
    private DetailsHelper helper;
    /**
     * True only when the news layout inflated; it gates the progress bar lookup and the Copy Text
     * action, and is passed to the helper.
     */
    private boolean webViewReady;
    /**
     * Contract the news belongs to, or null when the intent has no conidExchange; getDetailsPage
     * uses it to choose between a contract details page and the general news list.
     */
    private ContractId conid;
    /**
     * Looked up only when webViewReady is true, so it stays null with the fallback layout.
     */
    private ProgressBar progressBar;
    private View nextButton;
    private View prevButton;
    private View navigationView;
    private NewsDetailsSubscription subscription;
    /**
     * Counter of the contract details screen that opened this story, or null when the extra is
     * absent; it is boxed so that absent can be told apart from zero.
     */
    private Integer delegateCounter;

    @Override
    protected PageType<?> getDefaultController() {
        return subscription;
    }

    /**
     * Package-private hook for NewsDetailsSubscription.attach, which passes this helper to the
     * subscription; it is null until onCreateContent has run.
     */
    DetailsHelperBase getContractView() {
        return helper;
    }

    @Override
    public ContractId getConid() {
        return conid;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_news_details;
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
    protected void onCreateContent(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();

        // Reset before the try, so a failed inflate leaves it false.
        webViewReady = false;
        // Inflating the news layout can throw when the system WebView can't be used; the catch
        // falls back to a layout offering to install it.
        try {
            contentView3 = inflater.inflate(R.layout.news_details_facelift, null);
            webViewReady = true;
        } catch (Exception e) {
            // Without a usable WebView, offer to install it from the app market instead
            Logger.logException("Unable to initialize webview", e);
            contentView3 = inflater.inflate(R.layout.no_webview, null);
            Button installBtn = (Button) contentView3.findViewById(R.id.install_button);
            installBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String packageId = ViewUtils.findPackage("com.google.android.webview");
                    // When no package is found, only a warning is logged and no market page opens.
                    if (packageId != null) {
                        AppInstance.instance().openMarket(packageId, false);
                    } else {
                        Logger.warn("Unable to open app market! " + packageId);
                    }
                }
            });
        }

        setContentView(contentView3);

        // Both views come from the title bar built from getTitleLayoutId.
        navigationView = getTitleBar().getNavigationView();

        titleView = (TextView) getTitleBar().getTitleView();

        nextButton = findViewById(R.id.next_news_Button);
        prevButton = findViewById(R.id.prev_news_Button);
        // Both buttons start hidden; the helper reaches them through getNextButton and
        // getPrevButton.
        nextButton.setVisibility(View.GONE);
        ViewUtils.setupButton(nextButton, R.string.NEXT_BUTTON, "NEXT_BUTTON");
        prevButton.setVisibility(View.GONE);
        ViewUtils.setupButton(prevButton, R.string.PREV_BUTTON, "PREV_BUTTON");

        if (webViewReady) {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
        }

        // Non-null when the activity is recreated and its controller was kept, so the loaded state
        // carries over; null on first creation.
        NewsDetailsSubscription oldSub = (NewsDetailsSubscription) getCurrentController();

        Bundle extras = getIntent().getExtras();
        String orderId = extras.getString("atws.act.order.orderId");
        String conidExchange = extras.getString("atws.activity.conidExchange");
        // Null or empty conidExchange leaves conid null, which selects the news list path in
        // getDetailsPage.
        conid = Logger.isEmpty(conidExchange) ? null : new ContractId(conidExchange);
        // Presence is checked with get because getInt returns 0 for a missing key.
        delegateCounter = (extras.get("atws.intent.counter.delegate") == null) ? null : extras.getInt("atws.intent.counter.delegate");

        subscription = oldSub == null ? new NewsDetailsSubscription(orderId, getActivityKey()) : oldSub;

        // Created after the views, conid and subscription are set, so any host getter it calls
        // already returns them.
        helper = new DetailsHelper(this, getIntent(), webViewReady);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        helper.handleContextMenu(menu, v, menuInfo);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = helper.createDialog(id);
        // A null dialog from the helper means the id is not one of its own, so the base class
        // handles it.
        return dialog == null ? super.onCreateDialog(id) : dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        helper.prepareDialog(id, dialog);
        super.onPrepareDialog(id, dialog);

        // For dialog 82, when it accepts page items, three entries are sent with enabled flags.
        // Copy URL needs a link that has a URL, Open in Browser needs any link, and Related
        // Tickers needs at least one ticker.
        if (id == 82) {
            if (dialog instanceof PageItemsListener) {
                NewsItem.Link link = subscription.getLink();
                PageItemsListener listener = (PageItemsListener) dialog;
                ObjectList relatedTickers = helper.getRelatedTickers();

                ArrayList<Pair> itemsList = new ArrayList<Pair>();
                itemsList.add(new Pair<String, Boolean>(StringResources.getString(R.string.COPY_URL), (link != null && link.hasUrl())));
                itemsList.add(new Pair<String, Boolean>(StringResources.getString(R.string.OPEN_IN_BROWSER), link != null));
                itemsList.add(new Pair<String, Boolean>(StringResources.getString(R.string.RELATED_TICKERS), relatedTickers != null && (relatedTickers.size() > 0)));
                listener.onItemsLoaded(itemsList);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper sees the key first; only when it returns false does default key handling run.
        return helper.handleKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void releaseContentView() {
        super.releaseContentView();
        // The helper is released after the base class has released the content view.
        helper.release();
    }

    @Override
    protected boolean needsDrawer() {
        return true;
    }


    @Override
    public void hideProgress() {
        // Progress calls go to the bar found in onCreateContent.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateProgress(int value) {
        progressBar.setProgress(value);
    }

    @Override
    public View getNextButton() {
        return nextButton;
    }

    @Override
    public View getPrevButton() {
        return prevButton;
    }

    @Override
    public View getNavigationView() {
        return navigationView;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public View getContentView() {
        return contentView3;
    }

    @Override
    public void registerTitleContextMenu() {
        registerForContextMenu(titleView);
    }

    @Override
    public DetailsSubscriptionHolder getSubscription() {
        return subscription;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void handleAction(ContractAction action) {
        // The action targets this page's conid, which can be null.
        DetailsActions.perform(action, getConid(), this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setTitle(String title) {
        // Null or empty titles are ignored, so the previous title stays.
        if (Logger.notEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public QuoteModel getDetailsModel() {
        // Null when getDetailsPage finds no source page.
        DetailsPanel page = getDetailsPage();
        return page == null ? null : page.getQuoteModel();
    }

    @Override
    public DetailsPanel getDetailsPage() {
        DetailsSource details;
        if (conid != null) {
            // News opened from contract details use that contract's news page
            ContractDetailsSubscription contractDetailsSubscription = (ContractDetailsSubscription) (delegateCounter == null ? null :
                    SubscriptionManager.getSubscription(new PageType.BaseActivityType(ContractDetailsActivity.class.getName(), delegateCounter)));
            PageType<?> details2 = delegateCounter == null ? null
                    : SubscriptionManager.getSubscription(new PageType.BaseActivityType(ContractDetailsActivity2.class.getName(), delegateCounter));
            if (contractDetailsSubscription != null && conid.equals(contractDetailsSubscription.getContractModel())) {
                details = contractDetailsSubscription.getNewsPage();
            } else if (details2 instanceof ActivitySubscription) {
                // news opened from the default contract details: that screen's news page
                details = ContractDetailsActivity2.findNews((ActivitySubscription<?>) details2);
            } else {
                // The log names which case failed: no classic subscription, or a different
                // contract.
                if (contractDetailsSubscription == null) {
                    Logger.error("NewsListSubscription can not be retrieved contract subscription missing");
                } else {
                    Logger.warn("NewsListSubscription - Different conids! contractDetails:" + contractDetailsSubscription.getContractModel() + " newsDetails:" + conid);
                }
                details = null;
            }
        } else {
            details = SubscriptionManager.getNewsListActivity();
        }

        if (details == null) {
            // Warns only on the news list path, since the contract path has already logged.
            if (conid == null) {
                Logger.warn("NewsListSubscription is not initialized.");
            }
            return null;
        }

        return details.getPanel();
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> list = new ArrayList<PageConfigContext<? extends Object>>();
        Runnable action;

        action = new Runnable() {
            public void run() { helper.copyUrl(); }
        };
        list.add(new PageConfigContext<Object>(StringResources.getString(R.string.COPY_URL),
                                               PageConfigContext.ItemType.ACTION,
                                               action,
                                               null,
                                               "CopyUrl"));

        action = new Runnable() {
            public void run() { helper.openInBrowser(); }
        };
        list.add(new PageConfigContext<Object>(StringResources.getString(R.string.OPEN_IN_BROWSER),
                                               PageConfigContext.ItemType.ACTION,
                                               action,
                                               null,
                                               "OpenInBrowser"));

        if (webViewReady) {
            action = new Runnable() {
                public void run() {
                    helper.copyText();
                }
            };
            list.add(new PageConfigContext<Object>(StringResources.getString(R.string.COPY_TEXT),
                    PageConfigContext.ItemType.ACTION,
                    action,
                    null,
                    "CopyText"));
        }
        action = new Runnable() {
            public void run() { openContextMenu(titleView); }
        };
        list.add(new PageConfigContext<Object>(StringResources.getString(R.string.RELATED_TICKERS),
                                               PageConfigContext.ItemType.ACTION,
                                               action,
                                               null,
                                               "RelatedTickers"));

        return list;
    }
}
