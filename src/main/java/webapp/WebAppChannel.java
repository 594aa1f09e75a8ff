package webapp;

/**
 * A channel between a web app page and the trading server: the kind of page it serves.
 */
public interface WebAppChannel {

    /**
     * The web app pages, each with the channel code and name the server knows it by.
     */
    enum WebAppChannelType {
        PRESETS("P", "presets"),
        COLUMN("C", "columns"),
        OPTION_EXERCISE("E", "optionExercise"),
        COMBO("M", "combo"),
        PERF("F", "performance"),
        BOT("B", "ibbot"),
        SWIFT("S", "swiftOrder");

        private final String m_code;
        private final String m_channelName;

        WebAppChannelType(String code, String channelName) {
            m_code = code;
            m_channelName = channelName;
        }

        public String code() {
            return m_code;
        }

        public String getChannelName() {
            return m_channelName;
        }
    }
}
