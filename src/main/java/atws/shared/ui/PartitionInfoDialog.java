/*
 * Shows a non-cancelable dialog that explains account partitions. create fills the subheader and
 * the message from string resources using plain names. Each time the dialog is shown it requests
 * links, and once they arrive it rewrites the message with clickable anchors for the names it
 * found. OK or Back dismisses the dialog, and each dismissal is reported to DismissHandler with
 * the activity and its intent.
 */
package atws.shared.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import account2.LinkRepository;
import links.Link;
import links.LinkType;
import links.LinksCallback;
import utils.Logger;

import atws.shared.AppResources;
import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.AppResources.StringRes;
import atws.shared.app.BaseDialog;
import atws.shared.app.DismissHandler;
import atws.shared.app.UiThread;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class PartitionInfoDialog extends BaseDialog {

    /**
     * Inflated by a field initializer, which runs after the BaseDialog constructor and before the
     * constructor body, so setView receives a view; an override of getLayoutResId therefore runs
     * before any subclass field is set.
     */
    private View contentView = getLayoutInflater().inflate(getLayoutResId(), null);

    protected int getLayoutResId() {
        return LayoutRes.partition_info_disclaimer;
    }

    @Override
    public View getView() {
        return contentView;
    }

    public static Dialog create(Activity activity) {
        PartitionInfoDialog dialog = new PartitionInfoDialog(activity);
        TextView subHeader = (TextView) dialog.getView().findViewById(IdRes.subheader);
        subHeader.setText("(" + StringResources.get(StringRes.ACCOUNT_PARTITIONS) + ")");
        TextView messageTextView = (TextView) dialog.getView().findViewById(IdRes.message);
        // The template takes a separator and the two names; this first text uses plain names, so
        // the dialog reads correctly before the links arrive or without them.
        String partitionInfoTemplate = StringResources
                .format(StringRes.PARTITIONS_INFO_MESSAGE, "<br/><br/>", StringResources.get(StringRes.ACCOUNT_PARTITIONS), StringResources.get(StringRes.INVERSTORS_MARKETPLACE));
        messageTextView.setText(ViewUtils.fromHtml(partitionInfoTemplate));
        loadLinks(dialog, messageTextView);
        return dialog;
    }

    private static void loadLinks(Dialog dialog, final TextView messageTextView) {
        // The request starts when the dialog is shown, not when it is created, so each showing
        // fetches the links again.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                LinkRepository.getInstance().requestLinks(LinkType.LINK_KEYS, new LinksCallback() {
                    @Override
                    public void onLinksLoaded(final Map<String, List<Link>> links) {
                        // The text is changed inside UiThread.run because Android views may only
                        // be changed on the UI thread.
                        UiThread.run(new Runnable() {
                            @Override
                            public void run() {
                                // With no links, the plain-name text set in create stays.
                                if (links == null) return;
                                String imarketplaceName = StringResources.get(AppResources.StringRes.INVERSTORS_MARKETPLACE);
                                String partitionName = StringResources.get(AppResources.StringRes.ACCOUNT_PARTITIONS);
                                // The first link key supplies the marketplace link and the second
                                // the partition link; a missing link leaves its name as plain
                                // text, so one anchor can appear without the other.
                                Link marketLink = LinkRepository.findLink(LinkType.LINK_KEYS[0], links);
                                String marketplace = (marketLink != null) ? "<a href=\"" + marketLink.getUrl() + "\">" + StringResources.get(AppResources.StringRes.INVERSTORS_MARKETPLACE) + "</a>" : imarketplaceName;
                                Link marketLink2 = LinkRepository.findLink(LinkType.LINK_KEYS[1], links);
                                String partition = (marketLink2 != null) ? "<a href=\"" + marketLink2.getUrl() + "\">" + StringResources.get(AppResources.StringRes.ACCOUNT_PARTITIONS) + "</a>" : partitionName;
                                messageTextView.setClickable(true);
                                messageTextView.setText(ViewUtils.fromHtml(StringResources.format(AppResources.StringRes.PARTITIONS_INFO_MESSAGE, "<br/><br/>", partition, marketplace)));
                                // Without LinkMovementMethod the anchors would show but would not
                                // open when tapped.
                                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        });
                    }

                    @Override
                    public void onLinksFailed(String errorMsg) {
                        // On failure only a log entry is written, and the message keeps the plain
                        // names.
                        Logger.error("getting Investors' Marketplace link and Account Partition link failed due to " + errorMsg);
                    }
                });
            }
        });
    }

    public PartitionInfoDialog(final Activity activity) {
        super(activity);
        setView(contentView);
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, StringResources.get(AppResources.StringRes.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                DismissHandler.instance.onDismissed(activity, activity.getIntent());
            }
        });
    }

    /**
     * The dialog is not cancelable, so this explicit dismiss is what lets Back close it.
     */
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
