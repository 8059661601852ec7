package app.empty;

/**
 * Empty holder class.
 */
public final class EmptyHolder {
}
