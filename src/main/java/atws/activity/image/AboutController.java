/*
 * Supplies the about pager with the default image set, under the activity key it is given.
 */
package atws.activity.image;

import atws.shared.activity.base.PageType;
import atws.shared.images.ImageSet;

public class AboutController extends ImagePagerController<AboutActivity> {
    @Override
    protected ImageSet getImages() {
        return ImageSet.DEFAULT;
    }

    public AboutController(PageType.BaseActivityType key) {
        super(key);
    }
}
