package atws.ibkey.model;

import atws.ibkey.model.phone.PhoneResultListener;

public abstract class IbKeyListenerModel<C extends PhoneResultListener> extends IbKeyModelBase {

    IbKeyListenerModel(IbKeyModelRegistry parent, String modelType) {
        super(parent, modelType);
    }

    public abstract void setListener(final C listener);

    public abstract void notifyResult(String actionAppName, String postActionData);

    public abstract void notifyError(String post, String error);

    /**
     * The user's login that starts enabling or recovering IB Key on this phone.
     */
    public abstract void login(String username, String password);

    /**
     * The activation code the server sent and the PIN that guards the key.
     */
    public abstract void activate(String activationCode, String pin);
}
