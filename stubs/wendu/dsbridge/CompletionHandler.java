/*
 * Stand-in for DSBridge's CompletionHandler, which no registry serves: how an asynchronous bridge
 * method hands its result (or progress) back to the page.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
