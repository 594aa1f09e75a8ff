package atws.shared.i18n;

import atws.shared.resources.StringResources;

/**
 * The app's texts under the name the contract selection uses for them; StringResources holds them.
 */
public class Localizer extends StringResources {
}
