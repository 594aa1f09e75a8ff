package utils;

/**
 * An item of a list that the app sorts or searches (a row of a table).
 */
public interface ListItem {
}
