package prompt;

import command.Command;

/**
 * Takes the server's messages about prompts.
 */
public interface PromptHandler extends Command {
}
