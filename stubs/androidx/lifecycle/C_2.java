// Stand-in for outside code that can't be had: the lifecycle observer type.
package androidx.lifecycle;

public interface C_2 {
}
