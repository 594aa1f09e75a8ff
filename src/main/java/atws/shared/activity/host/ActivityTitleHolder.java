/*
 * Mutable holder for a single title string, which stays null until setTitle is called.
 */
package atws.shared.activity.host;

/**
 * Holds an activity title.
 */
public class ActivityTitleHolder {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
