/*
 * Queues asynchronous messages and shows them in a dialog. onMessage filters each incoming message
 * through canShow, adds accepted ones to pendingMessages and asks the login controller to refresh.
 * showPendingMessages shows the newest pending message and merges further blocking messages into
 * an open blocking dialog. pendingMessages, dismissedTimes and stickyMessages are shared between
 * these paths and guarded by locking on pendingMessages. Pressing Ok removes the dialog's messages
 * from the queue and stamps suppressible ones with a dismissal time, which canShow and
 * purgeExpired use to filter repeats.
 */
package atws.app;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import utils.Logger;
import common.HtmlUtils;

import asyncmsg.AsyncMessage;
import asyncmsg.AsyncMessageListener;

import atws.shared.dialog.BaseDialog;
import atws.shared.dialogs.Features;
import atws.shared.dialogs.MessageTexts;
import atws.shared.resources.ResourceStrings;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AsyncMessageManager  implements AsyncMessageListener {

    /**
     * This holds the dialog currently shown, or null; showDialog replaces it and removeDialog
     * clears it.
     */
    private AsyncMessageDialog dialog;

    private final LoginController callback;

    private static boolean debugLog = true;

    //async message list, whole access and iteration is guarded by synchronized statement
    private final List<AsyncMessage> pendingMessages = new ArrayList<AsyncMessage>();

    //dismissal times list use by stored both transient and nontransient suppressed dismissed messages for transient period
    private final Map<String, Long> dismissedTimes = new HashMap<String, Long>();

    //stores active sticky messages
    private final Map<String, AsyncMessage> stickyMessages = new HashMap<String, AsyncMessage>();

    AsyncMessageManager(LoginController callback) {
        this.callback = callback;
    }

    public AsyncMessageDialog getDialog() {
        return dialog;
    }

    /**
     * The async message dialog (id 39) a screen shows.
     */
    public Dialog createDialog() {
        return dialog;
    }

    /**
     * Drops all queued messages and dismissal records but leaves stickyMessages as they are, then
     * refreshes.
     */
    public void clear() {
        synchronized (pendingMessages) {
            pendingMessages.clear();
            dismissedTimes.clear();
        }
        callback.refresh2();
    }

    public void removeDialog(Activity activity) {
        // 39 is the id of the async message dialog
        activity.removeDialog(39);
        dialog = null;
    }

    public void showPendingMessages(Activity activity) {
        List<AsyncMessage> addSet = new ArrayList<AsyncMessage>();
        // This is the newest pending message, the one the dialog should show, or null when the
        // queue is empty.
        AsyncMessage addNotTransientSet = null;
        synchronized (pendingMessages) {
            int size = pendingMessages.size();
            if( size > 0) {
                addNotTransientSet = pendingMessages.get( size - 1 );
            }
            // Blocking messages are gathered only when they could be merged: the open dialog
            // already leads with a blocking message, or the newest message is blocking.
            boolean collectBlocking = (dialog != null && dialog.hasBlockingMessage()) || (addNotTransientSet != null && addNotTransientSet.isBlocking());
            if (collectBlocking) {
                for (AsyncMessage message : pendingMessages) {
                    if (message.isBlocking()) {
                        addSet.add(message);
                    }
                }
            }
        }
        if (addNotTransientSet != null) {
            // When both are blocking, the open dialog is kept and the other blocking messages are
            // appended to it.
            if (dialog != null && dialog.hasBlockingMessage() && addNotTransientSet.isBlocking()) {
                dialog.addMessages(addSet);
                return;
            }
            // A new dialog is built only if the newest message is not already shown; addMessages
            // then adds anything only when that newest message is blocking.
            if (dialog == null || !dialog.messages.contains(addNotTransientSet)) {
                removeDialog(activity);
                showDialog(activity, addNotTransientSet);
                dialog.addMessages(addSet);
            }
        } else if (dialog != null) {
            removeDialog(activity);
        }
    }

    /**
     * On async message listener implementation
     */
    @Override
    public void onMessage(AsyncMessage message) {
        String messageId = message.getId();
        Logger.debug("AsyncMsg received, id=" + messageId, debugLog);

        boolean canAccept;
        synchronized (pendingMessages) {
            // Expired stamps are purged before the check, so a message dismissed more than five
            // seconds ago is judged afresh.
            purgeExpired();
            canAccept = canShow(message);
            if (canAccept)  {
                pendingMessages.add(message);
                // Non-sticky messages are marked -1 while queued, so canShow refuses another copy
                // with the same id until Ok replaces or removes that mark.
                if (!message.isSticky()) {
                    dismissedTimes.put(messageId, -1L);

                } else {
                    // Sticky messages get no -1 mark; a newer one with the same id takes the older
                    // one's place in the queue.
                    AsyncMessage prev = stickyMessages.get(messageId);
                    if (prev != null) {
                        //make sure to use the latest sticky message in the sticky messages map
                        pendingMessages.remove(prev);
                    }
                    stickyMessages.put(messageId, message);
                }
            }
        }
        if (canAccept) {
            callback.refresh2();
            Logger.debug("AsyncMsg shown, id=" + messageId, debugLog);
        } else {
            Logger.debug("AsyncMsg not shown, id=" + messageId, debugLog);
        }
    }

    /**
     * Decides from the dismissal map. An id absent from the map is accepted unless it is
     * suppressible and suppressed in Features. An id mapped to -1 is refused. An id mapped to a
     * dismissal time is accepted only if the message is suppressible.
     */
    private boolean canShow(AsyncMessage message) {
        String messageId = message.getId();
        boolean suppressible = message.isSuppressible();
        //First, if suppressible and suppressed - do not show
        if (suppressible && Features.isSuppressed(messageId)) {
            return false;
        }
        Long dismissedTime = dismissedTimes.get(messageId);
        if (dismissedTime != null) {
            // Already pending (-1) or not suppressible - do not show
            return suppressible && dismissedTime != -1;
        }

        //Not in dismissed time-stamp list
        return true;
    }

    /**
     * Removes dismissal times older than 5000 ms, while -1 entries stay. For example, a message
     * dismissed at 10000 and checked at 15001 gives 5001 > 5000, so its entry is removed. Removal
     * happens after the loop so the key set is not changed while it is being iterated.
     */
    private void purgeExpired() {
        Set<String> dismissdIds = dismissedTimes.keySet();
        ArrayList<String> toRemove = new ArrayList<String>();
        long now = System.currentTimeMillis();
        for (String id : dismissdIds) {
            Long dismissedTime = dismissedTimes.get(id);
            if (dismissedTime == null) {
                continue;
            }
            if (dismissedTime != -1 && (now - dismissedTime) > 5000L) {
                toRemove.add(id);
            }
        }
        for (String id : toRemove) {
            dismissedTimes.remove(id);
        }
    }

    /**
     * The message was acknowledged: it counts as dismissed from now on (canShow).
     */
    private void markDismissed(String messageId) {
        // The lock is needed because dismissedTimes is shared with onMessage and the Ok action.
        synchronized (pendingMessages) {
            dismissedTimes.put(messageId, System.currentTimeMillis());
        }
    }

    private void showDialog(Activity activity, AsyncMessage message) {
        // The field is set before show, so fitWidthToText and later merges act on this dialog.
        dialog = new AsyncMessageDialog(activity, message);
        dialog.show();
        dialog.fitWidthToText();
    }

    /**
     * Async messages dialog
     */
    public class AsyncMessageDialog extends BaseDialog {

        /**
         * These are the messages shown together; the first one decides the blocking and
         * single-dismissable behaviour.
         */
        private final List<AsyncMessage> messages = new ArrayList<AsyncMessage>();

        public AsyncMessageDialog(final Activity activity, AsyncMessage message) {
            // The suppress option is offered only for suppressible messages, and it starts checked
            // only when the suppress default is true; a null default counts as unchecked.
            super(activity, 39, message.isSuppressible(), message.isSuppressible() && message.getSuppressDefault() != null && message.getSuppressDefault(), message.getTitle());
            messages.add(message);
            String text;
            String msgKey = message.getId();
            // A text registered in MessageTexts under the message id takes precedence over the
            // text sent with the message.
            if (Logger.isNotEmpty(msgKey)) {
                MessageTexts.Entry entry = MessageTexts.find(msgKey);
                if (entry != null) {
                    text = entry.getText();
                } else {
                    text = message.getText();
                }
            } else {
                text = message.getText();
            }
            if (text.startsWith("<html>")) {
                text = HtmlUtils.toPlainText(text);
            }
            setText(text);
            // Both buttons share this action, so following the more-info link also dismisses every
            // message in the dialog.
            Runnable okAction = new Runnable() {
                @Override
                public void run() {
                    // All messages closed together get one timestamp, so they expire from
                    // dismissedTimes at the same moment.
                    long time = System.currentTimeMillis();
                    // Dismissed but still pending notification. Will be used for canShow() check
                    synchronized (pendingMessages) {
                        for (AsyncMessage message : messages) {
                            String id = message.getId();
                            pendingMessages.remove(message);
                            if (message.isSuppressible() && !message.isSticky()) {
                                //mark dismissed since Timestamp (for transient)
                                dismissedTimes.put(id, time);
                            } else {
                                //cleanup from old timestamp, might be left since it was transient message before and was not purged yet
                                dismissedTimes.remove(id);
                            }
                        }
                    }
                    Iterator<AsyncMessage> iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        Logger.debug("AsyncMsg closed, id=" + iterator.next().getId(), debugLog);
                    }
                    messages.clear();
                    // Closing goes through the manager so that its dialog field is cleared as
                    // well.
                    AsyncMessageManager.this.removeDialog(activity);
                    callback.refresh2();
                }
            };
            addButton("Ok", okAction);
            String moreInfo = message.getMoreInfoUrl();
            if (Logger.isNotEmpty(moreInfo)) {
                addButton(ViewUtils.fromHtml(ResourceStrings.format(R.string.FURTHER_INFORMATION_IS_AVAILABLE_HERE,
                        new Object[]{"<a href=\"" + moreInfo + "\">", "</a>"})), okAction);
            }
        }

        /**
         * Sizes the dialog to its widest text line, measured in pixels with the text view's paint.
         */
        public void fitWidthToText() {
            TextView tv = getTextView();
            String[] buf = tv.getText().toString().split("\n");
            int maxLength = 0;
            for (String aBuf : buf) {
                maxLength = Math.max((int) tv.getPaint().measureText(aBuf), maxLength);
            }
            ViewUtils.setDialogWidth(this, maxLength);
        }

        /**
         * Merges only into a dialog led by a blocking message. Non-blocking and already present
         * messages are skipped, and the body is rebuilt as all texts joined by blank lines.
         */
        public void addMessages(List<AsyncMessage> addSet) {
            if (hasBlockingMessage()) {
                for (AsyncMessage message : addSet) {
                    if (message.isBlocking() && !messages.contains(message)) {
                        messages.add(message);
                    }
                }
                if (!messages.isEmpty()) {
                    StringBuilder buffer = new StringBuilder(messages.get(0).getText());
                    for (int i = 1; i < messages.size(); i++) {
                        AsyncMessage message = messages.get(i);
                        buffer.append("\n\n").append(message.getText());
                    }
                    setText(buffer.toString());
                    fitWidthToText();
                }
            }
        }

        public boolean hasBlockingMessage() {
            return !messages.isEmpty() && messages.get(0).isBlocking();
        }

        /**
         * Only a dialog with exactly one suppressible message can be cancelled or have its
         * acknowledgement recorded.
         */
        public boolean isSingleDismissable() {
            return messages.size() == 1 && messages.get(0).isSuppressible();
        }

        @Override public boolean isCancelable() {
            return isSingleDismissable() && super.isCancelable();
        }

        @Override public void onCancel() {
            if (isSingleDismissable()) {
                super.onCancel();
            }
        }

        @Override
        protected void onAcknowledged(String messageId) {
            // NO_ID comes from getMessageId for dialogs that are not single-dismissable and
            // records nothing. Any other id is stamped as dismissed and stored as suppressed in
            // Features, so canShow refuses it afterwards.
            if (!"NO_ID".equals(messageId)) {
                markDismissed(messageId);
                Features.markSuppressed(messageId);
            }
        }

        @Override protected String getMessageId() {
            return isSingleDismissable() ? messages.get(0).getId() : "NO_ID";
        }
    }
}
