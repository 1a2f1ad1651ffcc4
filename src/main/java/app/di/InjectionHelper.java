package app.di;

/**
 * Defines a public class with no members beyond the implicit default constructor.
 */
public class InjectionHelper {
}
