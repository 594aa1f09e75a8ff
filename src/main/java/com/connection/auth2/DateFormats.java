package com.connection.auth2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats of the authentication logs.
 */
public class DateFormats {

    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
