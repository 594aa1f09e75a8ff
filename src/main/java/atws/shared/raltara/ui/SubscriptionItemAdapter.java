/*
 * Supplies the single table column for push messages and the view holder that fills one row
 * layout. The holder looks up its views once in the constructor. bind then copies the message's
 * formatted time, target and extra text into them. updateExpandState sets the chevron, details
 * visibility, open indicator and title weight from the row's expanded flag and the message's
 * active state.
 */
package atws.shared.raltara.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import atws.shared.AppResources.IdRes;
import atws.shared.ui.component.ChevronDrawable;
import atws.shared.ui.component.ChevronView;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.ViewUtils;

import com.raltara.service.PushMessage;

import data.table.TableRow;

public class SubscriptionItemAdapter extends TableColumn<SubscriptionItem> {

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new SubscriptionViewHolder(view);
    }

    protected static class SubscriptionViewHolder extends TableViewHolder {
        private final TextView publishDateView;
        private final TextView publishTimeView;
        private final TextView titleView;
        private final TextView expandDetailsView;
        private final ChevronView chevronView;
        private final TextView showHtmlButton;
        private final View openIndicatorView;

        public SubscriptionViewHolder(View view) {
            super(view);
            publishDateView = (TextView) view.findViewById(IdRes.tws_push_publish_date);
            publishTimeView = (TextView) view.findViewById(IdRes.tws_push_publish_time);
            titleView = (TextView) view.findViewById(IdRes.tws_push_title);
            expandDetailsView = (TextView) view.findViewById(IdRes.tws_push_expand_details);
            chevronView = (ChevronView) view.findViewById(IdRes.tws_push_chevron);
            showHtmlButton = (TextView) view.findViewById(IdRes.tws_push_show_html_button);
            openIndicatorView = view.findViewById(IdRes.tws_push_open_indicator);
            // Hide publish time and the HTML button
            publishTimeView.setVisibility(View.GONE);
            showHtmlButton.setVisibility(View.GONE);
            // Passing null puts a fresh holder into the collapsed, bold-title state before any row
            // is bound.
            updateExpandState(null);
        }

        @Override
        public void bindRow(TableRow item) {
            bind((SubscriptionItem) item);
        }

        public void bind(SubscriptionItem o) {
            final PushMessage message = o.getSubscription();
            publishDateView.setText(message.getFormattedTime());

            // Update title
            titleView.setText(message.getTarget());

            // Update details
            expandDetailsView.setText(message.getExtra());

            // Update other states
            updateExpandState(o);
        }

        private void updateExpandState(SubscriptionItem o) {
            // A null row counts as collapsed; an expanded row gets an up chevron, visible details
            // and the open indicator shown, while a collapsed one gets a down chevron and both
            // hidden.
            boolean expanded = o != null && o.isExpanded();
            chevronView.setDirection(expanded ? ChevronDrawable.Direction.UP : ChevronDrawable.Direction.DOWN);
            expandDetailsView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            ViewUtils.setVisible(openIndicatorView, expanded);
            // Active messages, and the null case, get a bold title and inactive ones a normal
            // title; since expanding a row deactivates its message, an opened message shows normal
            // weight once the row is bound again.
            int style = (o == null || ((SubscriptionItem) o).getSubscription().isActive()) ? Typeface.BOLD : Typeface.NORMAL;
            titleView.setTypeface(Typeface.SERIF, style);
        }
    }
}
