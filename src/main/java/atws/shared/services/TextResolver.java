/*
 * Turns a resource id and a key into display text.
 */
package atws.shared.services;

import atws.shared.text.ResourceKey;

public interface TextResolver {
    String resolve(int resourceId, ResourceKey key);
}
