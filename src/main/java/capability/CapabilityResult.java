package capability;

import account2.Control;

import atws.shared.activity.config.CapabilityChangeRequest;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;
import messages.fix.FixTags;

/**
 * The server's answer to a capability change: the capabilities as they now stand.
 */
public class CapabilityResult {

    /** The capability change request's message type. */
    public static final String MESSAGE_TYPE = "CC";

    private final CapabilityConfig m_config;

    public CapabilityResult(FeaturesMessage response) {
        m_config = new CapabilityConfig(FixTags.valueList.get(response.getFields()));
    }

    public CapabilityConfig getConfig() {
        return m_config;
    }

    /**
     * Sends the changed capabilities; the request, when there is one, gets the reply.
     */
    public static void send(CapabilityConfig config, CapabilityChangeRequest request) {
        FixMessageBuffer message = new FixMessageBuffer(MESSAGE_TYPE);
        message.add(FixTags.valueList.create(config.encode()));
        Control.getInstance().send(message, request == null ? null : request.command());
    }
}
