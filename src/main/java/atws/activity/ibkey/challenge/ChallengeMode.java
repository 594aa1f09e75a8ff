package atws.activity.ibkey.challenge;

/**
 * pinAllowed marks modes whose result is handed back to the app or to seamless completion rather
 * than shown on screen. authAllowed skips the typed challenge. PIN and PIN_SEAMLESS have the same
 * flags, so the code tells them apart by identity.
 */
public enum ChallengeMode {
    /**
     * User entered password and the password is valid
     * Now we should take the seamless url and obtain access to the whole application
     */
    PIN(true, true),
    /**
     * We got username and seamless url.
     * The seamless process is performed parallel to PIN entering
     */
    PIN_SEAMLESS(true, true),
    /**
     * First PIN then Challenge
     */
    PIN_AND_CHALLENGE(false, false),
    /**
     * This is from Contact Us Ibkey Enable flow.
     * We have to accept PIN as valid.
     */
    CONTACT_US_PIN(false,false);

    ChallengeMode(boolean pinAllowed, boolean authAllowed) {
        this.pinAllowed = pinAllowed;
        this.authAllowed = authAllowed;
    }

    public boolean getPinAllowed() {
        return pinAllowed;
    }

    public boolean getAuthAllowed() {
        return authAllowed;
    }

    private final boolean pinAllowed;
    private final boolean authAllowed;

}
