/*
 * Empty event type with no members of its own.
 */
package impl;

public class Event {
}
