package atws.shared.resources;

/**
 * StringResources under the name the app's start and dialogs use.
 */
public class ResourceStrings extends StringResources {
}
