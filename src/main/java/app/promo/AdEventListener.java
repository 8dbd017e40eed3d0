/*
 * Callback with one method for completion and one carrying an error message.
 */
package app.promo;

public interface AdEventListener {
    public void onFinished();
    public void onError(String errorMessage);
}
