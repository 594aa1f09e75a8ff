package utils;

/**
 * Splitting of texts under the name some callers use; see MessageBuilder.split.
 */
public class StringSplitter extends MessageBuilder {
}
