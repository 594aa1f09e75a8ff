package app.parse;

import utils.Logger;
import com.connection.util.FieldReader;

/**
 * parses and formats strings of Name=Value pairs separated by semicolons
 */
public class TagFormat
{
	/**
	 * Adds the Name=Value pairs of the source string to the list.
	 *
	 * @param mapTo the Name Value list
	 * @param data  a string with Name=Value data separated by semicolons
	 * @return a list of Name=Value pairs
	 */
	public static TagList parse(TagList mapTo, String data)
	{
		if (Logger.isNotEmpty(data))
		{
			FieldReader reader = new FieldReader(data, ";");
			while (reader.hasMore())
			{
				String s = reader.next();
				// Splits at the first '=', so the value may contain '='. For example "a=b=c" gives
				// name "a" and value "b=c". Parts without '=' are dropped.
				int equalsTok = s.indexOf('=');
				if (equalsTok >= 0)
					mapTo.add(new NameValue(s.substring(0, equalsTok), s.substring(++equalsTok)));
			}
		}
		return mapTo;
	}

	/**
	 * Formats the name value pairs with non-empty values into a delimited list.
	 *
	 * @param list the tag list
	 * @param sb   to fill with formatted content
	 * @return the filled buffer
	 */
	public static StringBuffer format(TagList list, StringBuffer sb)
	{
		// Pairs with empty values are skipped. The ';' is decided by list position, not by whether
		// later pairs are written: [a=1, b=] gives "a=1;".
		int delimiterIndex = list.size() - 1;
		for (int i = 0; i <= delimiterIndex; i++)
		{
			NameValue tag = list.getTag(i);
			String val = tag.getValue();
			if (Logger.isNotEmpty(val))
			{
				appendPart(sb, tag.getName(), "=");
				appendPart(sb, val, i < delimiterIndex ? ";" : "");
			}
		}
		return sb;
	}

	/**
	 * Appends the text and symbol to the buffer.
	 *
	 * @param sb     the buffer to fill with formatted data
	 * @param text   the text to append first
	 * @param symbol the delimiter or other chars to append next
	 */
	public static void appendPart(StringBuffer sb, String text, String symbol)
	{
		// A null text appends nothing; an empty symbol also appends nothing.
		sb.append(text == null ? "" : text);
		if (Logger.isNotEmpty(symbol))
			sb.append(symbol);
	}
}
