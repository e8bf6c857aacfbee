/*
 * Declares the callbacks for connection activity: packets, raw bytes with an offset, commands,
 * events, connection state changes and errors.
 */
package unnamed;

import java.util.Vector;

public interface ConnectionListener {
    void onPackets(Packet[] packets);
    void onConnected();
    void onRaw(byte[] data);
    void onCommand(int type, AppController controller);
    void onBytes(byte[] bufferedBytes, long offset);
    void onFailure(Exception ex, boolean hasSuspend);
    void onDisconnected();
    void onException(Exception ex);
    void onEvents(int id, Vector spamListeners);
}
