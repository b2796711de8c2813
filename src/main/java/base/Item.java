/*
 * Empty class with no members of its own.
 */
package base;

public class Item {
}
