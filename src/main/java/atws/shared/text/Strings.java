package atws.shared.text;

import atws.shared.resources.StringResources;

/**
 * The app's texts under the name the alert screens use for them; StringResources holds them.
 */
public class Strings extends StringResources {
}
