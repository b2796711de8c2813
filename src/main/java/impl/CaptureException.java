/*
 * Checked exception carrying a message about a failed capture.
 */
package impl;

public class CaptureException extends Exception {
    public CaptureException(String message) {
        super(message);
    }
}
