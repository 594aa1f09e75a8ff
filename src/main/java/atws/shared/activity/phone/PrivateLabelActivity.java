/*
 * Shows a list of link and phone entries fetched from the client session, and acts on the entry
 * the user taps. requestPrivateLabelInfo asks the session for the entries. On the UI thread it
 * then replaces the list with the phones followed by the links, or with an empty list on error.
 * The adapter adds a call hint to phone entries. The click listener opens URL entries through the
 * app controller and hands phone numbers to dialNumber, which opens the system dialer. Entries
 * with no target fall back to the base list's click handling.
 */
package atws.shared.activity.phone;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import atws.shared.R;
import atws.shared.activity.links.LinkListActivity;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;

import privatelabel.LinkEntry;
import app.scan.ScanListener;
import session.ClientSession;
import utils.Logger;
import utils.MessageBuilder;
import utils.ObjectList;

public class PrivateLabelActivity extends LinkListActivity {

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                LinkEntry entry = getItem(position);
                // getItem may return null, which makes the tag null and sends the click to the
                // base handler; entry is only used once the tag is known to be non-empty.
                final String tag = (entry != null) ? entry.getTarget() : null;
                if (Logger.isNotEmpty((CharSequence) tag)) {
                    // A non-empty target that is neither a URL nor a phone number is ignored.
                    if (entry.isUrl()) {
                        try {
                            // Any exception from opening is logged here and not passed on.
                            ServiceLocator.getAppController().openUrl(tag, true);
                        } catch (Exception ex) {
                            Logger.error("Failed to open URL '" + tag + "'", ex);
                        }
                    } else if (entry.isPhone()) {
                        dialNumber(tag);
                    }
                } else {
                    super.onItemClick(av, view, position, id);
                }
            }
        };
    }

    @Override
    public int getHelpScreenId() {
        return R.string.HELP;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in from a tel: URI; it does not place
     * the call itself. A null or empty number does nothing.
     */
    final void dialNumber(String number) {
        if (!Logger.isEmpty((CharSequence) number)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                // FLAG_ACTIVITY_NEW_TASK starts the dialer as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent(intent);
            } catch (Exception e) {
                Logger.error("Activity to make a call could not be created", e);
                final String message = StringResources.getString(R.string.FAILED_TO_CALL) + " " + number;
                Toast.makeText(ServiceLocator.getApplicationProvider().getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public ItemAdapter createAdapter() {
        return new ItemAdapter(getHostActivity()) {
            @Override
            protected String getItemText(ObjectList list, int position) {
                // Phone entries show their title followed by the MAKE_CALL text in parentheses;
                // for example, title T becomes "T (" + MAKE_CALL text + ")". Other link entries
                // show just the title, and non-link objects use the base text.
                Object entry = list.get(position);
                if (entry instanceof LinkEntry) {
                    LinkEntry linkEntry = (LinkEntry) entry;
                    if (linkEntry.isPhone()) {
                        String phoneTxt = StringResources.getString(R.string.MAKE_CALL);
                        return MessageBuilder.concat(linkEntry.getTitle(), " (", phoneTxt, ")");
                    } else {
                        return linkEntry.getTitle();
                    }
                } else {
                    return super.getItemText(list, position);
                }
            }
        };
    }

    @Override
    public void requestPrivateLabelInfo() {
        ClientSession.getInstance().fetchPrivateLabelInfo(new ScanListener() {
            @Override
            public void onResults(final ObjectList links, final ObjectList phones) {
                // A null or empty list is logged as "empty list" instead of its contents.
                Logger.log(MessageBuilder.concat(new Object[]{
                        "requestPrivateLabelInfo.OK: ",
                        "links=", (links != null && links.size() > 0) ? links : "empty list",
                        "phones=", (phones != null && phones.size() > 0) ? phones : "empty list"
                }));

                // The list is only changed through runInUiThread, because Android views must be
                // updated on the UI thread.
                runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Phones are placed before links, and a null list is skipped, so two null
                        // lists give an empty list.
                        ObjectList items = new ObjectList();
                        if (phones != null) {
                            items.append(phones);
                        }
                        if (links != null) {
                            items.append(links);
                        }
                        setItems(items);
                    }
                });
            }

            @Override
            public void onError(String message) {
                Logger.warning("requestPrivateLabelInfo.failed: " + message);
                runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error the list is replaced by an empty one rather than left as it
                        // was.
                        setItems(new ObjectList());
                    }
                });
            }
        });
    }
}
