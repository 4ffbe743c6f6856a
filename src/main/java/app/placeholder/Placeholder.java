package app.placeholder;

/**
 * Placeholder is an empty class.
 */
public class Placeholder {
    // no-op
}
