/*
 * Carries the inputs that decide how the IbKey challenge screen behaves: username, challenge text,
 * seamless URL with its arrival time, and flags for challenge entry, PIN entry and the Contact Us
 * PIN flow. Each setter returns the same instance, so callers chain them after the constructor.
 * String values are kept in ProtectedString wrappers and read back through the getters.
 */
package atws.activity.ibkey.challenge;

import login.ProtectedString;

/**
 * Params for signing to the API application with or without challenge, seamless or contact Us
 */
class ChallengeParams {

    /**
     * Built with a null username and no setters applied, so every flag is false, the arrival time
     * is zero, and nothing is set but the null username.
     */
    public static final ChallengeParams EMPTY = new ChallengeParams(null);

    private boolean challengeEnabled;
    private final ProtectedString username = new ProtectedString();
    private final ProtectedString challenge = new ProtectedString();
    private boolean pinEnabled;
    private final ProtectedString seamlessUrl = new ProtectedString();
    private long seamlessArrivalTime;
    private boolean contactUsPin;

    ChallengeParams(String username) {
        this.username.setProtectedValue(username);
    }

    public ChallengeParams setChallengeEnabled(boolean challengeEnabled) {
        this.challengeEnabled = challengeEnabled;
        return this;
    }

    public ChallengeParams setPinEnabled(boolean pinEnabled) {
        this.pinEnabled = pinEnabled;
        return this;
    }

    public ChallengeParams setSeamlessUrl(String seamlessUrl) {
        this.seamlessUrl.setProtectedValue(seamlessUrl);
        return this;
    }

    public ChallengeParams setSeamlessArrivalTime(long seamlessArrivalTime) {
        this.seamlessArrivalTime = seamlessArrivalTime;
        return this;
    }

    public ChallengeParams setChallenge(String challenge) {
        this.challenge.setProtectedValue(challenge);
        return this;
    }

    public ChallengeParams setContactUsPin(boolean contactUsPin) {
        this.contactUsPin = contactUsPin;
        return this;
    }

    public String getUsername() {
        return username.getProtectedValue();
    }

    public String getChallenge() {
        return challenge.getProtectedValue();
    }

    public boolean isChallengeEnabled() {
        return challengeEnabled;
    }

    public String getSeamlessUrl() {
        return seamlessUrl.getProtectedValue();
    }

    public long getSeamlessArrivalTime() {
        return seamlessArrivalTime;
    }

    public boolean isContactUsPin() {
        return contactUsPin;
    }

    /**
     * Decided by the username field alone: an object with a username but no challenge text still
     * returns false here.
     */
    public boolean hasNoChallenge() {
        return this.username.isEmpty();
    }
}
