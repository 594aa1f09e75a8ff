package app.order.rules;

import command.Command;

/**
 * Takes the server's messages about the orders (FIX message type l).
 */
public interface OrdersHandler extends Command {
}
