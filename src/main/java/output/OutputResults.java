/*
 * Empty class with no members of its own.
 */
package output;

public class OutputResults {
}
