/*
 * Empty configuration class with no fields or methods of its own.
 */
package camera;

public class ThreadConfig {
}
