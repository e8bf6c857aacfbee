package unnamed;

/**
 * A packet handed to ConnectionListener.onPackets. Opaque: no member is used.
 */
public class Packet {
}
