package i18n;

/**
 * The program's texts under the name some callers use; see text.MessageLookup.
 */
public class MessageLookup extends text.MessageLookup {
}
