/*
 * Stand-in for DSBridge's OnReturnValue, which no registry serves: receives a value the page
 * answered.
 */
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T value);
}
