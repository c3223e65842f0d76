package app.error;

/**
 * Stand-in for the store's inventory of purchases: always empty, nothing is paid.
 */
public class Inventory {
}
