package atws.ibkey.model.listeners;

import atws.ibkey.model.IbKeyModelBase;

/**
 * Interface for the IbKeyModelBase derivatives result listener.
 */
public interface ResultListener {

    void onResult(IbKeyModelBase.ActionResult result);
}
