package alerts;

import command.Command;

/**
 * Takes the server's messages about the alert list.
 */
public interface AlertsHandler extends Command {
}
