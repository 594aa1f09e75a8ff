package atws.activity.ibkey.challenge;

/**
 * The IB Key challenge screen in a task of its own (a seamless login started from a push).
 */
public class IbKeyChallengeActivitySingleInstance extends IbKeyChallengeActivity {
}
