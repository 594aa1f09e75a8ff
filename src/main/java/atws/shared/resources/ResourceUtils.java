package atws.shared.resources;

/**
 * The app's resources (texts, colours, sizes, counts) under the name the screens use for them;
 * StringResources holds them.
 */
public class ResourceUtils extends StringResources {
}
