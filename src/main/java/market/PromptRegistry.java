package market;

import contract.PromptRequest;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The prompts the server sent that wait to be shown.
 */
public class PromptRegistry {

    private static final PromptRegistry s_instance = new PromptRegistry();
    private final ConcurrentLinkedQueue<PromptRequest> m_prompts = new ConcurrentLinkedQueue<PromptRequest>();

    public static PromptRegistry instance() {
        return s_instance;
    }

    public void add(PromptRequest prompt) {
        m_prompts.add(prompt);
    }

    /**
     * The oldest waiting prompt, taken from the queue; null when none waits.
     */
    public PromptRequest getPrompt() {
        return m_prompts.poll();
    }

    public boolean hasMore() {
        return !m_prompts.isEmpty();
    }
}
