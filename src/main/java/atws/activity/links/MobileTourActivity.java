package atws.activity.links;

import atws.activity.image.AboutActivity;

/**
 * The tour of the app: it pages through the app's images as the about screen does.
 */
public class MobileTourActivity extends AboutActivity {
}
