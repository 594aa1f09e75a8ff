package atws.shared.resources;

import text.Strings;

/**
 * The core's strings from the app's string resources.
 */
public class ResourceStringProvider implements Strings.Provider {

    @Override
    public String getString(int id) {
        return StringResources.getString(id);
    }
}
