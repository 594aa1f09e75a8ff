package webapp;

/**
 * A channel between a web app page and the trading server: the kind of page it serves.
 */
public interface WebAppChannel {

    /**
     * The web app pages, each with the name the server knows its channel by.
     */
    enum WebAppChannelType {
        PRESETS("presets"),
        COLUMN("columns"),
        OPTION_EXERCISE("optionExercise"),
        COMBO("combo"),
        PERF("performance"),
        BOT("ibbot"),
        SWIFT("swiftOrder");

        private final String m_channelName;

        WebAppChannelType(String channelName) {
            m_channelName = channelName;
        }

        /**
         * The channel's name, as a message names it.
         */
        public String code() {
            return m_channelName;
        }

        public String getChannelName() {
            return m_channelName;
        }
    }
}
