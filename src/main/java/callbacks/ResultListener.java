/*
 * Callback pair that receives either a success value or a failure exception.
 */
package callbacks;

public interface ResultListener {
    void onSuccess(Object result);

    void onFailure(Exception error);
}
