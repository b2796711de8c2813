/*
 * Holds one value in a final field; the value may be null.
 */
package core;

public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }
}
