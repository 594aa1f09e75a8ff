package atws.shared.activity.base;

/**
 * The logic of a screen of type T.
 */
public class BaseActivity<T> {

    /**
     * Shows the errors of a request made from the screen.
     */
    public class ErrorReporter {
    }
}
