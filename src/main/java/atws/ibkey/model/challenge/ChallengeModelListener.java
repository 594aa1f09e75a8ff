package atws.ibkey.model.challenge;

import atws.ibkey.model.IbKeyModelBase;

/**
 * Listener of the IB Key challenge screen: the code answering a challenge, and the two steps of a
 * seamless login (the challenge fetched, the login completed).
 */
public interface ChallengeModelListener {

    void onChallengeResult(AuthenticateAction.AuthResult result);

    void onSeamlessAuthResult(IbKeyModelBase.ActionResult result);

    void onSeamlessLoginResult(IbKeyModelBase.ActionResult result);
}
