package atws.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import account2.Control;

import com.connection.connect.ConnectionAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.TradingServer;

/**
 * Stands for the device's screen and touch on Robolectric: starts the app by its launcher intent, runs the
 * screens it starts (a stack, back closes the top one), taps a view by its id name or text, types into a field,
 * lists the visible texts and saves a screenshot.
 */
public final class Screen {

    private final List<ActivityController<? extends Activity>> m_stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> m_services = new ArrayList<>();
    /** The intents started for a result, and each screen started so: the screen that asked and its request. */
    private final java.util.Set<Intent> m_forResult = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final java.util.Map<Activity, Object[]> m_requests = new java.util.IdentityHashMap<>();
    private Bitmap m_frame;
    private boolean m_device;
    private TradingServer m_server;

    /**
     * Starts the trading stand-in on a free port and points the app's server setting at it, with the session's
     * features as a new process has them; close() ends the session and the stand-in.
     */
    public TradingServer serve() throws IOException {
        Control.getInstance().getReadOnlyState().resetFeatures();
        m_server = new TradingServer(new File("stubs/data"), 0);
        m_server.start();
        System.setProperty(ConnectionAddress.SETTING, "localhost:" + m_server.getPort());
        return m_server;
    }

    /** Ends the session (and the login screen's observer on it), the server setting and the stand-in. */
    public void close() throws IOException {
        Control.getInstance().disconnect("test ended", false);
        Control.getInstance().setLoginObserver(null);
        System.clearProperty(ConnectionAddress.SETTING);
        if (m_server != null) {
            m_server.close();
        }
    }

    /** Starts the manifest's launcher activity through the launcher intent. */
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        settle(3000);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // a screen already in the stack, asked for with CLEAR_TOP: the ones above it close, it comes to the front
        for (int i = m_stack.size() - 1; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            if (m_stack.get(i).get().getClass() == type) {
                while (m_stack.size() > i + 1) {
                    ActivityController<? extends Activity> c = m_stack.remove(m_stack.size() - 1);
                    (m_stack.size() == i + 1 ? c.pause().stop() : c).destroy();
                }
                top().newIntent(intent).restart().resume();
                return;
            }
        }
        // started for a result, the screen has its caller; FORWARD_RESULT hands the starting screen's caller on
        Activity starter = activity();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked;
        while (starter != null && (asked = shadowOf(starter).getNextStartedActivityForResult()) != null) {
            if (asked.requestCode >= 0) {
                m_forResult.add(asked.intent);
            }
        }
        Object[] request = m_forResult.remove(intent) ? new Object[] {starter, intent}
            : (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 ? m_requests.remove(starter) : null;
        if (!m_stack.isEmpty()) {
            top().pause().stop();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent);
        if (request != null) {
            m_requests.put(started.get(), request);
            shadowOf(started.get()).setCallingActivity(((Activity) request[0]).getComponentName());
        }
        m_stack.add(started.setup());
    }

    /**
     * Runs the app as a device does, from the next settle on: the front window is drawn each turn, and the services
     * that the app starts run (stopServices ends them).
     */
    public void asDevice() {
        m_device = true;
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> buildService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the services that the app started (as the device stops them when its process ends). */
    public void stopServices() {
        m_services.forEach(ServiceController::destroy);
        m_services.clear();
    }

    /** Draws the top screen's window, and a dialog in front of it, once, as a device draws a frame. */
    private void draw() {
        for (View root : new View[] {activity() != null ? activity().getWindow().getDecorView() : null, window()}) {
            if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                if (m_frame == null || m_frame.getWidth() != root.getWidth() || m_frame.getHeight() != root.getHeight()) {
                    m_frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(m_frame));
            }
        }
    }

    private ActivityController<? extends Activity> top() {
        return m_stack.get(m_stack.size() - 1);
    }

    public Activity activity() {
        return m_stack.isEmpty() ? null : top().get();
    }

    /**
     * Runs the main thread's queue while the app works (its threads post to it), starting the screens it asks
     * for and closing the finished ones, until nothing changed for a while or the time is up.
     */
    public void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 700) {
            // The screens' clock runs on too (100 ms a turn), so their delayed tasks come due; the window is drawn
            // each turn as a device draws its frames (a drawer slides in as it is drawn).
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            boolean changed = false;
            Intent next;
            if (m_device) {
                draw();
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    String service = next.getComponent() != null ? next.getComponent().getClassName() : null;
                    if (service != null && m_services.stream().noneMatch(c -> c.get().getClass().getName().equals(service))) {
                        m_services.add(buildService(next));
                    }
                }
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // an address (an implicit intent) opens the app's own screen that the manifest joins to it, as on a device
                android.content.pm.ResolveInfo own = next.getComponent() == null ? RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) : null;
                if (own != null && own.activityInfo != null) {
                    next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
                }
                if (next.getComponent() != null) {
                    start(next);
                    changed = true;
                }
            }
            for (int i = m_stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = m_stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == m_stack.size() - 1;
                    m_stack.remove(i);
                    if (wasTop) {
                        c.pause().stop();
                    }
                    c.destroy();
                    deliverResult(c.get());
                    if (wasTop && !m_stack.isEmpty()) {
                        top().restart().resume();
                    }
                    changed = true;
                }
            }
            if (changed) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finished screen's result goes back to the screen that asked for it (startActivityForResult), as on a device. */
    private void deliverResult(Activity finished) {
        Object[] request = m_requests.remove(finished);
        if (request != null && !((Activity) request[0]).isFinishing()) {
            shadowOf((Activity) request[0]).receiveResult((Intent) request[1], shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    /**
     * Shows the top screen's dialog of that id as the platform does (Robolectric's showDialog asks only the
     * one-argument onCreateDialog, which the screens don't write).
     */
    public void dialog(int id) throws Exception {
        java.lang.reflect.Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, android.os.Bundle.class);
        java.lang.reflect.Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, android.os.Bundle.class);
        create.setAccessible(true);
        prepare.setAccessible(true);
        Dialog dialog = (Dialog) create.invoke(activity(), id, null);
        prepare.invoke(activity(), id, dialog, null);
        dialog.show();
        settle(1000);
    }

    /** Settles until the top screen is one of that class (the app's threads may take a while), or the time is up. */
    public Activity await(Class<? extends Activity> type, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !type.isInstance(activity()) && System.currentTimeMillis() < end; ) {
            settle(500);
        }
        return activity();
    }

    /**
     * Waits until the top screen's web view loaded the web app page of that file, then ends its load as a browser
     * does (the app's scripts evaluated, which sends the web app's handshake); the page's script calls the web
     * view's "native" interface, the app's calls to the page are its last evaluated script.
     */
    public WebView webApp(String file) throws Exception {
        WebView page = (WebView) activity().findViewById(R.id.tws_web_view);
        for (long end = System.currentTimeMillis() + 20000; !String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/webapps/" + file); ) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException(file + " not loaded: " + shadowOf(page).getLastLoadedUrl());
            }
            settle(300);
        }
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        settle(1000);
        return page;
    }

    /** Starts the app and logs in through its screens (Welcome's Trade, the login form) to the watchlists. */
    public void logIn(String user, String password) throws Exception {
        launch();
        await(atws.activity.image.WelcomeActivity.class, 30000);
        tap("tradeButton");
        await(atws.activity.login.LoginActivity.class, 10000);
        type("edit_username", user);
        type("edit_password", password);
        tap("log_in_btn_id");
        await(atws.activity.quotes.QuotesActivity.class, 30000);
    }

    /** The window in front: a showing pop-up (a spinner's drop-down), a showing dialog of the top screen, else the top screen. */
    private View window() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.content.Context owner = dialog != null ? dialog.getContext() : null;
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && owner == activity()) {
            return dialog.getWindow().getDecorView();
        }
        return activity() != null ? activity().getWindow().getDecorView() : null;
    }

    private static String idName(View v) {
        try {
            return v.getId() > 0x00ffffff ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible views with that id name or text, in the window's order. */
    private void find(View v, String what, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (what.equals(idName(v)) || v instanceof TextView && what.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), what, found);
            }
        }
    }

    /** The first of those views that a touch acts on (it or a holder is clickable, or it is a list's enabled row), else the first. */
    private View find(View root, String what) {
        List<View> found = new ArrayList<>();
        find(root, what, found);
        for (View v : found) {
            if (tappable(v) != null) {
                return v;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** The view that a tap on v acts on: v or its clickable holder, or the list row holding it when its list takes a tap there. */
    private static View tappable(View v) {
        for (View holder = v; holder != null; holder = holder.getParent() instanceof View ? (View) holder.getParent() : null) {
            if (holder.isClickable() && holder.isEnabled()) {
                return holder;
            }
            if (holder.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) holder.getParent();
                int position = list.getPositionForView(holder);
                boolean enabled = position >= 0 && (!(list.getAdapter() instanceof android.widget.ListAdapter) || ((android.widget.ListAdapter) list.getAdapter()).isEnabled(position));
                return enabled && list.getOnItemClickListener() != null ? holder : null;
            }
        }
        return null;
    }

    /** The view with that id name or text, waiting (settling) up to 15 s for it: a loaded machine answers late. */
    public View view(String what) {
        View v = null;
        for (long end = System.currentTimeMillis() + 15000; ; ) {
            View root = window();
            v = root != null ? find(root, what) : null;
            if (v != null || System.currentTimeMillis() > end) {
                break;
            }
            try {
                settle(500);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("no view '" + what + "' on the screen");
        }
        return v;
    }

    /** Taps the view (or the list row holding it) with that id name or text. */
    public void tap(String what) throws Exception {
        View v = view(what);
        View clickable = tappable(v) != null ? tappable(v) : v;
        while (clickable != null && !clickable.isClickable() && !(clickable.getParent() instanceof AdapterView)) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        if (clickable != null && !clickable.isClickable() && clickable.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            (clickable != null ? clickable : v).performClick();
        }
        settle(5000);
    }

    /** Types into the field of that id name or text, or into the field that the named holder holds. */
    public void type(String field, String text) throws Exception {
        field(view(field)).setText(text);
        settle(1000);
    }

    private static EditText field(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        if (v instanceof ViewGroup) {
            return null;
        }
        throw new IllegalArgumentException("no field at " + idName(v));
    }

    /** Presses the keyboard's action key (search, done, next...) on that field, as its input method asks for. */
    public void enter(String field) throws Exception {
        EditText edit = field(view(field));
        int action = edit.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        edit.onEditorAction(action > android.view.inputmethod.EditorInfo.IME_ACTION_NONE ? action : android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle(3000);
    }

    /** Opens the latest notification (its title printed), as a tap on it in the notification shade does. */
    public void openNotification() throws Exception {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> all = shadowOf(manager).getAllNotifications();
        if (all.isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        android.app.Notification latest = all.get(all.size() - 1);
        System.out.println("notification: " + latest.extras.getCharSequence(android.app.Notification.EXTRA_TITLE));
        latest.contentIntent.send();
        settle(3000);
    }

    /** Scrolls the front scrollable view (the last drawn that can move that way) by its height, down or up. */
    public void scroll(boolean down) throws Exception {
        View scrollable = scrollable(window(), down ? 1 : -1);
        if (scrollable == null) {
            throw new IllegalStateException("nothing to scroll " + (down ? "down" : "up"));
        }
        int by = (down ? 1 : -1) * scrollable.getHeight() * 3 / 4;
        if (scrollable instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) scrollable).scrollListBy(by);
        } else {
            scrollable.scrollBy(0, by);
        }
        settle(1000);
    }

    /** Drags the front view that scrolls sideways across most of its width: right shows what lies to its right. */
    public void scrollSideways(boolean right) throws Exception {
        View scrollable = scrollable(window(), right ? 1 : -1, true);
        if (scrollable == null) {
            throw new IllegalStateException("nothing to scroll " + (right ? "right" : "left"));
        }
        float y = scrollable.getHeight() / 2f;
        float from = scrollable.getWidth() * (right ? 0.9f : 0.1f);
        float by = scrollable.getWidth() * (right ? -0.8f : 0.8f);
        scrollable.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            scrollable.dispatchTouchEvent(MotionEvent.obtain(0, step * 50, MotionEvent.ACTION_MOVE, from + by * step / 10, y, 0));
        }
        // held still before it is let go: no fling
        scrollable.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_MOVE, from + by, y, 0));
        scrollable.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, from + by, y, 0));
        settle(1000);
    }

    private static View scrollable(View v, int direction) {
        return scrollable(v, direction, false);
    }

    private static View scrollable(View v, int direction, boolean sideways) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = scrollable(((ViewGroup) v).getChildAt(i), direction, sideways);
            if (found != null) {
                return found;
            }
        }
        // sideways: a table or pager (a text cell's own text scroll is no drag target)
        return (sideways ? !(v instanceof TextView) && v.canScrollHorizontally(direction) : v.canScrollVertically(direction)) ? v : null;
    }

    /** Slides a slider (slide to submit) from its start to its end, as the thumb does. */
    public void slide(String what) throws Exception {
        View slider = tappable(view(what)) != null ? tappable(view(what)) : view(what);
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slider.getWidth(), 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.getWidth(), 5, 0));
        settle(5000);
    }

    /** Presses back: a pop-up or dialog closes first, else the screen's window gets the back key, down and up, as on a device. */
    public void back() throws Exception {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (dialog != null && dialog.isShowing() && window() == dialog.getWindow().getDecorView()) {
            dialog.onBackPressed();
        } else if (activity() != null) {
            View decor = activity().getWindow().getDecorView();
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle(3000);
    }

    private void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            String id = idName(v);
            out.append(v instanceof EditText ? "  [" : "  ").append(id != null ? id + ": " : "")
                    .append(((TextView) v).getText()).append(v instanceof EditText ? "]" : "").append('\n');
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
            out.append("  ").append(idName(v)).append(": page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            // a page the app wrote itself (a news item, a report): its text
            out.append("  ").append(idName(v)).append(": ").append(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The screen's name and its visible texts (fields in brackets), one a line. */
    public String show() {
        StringBuilder out = new StringBuilder("== ").append(activity() != null ? activity().getClass().getSimpleName() : "(no screen)").append('\n');
        View root = window();
        if (root != null) {
            texts(root, out);
        }
        return out.toString();
    }

    /** Saves the front window as a PNG (Robolectric's native graphics draw it). */
    public void shot(String file) throws IOException {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
