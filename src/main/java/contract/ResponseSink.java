package contract;

/**
 * Receives the contract details of a details request, or the failure text.
 */
public interface ResponseSink {
    void onSuccess(ContractDetails details);

    void onFailure(String error);
}
