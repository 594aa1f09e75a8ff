package atws.shared.fyi;

/**
 * What the notification screen lists ("atws.fyi.notification_mode"): FYI messages, bulletins or
 * pushed messages.
 */
public enum NotificationMode {
    FYI, BULLETIN, TWS_PUSH
}
