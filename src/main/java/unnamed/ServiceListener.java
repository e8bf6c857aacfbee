/*
 * Callbacks for named events with value tables, status, errors and closing.
 */
package unnamed;

import java.util.Hashtable;

public interface ServiceListener {
	void onEvent(String eventName, Hashtable values);
    void onStatus(String status);
    void onError(String error);
    void onClose();
}
