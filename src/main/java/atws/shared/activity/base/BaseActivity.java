package atws.shared.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import atws.shared.app.UiThread;
import atws.shared.services.DialogFactory;

import com.connection.util.ConnectionFailure;

/**
 * The logic of a screen of type T: a page that runs its tasks (waits, loads, confirmations,
 * error reports) against whichever screen is attached at the time, so that a task started on
 * one screen instance ends on the next one.
 */
public class BaseActivity<T extends Activity> extends PageType<T> {

    private final List<Task> m_tasks = new ArrayList<>();
    private final List<DialogBase> m_dialogs = new ArrayList<>();
    private BaseTask m_task;

    /**
     * What an error report names as its source.
     */
    public final String errorContext = getClass().getSimpleName();

    public BaseActivity() {
        super();
    }

    public BaseActivity(BaseActivityType activityType) {
        super(activityType);
    }

    /**
     * The title of the screen that shows now; null when none does.
     */
    public static String getPageTitle() {
        Activity activity = DialogFactory.getCurrentActivity();
        return activity != null && activity.getTitle() != null ? activity.getTitle().toString() : null;
    }

    /**
     * The attached screen, else the one in front.
     */
    private final WebHelper m_webHelper = new WebHelper(this);
    private final PageLoginData m_loginData = new PageLoginData();

    /**
     * What the page's login was given: the passcode an IB Key challenge computed for it.
     */
    public class PageLoginData {
        private volatile String m_passcode;

        public String getPasscode() {
            return m_passcode;
        }

        public void setPasscode(String passcode) {
            m_passcode = passcode;
            onPasscode(passcode);
        }
    }

    public PageLoginData loginData() {
        return m_loginData;
    }

    /**
     * A passcode was given for the page's login; a login page answers its challenge with it.
     */
    public void onPasscode(String passcode) {
    }

    public WebHelper getWebHelper() {
        return m_webHelper;
    }

    /**
     * Opens the page's web app file of the name (its file: address, once the server sent it) with the id as its
     * request, in the app's web view.
     */
    public void openPage(Activity activity, String page, String id, boolean external) {
        String url = atws.shared.services.ServiceLocator.getPersistentStorage().getFileContent(page);
        if (url == null) {
            utils.Logger.warn("BaseActivity.openPage: no web app file " + page);
            return;
        }
        android.content.Intent intent = new android.content.Intent(activity, atws.shared.services.ServiceLocator.getActivityClassProvider().getWebViewClass());
        intent.setData(android.net.Uri.parse(id != null ? url + "?id=" + id : url));
        activity.startActivity(intent);
    }

    public Activity getCurrentActivity() {
        Activity activity = getActivity();
        return activity != null ? activity : DialogFactory.getCurrentActivity();
    }

    /**
     * The task that runs now, or null.
     */
    public BaseTask getTask() {
        return m_task;
    }

    public BaseTask getCurrentTask() {
        return m_task;
    }

    public void setTask(BaseTask task) {
        m_task = task;
    }

    /**
     * Ends the task (the current one for null).
     */
    public void completeTask(Task task) {
        Task done = task != null ? task : m_task;
        if (done != null && done.isRunning()) {
            done.finish();
        }
        m_tasks.remove(done);
        if (m_task == done) {
            m_task = null;
        }
    }

    public void unregisterCloseHandler(CloseHandler handler) {
        handler.dismiss();
        m_tasks.remove(handler);
        if (m_task == handler) {
            m_task = null;
        }
    }

    public void dismissCloseHandler(CloseHandler handler) {
        unregisterCloseHandler(handler);
    }

    public void dismissErrorReporter(ErrorReporter reporter) {
        reporter.dismiss();
    }

    public void dismissDialog(DialogBase dialog) {
        dialog.dismiss();
    }

    /**
     * True while no task keeps the screen waiting.
     */
    public boolean isReady() {
        for (Task task : m_tasks) {
            if (task.isRunning() && task.isBlocking()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows or hides the wait of the running blocking tasks.
     */
    public void updateProgress() {
        for (Task task : new ArrayList<>(m_tasks)) {
            if (task instanceof BaseActivity<?>.CloseHandler) {
                ((BaseActivity<?>.CloseHandler) task).updateDialog();
            }
        }
    }

    public void runOnUi(Runnable runnable) {
        UiThread.run(runnable);
    }

    /**
     * Runs on the UI thread later.
     */
    public void postToUi(Runnable runnable) {
        UiThread.post(runnable);
    }

    /**
     * Brings the attached screen up to date with the page's tasks: the current one runs there, on the UI thread.
     */
    public void refreshUi() {
        // on the UI thread, where the tasks' views and dialogs are made (the login's progress dialog)
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateProgress();
                // the current task shows on the attached screen (a login error's alert, the daily upgrade check)
                BaseTask task = m_task;
                if (task != null && task.isRunning() && getCurrentActivity() != null) {
                    task.onRun();
                }
                onUpdate();
            }
        });
    }

    /**
     * A plain message on the attached screen.
     */
    public void showMessage(String message) {
        new MessageDisplay(0).show(message);
    }

    /**
     * A message after which the screen closes.
     */
    public void showFatalError(final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getCurrentActivity();
                if (activity != null) {
                    new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    protected void onActivityAttached(T activity) {
        super.onActivityAttached(activity);
        for (Task task : new ArrayList<>(m_tasks)) {
            task.onAttach();
        }
        for (DialogBase dialog : new ArrayList<>(m_dialogs)) {
            dialog.reshow();
        }
    }

    @Override
    protected void onActivityDetached(T activity) {
        for (DialogBase dialog : new ArrayList<>(m_dialogs)) {
            dialog.hide();
        }
        for (Task task : new ArrayList<>(m_tasks)) {
            if (task instanceof BaseActivity<?>.CloseHandler) {
                ((BaseActivity<?>.CloseHandler) task).hideDialog();
            }
        }
        super.onActivityDetached(activity);
    }

    /**
     * One piece of work the page runs for its screen.
     */
    public interface Task {
        void start();

        void finish();

        boolean isRunning();

        /**
         * A blocking task keeps the screen waiting.
         */
        boolean isBlocking();

        /**
         * A screen was attached while the task runs.
         */
        void onAttach();
    }

    /**
     * A task: start() prepares it, makes it the page's current task and runs it; finish() ends it.
     */
    public abstract class BaseTask implements Task {
        private final boolean m_blocking;
        private boolean m_running;

        protected BaseTask() {
            this(false);
        }

        protected BaseTask(boolean blocking) {
            m_blocking = blocking;
        }

        @Override
        public void start() {
            refresh();
            prepare();
            onStart();
            if (BaseActivity.this.getActivity() != null) {
                onAttach();
            }
            onRun();
        }

        /**
         * Marks the task running and current without running it; a task that was not running is initialised on the
         * UI thread (its views).
         */
        public void refresh() {
            if (!m_running) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        onInit();
                    }
                });
            }
            m_running = true;
            if (!m_tasks.contains(this)) {
                m_tasks.add(this);
            }
            setTask(this);
        }

        @Override
        public void finish() {
            if (!m_running) {
                return;
            }
            m_running = false;
            // On the UI thread, after its initialisation: the task's views go.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    onStop();
                    onRelease();
                }
            });
            m_tasks.remove(this);
            if (m_task == this) {
                m_task = null;
            }
        }

        @Override
        public boolean isRunning() {
            return m_running;
        }

        @Override
        public boolean isBlocking() {
            return m_blocking;
        }

        /**
         * An interactive task waits for the user.
         */
        public boolean isInteractive() {
            return false;
        }

        public Activity getActivity() {
            return BaseActivity.this.getCurrentActivity();
        }

        @Override
        public void onAttach() {
        }

        protected void prepare() {
        }

        protected void onInit() {
        }

        protected void onStart() {
        }

        /**
         * The work; by default execute().
         */
        public void onRun() {
            execute();
        }

        // package-private: a task of another package may have its own private execute() (the login's logout task)
        void execute() {
        }

        public void onStop() {
        }

        protected void onRelease() {
        }
    }

    /**
     * A task that runs once, flagged blocking or not, its work in onLoad().
     */
    public abstract class FlaggedTask extends BaseTask {
        protected FlaggedTask(boolean blocking) {
            super(blocking);
        }

        @Override
        void execute() {
            onLoad();
            finish();
        }

        protected abstract void onLoad();
    }

    /**
     * A load: onLoad() and then perform() run on the UI thread, then it ends.
     */
    public class ItemLoader extends BaseTask {
        public ItemLoader() {
            super(false);
        }

        public void load() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }

        /**
         * Runs the load later on the UI thread.
         */
        public void schedule() {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }

        @Override
        protected void execute() {
            onLoad();
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    perform();
                    finish();
                }
            });
        }

        @Override
        protected void onRelease() {
            onCleanup();
        }

        protected void onLoad() {
        }

        protected void perform() {
        }

        protected void onCleanup() {
        }
    }

    /**
     * A task that runs a piece of work; its end is reported with onCompleted(), a cancel with onCancel().
     */
    public abstract class RunnableTask extends BaseTask {
        protected RunnableTask(boolean blocking) {
            super(blocking);
        }

        @Override
        protected void execute() {
        }

        /**
         * The work, then its end (onCompleted).
         */
        @Override
        public void onRun() {
            execute();
            finish();
        }

        @Override
        public void finish() {
            boolean running = isRunning();
            super.finish();
            if (running) {
                onCompleted();
            }
        }

        public void cancel() {
            if (isRunning()) {
                super.finish();
                onCancel();
            }
        }

        public void onCancel() {
        }

        public void onCompleted() {
        }
    }

    /**
     * A task that keeps a screen waiting: while it runs a progress dialog shows on the attached
     * screen. Cancelling the wait asks to close: with closeOnCancel the close action runs then
     * (mostly it closes the screen), else when closeIfNeeded() is called.
     */
    public class CloseHandler extends BaseTask {
        private final boolean m_closeOnCancel;
        private Runnable m_onClose;
        private boolean m_closeRequested;
        private ProgressDialog m_dialog;

        public CloseHandler(boolean closeOnCancel) {
            this(closeOnCancel, null);
        }

        public CloseHandler(boolean closeOnCancel, Runnable onClose) {
            super(true);
            m_closeOnCancel = closeOnCancel;
            m_onClose = onClose;
        }

        public void setOnClose(Runnable onClose) {
            m_onClose = onClose;
        }

        public void show() {
            start();
        }

        @Override
        protected void execute() {
            doExecute();
        }

        protected void doExecute() {
        }

        @Override
        public void onAttach() {
            updateDialog();
        }

        @Override
        public void refresh() {
            super.refresh();
            updateDialog();
        }

        @Override
        public void finish() {
            super.finish();
            hideDialog();
        }

        /**
         * Ends the wait without running the close action.
         */
        public void dismiss() {
            finish();
        }

        /**
         * Runs the close action once when closing was asked for; true when it ran.
         */
        public boolean closeIfNeeded() {
            if (m_closeRequested && m_onClose != null) {
                m_closeRequested = false;
                m_onClose.run();
                return true;
            }
            return false;
        }

        /**
         * The user cancelled the wait.
         */
        protected void onCancelled() {
            m_closeRequested = true;
            finish();
            if (m_closeOnCancel) {
                closeIfNeeded();
            }
        }

        void updateDialog() {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Activity activity = BaseActivity.this.getActivity();
                    if (!isRunning() || activity == null) {
                        hideDialog();
                        return;
                    }
                    if (m_dialog == null || m_dialog.getOwnerActivity() != activity) {
                        hideDialog();
                        m_dialog = new ProgressDialog(activity);
                        m_dialog.setOwnerActivity(activity);
                        m_dialog.setIndeterminate(true);
                        m_dialog.setCancelable(true);
                        m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                m_dialog = null;
                                onCancelled();
                            }
                        });
                        m_dialog.show();
                    }
                }
            });
        }

        void hideDialog() {
            if (m_dialog != null) {
                Dialog dialog = m_dialog;
                m_dialog = null;
                dialog.setOnCancelListener(null);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * A wait with a progress dialog that ends when the work it waits for ends.
     */
    public class ProgressHandler extends CloseHandler {
        public ProgressHandler() {
            super(false);
        }
    }

    /**
     * A task that belongs to the screens: it runs execute() at once and onAttach() each time a
     * screen attaches, until it is finished.
     */
    public abstract class ActivityTask extends BaseTask {
        protected ActivityTask(boolean blocking) {
            super(blocking);
        }

        @Override
        protected abstract void execute();
    }

    /**
     * A step of the page's start: execute() runs performAction() once.
     */
    public abstract class State extends BaseTask {
        protected State(boolean blocking) {
            super(blocking);
        }

        @Override
        public void execute() {
            performAction();
        }

        protected abstract void performAction();
    }

    /**
     * A dialog of the page; it shows again on a screen that attaches while it is open.
     */
    public abstract class DialogBase {
        private Dialog m_dialog;
        private boolean m_open;

        public DialogBase() {
        }

        protected abstract Dialog createDialog();

        public Activity getActivity() {
            return BaseActivity.this.getCurrentActivity();
        }

        public void show() {
            m_open = true;
            if (!m_dialogs.contains(this)) {
                m_dialogs.add(this);
            }
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    reshow();
                }
            });
        }

        public boolean isOpen() {
            return m_open;
        }

        void reshow() {
            if (m_open && (m_dialog == null || !m_dialog.isShowing()) && getActivity() != null) {
                m_dialog = createDialog();
                if (m_dialog != null) {
                    m_dialog.show();
                }
            }
        }

        void hide() {
            if (m_dialog != null) {
                if (m_dialog.isShowing()) {
                    m_dialog.dismiss();
                }
                m_dialog = null;
            }
        }

        public void dismiss() {
            m_open = false;
            m_dialogs.remove(this);
            hide();
        }
    }

    /**
     * A dialog that asks to confirm a text: onConfirm() or onCancel().
     */
    public abstract class ConfirmDialog extends DialogBase {
        private final int m_yesResId;
        private final int m_noResId;
        private String m_text;

        public ConfirmDialog() {
            this(android.R.string.ok, android.R.string.cancel, 0);
        }

        /**
         * The buttons' texts; the dialog id names the dialog in the screen's dialogs.
         */
        public ConfirmDialog(int yesResId, int noResId, int dialogId) {
            m_yesResId = yesResId;
            m_noResId = noResId;
        }

        /**
         * Asks to confirm the text.
         */
        public void setText(String text) {
            m_text = text;
            show();
        }

        @Override
        protected Dialog createDialog() {
            return new AlertDialog.Builder(getActivity()).setMessage(m_text).setCancelable(false)
                    .setPositiveButton(m_yesResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                            onConfirm();
                        }
                    })
                    .setNegativeButton(m_noResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                            onCancel();
                        }
                    }).create();
        }

        protected abstract void onConfirm();

        protected abstract void onCancel();
    }

    /**
     * Shows a message under a title (a string resource; none for 0).
     */
    public class MessageDisplay extends DialogBase {
        private final int m_titleResId;
        private String m_title;
        private String m_message;
        private Runnable m_action;

        public MessageDisplay(int titleResId) {
            m_titleResId = titleResId;
        }

        public void show(String message) {
            showWithAction(message, null);
        }

        public void show(String title, String message) {
            m_title = title;
            showWithAction(message, null);
        }

        /**
         * The message; the action runs when it is closed.
         */
        public void showWithAction(String message, Runnable action) {
            m_message = message;
            m_action = action;
            show();
        }

        protected String getMessage() {
            return m_message;
        }

        /**
         * The title shown: the one given with the message, else the resource's text.
         */
        protected String getErrorTitle() {
            if (m_title != null) {
                return m_title;
            }
            Activity activity = getActivity();
            return m_titleResId != 0 && activity != null ? activity.getString(m_titleResId) : null;
        }

        /**
         * Closes the message and runs its action.
         */
        protected Runnable getDefaultAction() {
            return new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    Runnable action = m_action;
                    m_action = null;
                    if (action != null) {
                        action.run();
                    }
                }
            };
        }

        @Override
        protected Dialog createDialog() {
            final Runnable close = getDefaultAction();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(m_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            close.run();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            close.run();
                        }
                    });
            String title = getErrorTitle();
            if (title != null) {
                builder.setTitle(title);
            }
            return builder.create();
        }
    }

    /**
     * Shows a request's error.
     */
    public class ErrorReporter extends MessageDisplay {
        public ErrorReporter() {
            super(0);
        }

        public void showError(String message) {
            show(message);
        }

        /**
         * The error with where it came from.
         */
        public void report(String message, String context) {
            show(context != null ? message + " (" + context + ")" : message);
        }
    }

    /**
     * Shows an alert message.
     */
    public class AlertHandler extends MessageDisplay {
        public AlertHandler() {
            super(0);
        }

        /**
         * A failed connection's text.
         */
        public void showFailure(ConnectionFailure failure) {
            show(failure.getDescription());
        }
    }

    /**
     * Shows an error with its title (the screen's dialog of the given id shows the like); a fatal
     * one closes the screen.
     */
    public class ErrorNotifier extends MessageDisplay {
        private final boolean m_fatal;

        public ErrorNotifier(int dialogId, boolean fatal) {
            super(0);
            m_fatal = fatal;
        }

        @Override
        public void show(String title, String message) {
            if (m_fatal) {
                showFatalError(title != null ? title + "\n" + message : message);
            } else {
                super.show(title, message);
            }
        }
    }
}
