package atws.shared.activity.links;

/**
 * A links screen's logic whose entries come as one list (LinksDelegate).
 */
public abstract class LinkListActivity extends LinksDelegate {
}
