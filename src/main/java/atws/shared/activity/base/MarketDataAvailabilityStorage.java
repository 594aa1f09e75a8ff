package atws.shared.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.parse.NameValue;

/**
 * What a screen knows about the availability of its market data: whether real-time data is
 * available, the server's notices about rows without it, the user's choice, and the study
 * subscriptions sent (contract key to exchange). Kept across the screen's re-creation.
 */
public class MarketDataAvailabilityStorage implements Parcelable {

    /**
     * The availability of the screen's market data.
     */
    public enum State {
        UNKNOWN, REAL_TIME, DELAYED
    }

    private State m_state = State.UNKNOWN;
    private Boolean m_realTimeChosen;
    private final List<String> m_messages = new ArrayList<>();
    private final Map<String, String> m_subscriptions = new LinkedHashMap<>();

    public MarketDataAvailabilityStorage() {
    }

    protected MarketDataAvailabilityStorage(Parcel in) {
        m_state = State.valueOf(in.readString());
        int choice = in.readInt();
        m_realTimeChosen = choice < 0 ? null : choice == 1;
        in.readStringList(m_messages);
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            m_subscriptions.put(in.readString(), in.readString());
        }
    }

    public State getState() {
        return m_state;
    }

    public void setAvailable(boolean available) {
        m_state = available ? State.REAL_TIME : State.DELAYED;
    }

    public void setChoice(boolean realTime) {
        m_realTimeChosen = realTime;
    }

    /**
     * The contract screen's choice: subscribe to market data (real time) or go on with delayed data.
     */
    public void setHasSubscription(boolean hasSubscription) {
        setChoice(hasSubscription);
    }

    /**
     * The availability follows the choice made: real time once subscribed, else delayed.
     */
    public void notifyChanged() {
        if (m_realTimeChosen != null) {
            setAvailable(m_realTimeChosen);
        }
    }

    /**
     * A notice that a row has no real-time data: its name and the server's text.
     */
    public void add(String name, NameValue message) {
        m_state = State.DELAYED;
        String text = message == null ? name : (name == null ? message.getValue() : name + ": " + message.getValue());
        if (text != null && !m_messages.contains(text)) {
            m_messages.add(text);
        }
    }

    public void clear() {
        m_messages.clear();
    }

    /**
     * The notices, one a line.
     */
    public CharSequence getMessage() {
        StringBuilder sb = new StringBuilder();
        for (String message : m_messages) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(message);
        }
        return sb;
    }

    /**
     * The availability and the notices.
     */
    public CharSequence getStatusText() {
        CharSequence message = getMessage();
        return message.length() == 0 ? m_state.toString() : m_state + "\n" + message;
    }

    /**
     * Keeps a study subscription of the contract key at the exchange; true when it is new.
     */
    public boolean register(String contractKey, NameValue exchange) {
        if (m_subscriptions.containsKey(contractKey)) {
            return false;
        }
        m_subscriptions.put(contractKey, exchange != null ? exchange.getValue() : null);
        return true;
    }

    /**
     * The dialog of a table page: the notices, then real-time or delayed.
     */
    public static android.support.v7.app.AlertDialog createDialog(Context context, final MarketDataDialogs.Listener listener) {
        return new android.support.v7.app.AlertDialog.Builder(context).setMessage(listener.getMarketDataMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onMarketDataChoice(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onMarketDataChoice(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.dismissMarketDataDialog();
                    }
                }).create();
    }

    /**
     * The dialog of a contract screen: subscribe to market data or go on with delayed data.
     */
    public static AlertDialog createDialog(Context context, final MktDataAvailabilityDialog.Listener listener) {
        return new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onMktDataAvailabilityChanged(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onMktDataAvailabilityChanged(false);
                    }
                }).create();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_state.name());
        dest.writeInt(m_realTimeChosen == null ? -1 : (m_realTimeChosen ? 1 : 0));
        dest.writeStringList(m_messages);
        dest.writeInt(m_subscriptions.size());
        for (Map.Entry<String, String> entry : m_subscriptions.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<MarketDataAvailabilityStorage> CREATOR = new Creator<MarketDataAvailabilityStorage>() {
        @Override
        public MarketDataAvailabilityStorage createFromParcel(Parcel in) {
            return new MarketDataAvailabilityStorage(in);
        }

        @Override
        public MarketDataAvailabilityStorage[] newArray(int size) {
            return new MarketDataAvailabilityStorage[size];
        }
    };
}
