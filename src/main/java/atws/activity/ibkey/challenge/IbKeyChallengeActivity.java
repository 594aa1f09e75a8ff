package atws.activity.ibkey.challenge;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.ibkey.IbKeyBaseActivity;
import atws.activity.ibkey.IbKeyFragmentController;

/**
 * The IB Key challenge screen: the PIN (and a typed challenge) gives the code that answers a
 * login's challenge. Its extras: the login's challenge and verifier (the code then goes back to the
 * login as the result), a seamless login's address and arrival time, or the contact-us PIN.
 */
public class IbKeyChallengeActivity extends IbKeyBaseActivity {

    @Override
    protected IbKeyFragmentController createController(Bundle savedInstanceState, IbKeyBaseActivity activity, int containerId) {
        Intent intent = getIntent();
        String challenge = intent.getStringExtra("atws.auth.challenge");
        // the PIN mode signs what the params hold as their user name: the login's challenge
        ChallengeParams params = new ChallengeParams(challenge)
                .setChallenge(challenge)
                .setChallengeEnabled(challenge == null)
                .setSeamlessUrl(intent.getStringExtra("atws.auth.seamless.auth_url"))
                .setSeamlessArrivalTime(intent.getLongExtra("atws.auth.seamless.notification_time", 0))
                .setContactUsPin(intent.getBooleanExtra("atws.auth.contact.us.pin", false));
        return new IbKeyChallengeController(savedInstanceState, activity, containerId, params);
    }
}
