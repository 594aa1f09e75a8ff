package atws.ibkey.model;

import AlvoVik.StatusCallback;

/**
 * Recovers IB Key on this phone after the phone's id changed (the key was made for the old id):
 * the same steps as RecoveryModel, started as a device id recovery.
 */
public class SessionModel extends RecoveryModel {

    public static final String tag = registerId("SES");

    public SessionModel(IbKeyModelRegistry parent, String key) {
        super(parent, key);
    }

    @Override
    protected String getName() {
        return tag;
    }

    @Override
    protected void startRecovery(String username, String password, StatusCallback callback) {
        getApi().startUuidRecovery(isDeviceReady(), username, password, callback);
    }
}
