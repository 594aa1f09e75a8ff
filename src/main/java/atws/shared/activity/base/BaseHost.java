package atws.shared.activity.base;

/**
 * A page that hosts the content (the contract records) its screen's parts share.
 */
public interface BaseHost extends ActivityHost {

    Object getContent();
}
