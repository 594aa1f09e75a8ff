package atws.shared.activity.orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import orders.listener.OrderPreviewRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The order preview of the order entry form, in its preview_panel_container: the order's amount,
 * the equity and margins after it, and the preview's warnings and errors. It opens and closes
 * (expanded), and takes the side's colours.
 */
public class PreviewPanel {

    private final OrderHost host;
    private final View container;
    private final View panel;
    private final TextView amountView;
    private final TextView equityView;
    private final TextView marginView;
    private final TextView maintenanceView;
    private final TextView messagesView;
    private boolean expanded;

    public PreviewPanel(OrderHost host) {
        this.host = host;
        container = host.findViewById(IdRes.preview_panel_container);
        panel = LayoutInflater.from(host.getActivity()).inflate(LayoutRes.order_preview_panel, (ViewGroup) container, false);
        ((ViewGroup) container).addView(panel);
        amountView = (TextView) panel.findViewById(IdRes.order_preview_amount);
        equityView = (TextView) panel.findViewById(IdRes.order_preview_equity);
        marginView = (TextView) panel.findViewById(IdRes.order_preview_margin);
        maintenanceView = (TextView) panel.findViewById(IdRes.order_preview_maintenance);
        messagesView = (TextView) panel.findViewById(IdRes.order_preview_messages);
        setExpanded(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Opened, it asks for the order's preview, which update() shows as it comes.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        panel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) {
            host.requestOrderPreview();
        }
    }

    /**
     * The order's amount ("value currency").
     */
    public TextView amountView() {
        return amountView;
    }

    /**
     * Shows a preview reply; a failed one shows its errors only.
     */
    public void update(OrderPreviewRequest.OrderPreviewResponse data) {
        amountView.setText(join(data.getAmounts(), " "));
        equityView.setText(join(data.getEquities(), " "));
        marginView.setText(join(data.getMargins(), " "));
        maintenanceView.setText(join(data.getMaintenances(), " "));
        List<String> messages = new ArrayList<>(data.getErrors());
        messages.addAll(data.getWarnings());
        messagesView.setText(join(messages, "\n"));
        messagesView.setVisibility(messages.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setBackgroundColor(int color) {
        panel.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        ViewGroup group = (ViewGroup) panel;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    public void destroy() {
        ((ViewGroup) container).removeView(panel);
    }

    private static String join(List<String> values, String separator) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(value);
        }
        return text.toString();
    }
}
