/*
 * Shows a cancelable dialog with a list of time zones, backed by a TimezoneAdapter that also
 * handles the list's item clicks. RemoteTimezoneAdapter builds its items from a server message,
 * adds rolling and automatic entries ahead of the received ids, and preselects the persisted
 * choice. When the user picks an entry, it stores the choice and sends it as a capability config.
 * MtaTimezoneAdapter lists the ids it is given and forwards a pick to an MTA requester. After the
 * dialog is shown, its window width is reset.
 */
package atws.shared.activity.config;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.AppResources.ResourceIds;
import atws.shared.AppResources.StringRes;
import atws.shared.activity.alerts.TimezoneFormat;
import atws.shared.activity.mta.MtaRequests.MtaRequestHandler;
import atws.shared.activity.mta.MtaRequests.MtaRequester;
import atws.shared.app.AppDialog;
import atws.shared.app.AppState;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import account2.MessageHandler;

import capability.CapabilityConfig;
import capability.CapabilityResult;

import utils.Logger;
import utils.ObjectList;

public class TimezoneSelectorDialog extends AppDialog {
    public TimezoneSelectorDialog(TimezoneAdapter adapter, Context context, int titleId) {
        super(context);
        View view = getLayoutInflater().inflate(LayoutRes.timezone_selector_list, null);
        timezoneList = (ListView) view.findViewById(IdRes.timezone_list);
        setView(view);
        setCancelable(true);
        setTitle(titleId);
        // the remote adapter is set once its timezones have been received
        adapter.attach(this);
        // Only the MTA adapter has its items at construction time, so only it is bound to the list
        // here.
        if (adapter instanceof TimezoneSelectorDialog.MtaTimezoneAdapter) {
            timezoneList.setAdapter(adapter);
        }
        // Item clicks go to the adapter for both adapter kinds, even before the remote adapter is
        // bound.
        timezoneList.setOnItemClickListener(adapter);
    }

    @Override
    public void show() {
        super.show();
        // Resizing runs after super.show so the dialog's window and its current attributes exist
        // to copy; only the width is changed.
        resizeWindow();
    }

    private void resizeWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = computeWidth();
        window.setAttributes(lp);
    }

    private int computeWidth() {
        // Takes the smaller of 98% of the screen width and the minwidth dimension, so the
        // dimension acts as an upper bound. For example, a 1080 px screen gives 1058, and a 900 px
        // dimension would win.
        return Math.min((int) (ViewUtils.getScreenWidth() * 0.98), StringResources.getDimen(ResourceIds.timezone_selector_dialog_minwidth));
    }

    public static class RemoteTimezoneAdapter extends TimezoneAdapter implements MessageHandler {
        private TimezoneSelectSettingsTag owner;

        public RemoteTimezoneAdapter(TimezoneSelectSettingsTag owner) {
            super(owner.getContext());
            this.owner = owner;
        }

        @Override
        public void handleMessage(ObjectList al) {
            populateTimezones(al);
        }

        @Override
        public void handleText(String text) {
            Logger.warn("getting timezones failed due to " + text);
        }

        private void populateTimezones(ObjectList al) {
            // A null or empty message changes nothing, and the list stays without an adapter.
            if (!Logger.isEmpty(al)) {
                final List<TimezoneItem> items = new ArrayList<TimezoneItem>();
                TimezoneItem rollingTimeZoneItem = new TimezoneItem(StringResources.getString(StringRes.ROLLING_TIME_ZONE), TimezoneItem.ItemType.CONTRACT_ROLLING);
                TimezoneItem autoTimeZoneItem = new TimezoneItem(StringResources.getString(StringRes.AUTO_TIME_ZONE), TimezoneItem.ItemType.AUTO, StringResources.getString(StringRes.DEVICE_TIME_ZONE_INFO));
                rollingTimeZoneItem.setSelected(true);
                items.add(rollingTimeZoneItem);
                autoTimeZoneItem.setSelected(true);
                items.add(autoTimeZoneItem);
                // Only the first element is read, as a comma-separated id list. For "A,B" the
                // items are rolling (0), auto (1), A (2) and B (3).
                String[] timeZones = al.firstElement().toString().split(",");
                for (String zone : timeZones) {
                    items.add(new TimezoneItem(zone, TimezoneItem.ItemType.REGULAR));
                }
                String persistedTimezone = AppPersistentSettings.instance.getTimezone();
                int foundIndex = -1;
                for (int i = 0; i < items.size(); i++) {
                    // The persisted value is matched against each item's value. If nothing
                    // matches, "ROLLING_TIME_ZONE" selects index 0, and any other value, null
                    // included, selects the auto entry at 1.
                    if (Logger.equal(items.get(i).getValue(), persistedTimezone)) {
                        foundIndex = i;
                        break;
                    }
                }
                if (foundIndex < 0) {
                    foundIndex = Logger.equal(persistedTimezone, "ROLLING_TIME_ZONE") ? 0 : 1;
                }
                final int position = foundIndex;
                // Items and position are computed first and captured as finals. The adapter update
                // and the list binding are then done together through AppState.runOnUi.
                AppState.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        setItems(items);
                        setSelected(position);
                        getDialog().timezoneList.setAdapter(RemoteTimezoneAdapter.this);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        protected void onTimezoneSelected(TimezoneItem item, int position, long id) {
            // Without an activity, the pick is ignored entirely: nothing is persisted or sent.
            if (getActivity() == null) {
                return;
            }
            CapabilityConfig config = new CapabilityConfig();
            if (item.getType() == TimezoneItem.ItemType.AUTO) {
                AppPersistentSettings.instance.setTimezone("AUTO_TIME_ZONE");
                // Auto sends the device's default zone, formatted. Rolling sends the same text
                // with "|r" appended. A regular item sends its id unchanged.
                config.put("timezone", TimezoneFormat.format(TimeZone.getDefault(), true));
            } else if (item.getType() == TimezoneItem.ItemType.CONTRACT_ROLLING) {
                AppPersistentSettings.instance.setTimezone("ROLLING_TIME_ZONE");
                config.put("timezone", TimezoneFormat.format(TimeZone.getDefault(), true) + "|r");
            } else { // Selection from regular list
                String selectedId = item.getValue();
                AppPersistentSettings.instance.setTimezone(selectedId);
                config.put("timezone", selectedId);
            }
            // In every branch the manual-timezone flag is cleared and the owner's subtitle is
            // rebuilt from the settings just written.
            AppPersistentSettings.instance.setManualTimezone(false);
            owner.setSubtitle(ViewUtils.describeTimezone(owner.getContext(), false));

            setSelected(position);
            notifyDataSetChanged();

            // No callback is passed, so the server's answer to this change is not handled here.
            CapabilityResult.send(config, null);
        }
    }

    public static class MtaTimezoneAdapter extends TimezoneAdapter {
        private MtaRequester mtaRequester;

        public MtaTimezoneAdapter(Context context, String[] rawTimeZoneIds, MtaRequester mtaRequester) {
            super(context);
            List<TimezoneItem> timezoneItems = new ArrayList<TimezoneItem>();
            for (String timezoneId : rawTimeZoneIds) {
                timezoneItems.add(new TimezoneItem(timezoneId, TimezoneItem.ItemType.REGULAR));
            }

            setItems(timezoneItems);

            this.mtaRequester = mtaRequester;
        }

        @Override
        protected void onTimezoneSelected(TimezoneItem item, int position, long id) {
            // The requester must also be an MtaRequestHandler; otherwise the cast on the next line
            // throws ClassCastException after the request was already made.
            mtaRequester.request(item.getValue());
            ((MtaRequestHandler) mtaRequester).setRefresh(true);
        }
    }

    /**
     * Read by RemoteTimezoneAdapter through getDialog() when it binds itself after the timezones
     * arrive.
     */
    private ListView timezoneList;
}
