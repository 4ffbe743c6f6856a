package app.evaluation;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class ExtraPlaceholderA {
    // Empty, no-op.
}
