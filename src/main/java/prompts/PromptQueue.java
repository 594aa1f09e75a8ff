package prompts;

import market.PromptRegistry;

/**
 * The prompts the server sent that wait to be shown: the prompt registry, under the name the prompt dialogs use.
 */
public class PromptQueue {

    public static PromptRegistry getInstance() {
        return PromptRegistry.instance();
    }
}
