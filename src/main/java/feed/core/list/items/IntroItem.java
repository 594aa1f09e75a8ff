package feed.core.list.items;

import java.util.Date;

/**
 * An intro entry of a feed list: id, date, title and text, and whether the user has read it.
 */
public class IntroItem {
    private final String id;
    private final Date date;
    private final String title;
    private final String description;
    private boolean read;

    public IntroItem(String id, Date date, String title, String description) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
