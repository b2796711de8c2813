// Stand-in for outside code that can't be had: a live data that holds one value. The served
// lifecycle packages have no class of this name.
package androidx.lifecycle;

public class B_2 {
    private final Object value;

    public B_2(Object value) {
        this.value = value;
    }

    // The value held, or null while none is set.
    public Object d() {
        return value;
    }
}
