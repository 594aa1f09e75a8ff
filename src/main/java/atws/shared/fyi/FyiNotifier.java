package atws.shared.fyi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import atws.shared.AppResources;
import atws.shared.app.AppUtils;

import fyi.FyiDispatcher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows an FYI (a notice pushed to the user) as a system notification; tapping it opens the app on it.
 */
public class FyiNotifier {

    public static final String EXTRA_FYI_ID = "atws.fyi.id";

    private static final FyiNotifier s_instance = new FyiNotifier();

    private final List<FyiDispatcher> m_dispatchers = new CopyOnWriteArrayList<>();
    private final Map<String, String> m_shown = new ConcurrentHashMap<>();

    public static FyiNotifier getInstance() {
        return s_instance;
    }

    /**
     * The dispatcher's FYIs are no longer shown as notifications.
     */
    public void unregister(FyiDispatcher dispatcher) {
        m_dispatchers.remove(dispatcher);
    }

    /**
     * One notification per FYI id: a later one with the same id replaces it.
     */
    public static void show(String id, String title, String message) {
        Context context = AppUtils.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra(EXTRA_FYI_ID, id);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "FYI")
                .setSmallIcon(AppResources.IconResources.ib_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify("FYI", id.hashCode(), notification);
        s_instance.m_shown.put(id, title);
    }

    /**
     * The titles of the FYI notifications shown and not yet opened, one a line; empty when there are none.
     */
    public int getShownCount() {
        return m_shown.size();
    }

    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        for (String title : m_shown.values()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(title);
        }
        return sb.toString();
    }

    /**
     * The FYI was opened: its notification goes.
     */
    public void cancel(Context context, String id) {
        if (m_shown.remove(id) != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel("FYI", id.hashCode());
        }
    }
}
