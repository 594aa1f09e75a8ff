/*
 * Stores rules replies in one static Hashtable keyed by string; put only forwards to register, and
 * lookup casts stored values back. A null key or response throws NullPointerException.
 */
package app.order.rules;

import java.util.Hashtable;

public class OrderCache
{

	private static final Hashtable cache = new Hashtable();

	public static OrderRulesResponse lookup(String childOrderId)
	{
		return (OrderRulesResponse)cache.get(childOrderId);
	}


	public static void register(String key, OrderRulesResponse response)
	{
		cache.put(key, response);
	}


	public static void clearAll()
	{
		cache.clear();
	}

	public static void put(String key, OrderRulesResponse response)
	{
		register(key, response);
	}
}
