package AlvoVik;

import java.util.ArrayList;

/**
 * Listener for the start of an enable-user or add-user flow: the server either asks for one of the
 * user's second factors or, when the user has none, hands back the phones the code can go to.
 */
public interface InitCallback extends ResultListener {

    void onSecondFactorTypes(ArrayList<SecondFactorType> types);

    void onIbtkChallenge(boolean hasDynamicAuthenticator);

    void onBingoChallenge(boolean hasDynamicAuthenticator, String challenge, String imageUrl);

    void onSwtkChallenge(boolean hasDynamicAuthenticator);

    void onSwcrChallenge(boolean hasDynamicAuthenticator, String challenge, SecondFactorType type);

    void onSmsChallenge(boolean hasDynamicAuthenticator);

    void onPhoneNumbers(ArrayList<AuthDevice> phones);
}
