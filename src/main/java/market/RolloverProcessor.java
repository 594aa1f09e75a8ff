package market;

import contract.ContractRollReply;

/**
 * Takes contract roll replies and shows the prompts the server asks for.
 */
public interface RolloverProcessor {
    void onRollReply(ContractRollReply reply);

    void showPrompt();
}
