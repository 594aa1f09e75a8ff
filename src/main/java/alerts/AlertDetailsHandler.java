package alerts;

import command.Command;

/**
 * Takes the server's messages about the details of an alert.
 */
public interface AlertDetailsHandler extends Command {
}
