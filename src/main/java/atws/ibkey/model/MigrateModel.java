package atws.ibkey.model;

import AlvoVik.Account;
import AlvoVik.DebitCardMerchant;
import AlvoVik.ErrorCode;
import AlvoVik.IbKeyClient;
import AlvoVik.ListCallback;

import atws.ibkey.model.listeners.ResultListener;

import d.NamedRunnable;

import login.ProtectedString;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Moves the IB Key activation that the standalone IB Key app handed over (IbKeyMigrator: encrypted
 * under that app's PIN, with its device id) into this app; the result waits for the listener.
 */
public class MigrateModel extends IbKeyModelBase {

    public static final String typeId = registerId("MIG");
    private ResultListener listener;
    private final AtomicReference<ActionResult> pendingResult = new AtomicReference<ActionResult>();

    MigrateModel(IbKeyModelRegistry ibKeyModelRegistry, String actionName) {
        super(ibKeyModelRegistry, actionName);
    }

    @Override
    protected String getName() {
        return typeId;
    }

    /**
     * The PIN of the standalone app opens the activation it handed over.
     */
    public void migrate(String pin) {
        new MigrateAction(getApi(), pin).start();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
        if (listener != null) {
            notifyListener();
        }
    }

    private void notifyListener() {
        ResultListener resultHandler = listener;
        if (resultHandler != null) {
            resultHandler.onResult(pendingResult.getAndSet(null));
        }
    }

    private class MigrateAction extends IbKeyActionThread {
        private final ProtectedString pin = new ProtectedString();

        MigrateAction(IbKeyClient api, String pin) {
            super("MigrateAction", api);
            this.pin.setProtectedValue(pin);
        }

        @Override
        protected NamedRunnable createNotifier() {
            return new NamedRunnable("MigrateAction notify") {
                @Override
                public void run() {
                    notifyListener();
                }
            };
        }

        @Override
        protected void execute(IbKeyClient api) {
            log.info("MigrateAction started", true);
            api.reportDetails(isDeviceReady(), pin.getProtectedValue(), IbKeyMigrator.getUuid(), IbKeyMigrator.getEncryptedData(), new ListCallback() {
                @Override
                public void onLists(boolean success, ArrayList<Account> debitAccounts, ArrayList<DebitCardMerchant> debitCardmerchants) {
                    log.info("MigrateAction result=" + success, true);
                    if (success) {
                        IbKeyMigrator.onMigrated();
                    }
                    deliver(success ? new ActionResult() : new ActionResult(ErrorCode.ERROR));
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    log.info("MigrateAction error=" + errorCode, true);
                    deliver(new ActionResult(errorCode));
                }
            });
        }

        private void deliver(ActionResult result) {
            pendingResult.set(result);
            notifyListener();
        }
    }
}
