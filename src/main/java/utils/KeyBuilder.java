package utils;

/**
 * Keys of the "id@name" form under the name some callers use; see MessageBuilder.build.
 */
public class KeyBuilder extends MessageBuilder {
}
