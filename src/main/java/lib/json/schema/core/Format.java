package lib.json.schema.core;

/**
 * The format a schema's nodes are read in: its name and code.
 */
public interface Format {
    String formatName();

    int formatCode();
}
