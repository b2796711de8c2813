/*
 * Empty class with no members of its own.
 */
package impl;

public class Element {
}
