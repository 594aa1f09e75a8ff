/*
 * A feed item for an FYI intro: an IntroItem that also carries the intro's renderer, which
 * getDescriptor returns.
 */
package atws.shared.fyiintro;

import java.util.Date;

import feed.core.list.items.IntroItem;

public class FyiIntroItem extends IntroItem {

    private final FyiIntroRenderer renderer;

    public FyiIntroRenderer getDescriptor() {
        return renderer;
    }

    public FyiIntroItem(String id, Date date, String title, String description, FyiIntroRenderer renderer) {
        super(id, date, title, description);
        this.renderer = renderer;
    }
}
