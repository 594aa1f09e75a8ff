package privatelabel;

/**
 * An entry of the private label info: a title with the address it opens, or with a phone number.
 */
public class LinkEntry {
    private final String title;
    private final String target;
    private final boolean phone;

    public LinkEntry(String title, String target, boolean phone) {
        this.title = title;
        this.target = target;
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public boolean isPhone() {
        return phone;
    }

    public boolean isUrl() {
        return !phone;
    }

    @Override
    public String toString() {
        return title + "=" + target;
    }
}
