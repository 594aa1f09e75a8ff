package AlvoVik;

/**
 * Listener for the first step of a seamless authentication: a challenge from the server, or one
 * handed over by mobile TWS.
 */
public interface SeamlessCallback extends ResultListener {

    void onChallenge(String challenge, String verifier);

    void onTwsChallenge(String challenge, String callbackUrl, String verifier, boolean changeDeviceEnabled);
}
