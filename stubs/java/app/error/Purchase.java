package app.error;

/**
 * Stand-in for one store purchase; the stand-in store never makes one.
 */
public class Purchase {
}
