/*
 * Holds one value in a final field; the value may be null.
 */
package support;

public final class ValueRef {
    public final Object value;

    public ValueRef(Object value) {
        this.value = value;
    }
}
