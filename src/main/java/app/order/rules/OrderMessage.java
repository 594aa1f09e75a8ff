/*
 * Builds a request message of type "c" carrying the account and request type, and adds the JSON
 * data as a string only when it is given.
 */
package app.order.rules;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

import org.json.JSONObject;

public class OrderMessage extends FixMessageBuffer
{

	public OrderMessage()
	{
		super("c");
	}

	public static OrderMessage create(String account, char requestType, JSONObject jdata)
	{
		OrderMessage request = new OrderMessage();
		request.init();

		request.add(FixTags.ACCOUNT_ID.value(account));
		request.add(FixTags.REQUEST_TYPE.value(requestType));

		if (jdata != null) {
			request.add(FixTags.JSON_DATA.value(jdata.toString()));
		}

		return request;
	}
}
