/*
 * Turns a network reply into an OrderRulesResponse for an OrderRulesCallback and passes error text
 * straight through.
 */
package app.order.rules;

import network.ResponseCallback;
import messages.FeaturesMessage;

public class OrderCallback extends ResponseCallback
{

	private OrderRulesCallback delegate;

	public OrderCallback(OrderRulesCallback delegate)
	{
		this.delegate = delegate;
	}

	@Override
	protected void onResponse(FeaturesMessage msg)
	{
		OrderRulesResponse response = OrderRulesResponse.fromMessage(msg);
		delegate.onResponse(response);
		// The delegate is dropped after its first result, so each callback instance serves a
		// single reply.
		delegate = null;
	}

	@Override
	protected void onError(String msg)
	{
		delegate.onError(msg);
		delegate = null;
	}
}
