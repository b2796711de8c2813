/*
 * ResultListener subtype that adds no methods.
 */
package results;

import callbacks.ResultListener;

public interface ResultCallback extends ResultListener {
}
