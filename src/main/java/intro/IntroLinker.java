package intro;

/**
 * Joins stored intro records to the intros the app shows.
 */
public interface IntroLinker {
}
