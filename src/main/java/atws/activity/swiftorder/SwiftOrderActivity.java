/*
 * An activity that shows a web-driven page through a SwiftOrderFragment and adds native title-bar
 * controls around it. The intent extras feed both sides: the fragment receives all of them as its
 * arguments, while onCreateContent reads the symbol, security type and contract id for the orders
 * button. It also reads an optional flag that locks phones, but not tablets, to landscape. The
 * fragment reports a working quantity back through updateWorkingQty, which rewrites the orders
 * label from any thread, and the help button sends a JSON action message into the page.
 */
package atws.activity.swiftorder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.activity.base.ActivityFragment;
import atws.activity.webdrv.WebDrivenActivity;
import atws.activity.webdrv.WebDrivenFragment;
import atws.activity.webdrv.WebDrivenSubscription;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.resources.StringResources;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;
import contract.ContractId;

public class SwiftOrderActivity<T extends WebDrivenSubscription<?>> extends WebDrivenActivity<T> {

    /**
     * Resolved once when the class loads and reused as the base of the orders button text.
     */
    private static final String ordersLabel = StringResources.get(R.string.OPEN_ORDERS);
    private ContractId conidExchange;
    private String secType;
    private View ordersButton;
    private View configureButton;
    private TextView ordersButtonText;
    private String symbol;

    @Override
    protected ActivityFragment createFragment() {
        return createWebDrivenFragment();
    }

    /**
     * The screen's page is its fragment's swift order subscription (subscribed as the screen shows, which opens the
     * web app channel), once the fragment has made it.
     */
    @Override
    protected PageType<?> getDefaultController() {
        // Falls back to the superclass controller while there is no fragment yet or it has no page
        // type.
        PageType<?> page = getFragment() != null ? getFragment().getPageType() : null;
        return page != null ? page : super.getDefaultController();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // getExtras() is dereferenced directly, so the launching intent must carry extras. The
        // landscape lock applies only on non-tablets, and only when the contractdetails data extra
        // is exactly force_landscape.
        if ("force_landscape".equals(getIntent().getExtras().getString("atws.contractdetails.data")) && !ViewUtils.isTablet()) {
            ActivityHelper.lockOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        symbol = getIntent().getExtras().getString("atws.activity.symbol");
        secType = getIntent().getExtras().getString("atws.activity.secType");
        // Only the conid part of this id is used later, by launchOrders.
        conidExchange = new ContractId(getIntent().getExtras().getString("atws.activity.conidExchange"), false);


        ordersButton = findViewById(R.id.orders_btn);
        ordersButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                launchOrders();
            }
        });
        ordersButtonText = (TextView) ordersButton.findViewById(R.id.orders_btn_text);
        ordersButtonText.setText(ordersLabel);

        configureButton = findViewById(R.id.configure);
        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfigureClick();
            }
        });

        View help = findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDrivenFragment<?> f = (WebDrivenFragment<?>) getFragment();
                // The page receives a fixed JSON message with action help; the cast relies on the
                // fragment made by createWebDrivenFragment.
                String jsonMsg = "{ \"action\": \"help\" }";
                f.sendMessage(jsonMsg);
            }
        });


        // Skipped when no user storage instance exists.
        ActivityTracker tracker = UserPersistentStorage.getInstance();
        if (tracker != null) {
            tracker.onActivityStarted();
        }
    }

    private void onConfigureClick() {
    }

    @Override
    public void onNavMenuClick(View view) {
        // The title navigation button closes this screen.
        finish();
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_swift;
    }

    @Override
    protected WebDrivenFragment createWebDrivenFragment() {
        // Passing the whole extras bundle lets SwiftOrderFragment read conidExchange and
        // bbo_exchange from its arguments.
        WebDrivenFragment f = new SwiftOrderFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }

    private void launchOrders() {
        // The order screen class comes from the service locator and receives the plain conid,
        // symbol and security type.
        Intent intent = new Intent(this, ServiceLocator.getActivityClassProvider().getOrderActivityClass());
        intent.putExtra("atws.activity.conid", conidExchange.getConid());
        intent.putExtra("atws.activity.symbol", symbol);
        intent.putExtra("atws.activity.secType", secType);
        startActivity(intent);
    }

    public void updateWorkingQty(final String workingQty) {
        // Called through the fragment, possibly off the UI thread, so the label change is posted
        // to it. A null or "0" quantity shows the bare label; for example, "5" shows the label
        // followed by " (5)".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (workingQty != null && !workingQty.equals("0")) {
                    ordersButtonText.setText(ordersLabel + " (" + workingQty + ")");
                } else {
                    ordersButtonText.setText(ordersLabel);
                }
            }
        });

    }
}
