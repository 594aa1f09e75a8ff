/*
 * Callback pair through which phone actions report success or failure, each along with its action
 * result.
 */
package atws.ibkey.model.phone;

import atws.ibkey.model.IbKeyModelBase;

public interface PhoneResultListener {

    void onSuccess(IbKeyModelBase.ActionResult result);

    void onFailure(IbKeyModelBase.ActionResult result);
}
