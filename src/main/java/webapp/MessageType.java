package webapp;

/**
 * The kinds of message a web app page is handed: the first download of its files, a later file
 * download, a message the server pushed, or a plain message.
 */
public enum MessageType implements WebAppChannel {
    INITIAL_FILE_DOWNLOAD,
    FILE_DOWNLOAD,
    MESSAGE_FROM_SERVER,
    SIMPLE
}
