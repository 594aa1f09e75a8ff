package command;

/**
 * A command that replaces an earlier one with the same key.
 */
public interface KeyedCommand extends Command {
    String aliasKey();
}
