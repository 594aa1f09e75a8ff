package atws.ibkey.model;

import atws.ibkey.model.phone.PhoneResultListener;

public abstract class IbKeyListenerModel<C extends PhoneResultListener> extends IbKeyModelBase {

    IbKeyListenerModel(IbKeyModelRegistry parent, String modelType) {
        super(parent, modelType);
    }

    public abstract void setListener(final C listener);

    public abstract void notifyResult(String actionAppName, String postActionData);

    public abstract void notifyError(String post, String error);
}
