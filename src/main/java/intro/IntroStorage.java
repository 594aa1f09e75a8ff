package intro;

import settings.Persistable;
import settings.SerializableItem;

/**
 * Keeps the stored state of intros as one text.
 */
public interface IntroStorage extends Persistable, SerializableItem {
}
