/*
 * Before each inflate or deflate, copies the public buffer fields into a JZlib ZStream; afterwards
 * it copies back the positions, counts and message, so callers only touch these fields. The init
 * overload called decides how the stream is set up. Only the flag given to the constructor chooses
 * between deflateEnd and inflateEnd, so the two must agree.
 */
package unnamed;

import com.jcraft.jzlib.ZStream;

/**
 * A zlib stream (z_stream) over JZlib: the caller sets the input and output buffers, then calls
 * inflate or deflate, which consume input and produce output and update the indexes and counts.
 * Return codes are zlib's: 0 ok, 1 stream end, -5 no progress possible.
 */
public class CompressionStream {
	public byte[] inputBuffer;
	public int inputIndex;
	public int availableInput;
	public byte[] outputBuffer;
	public int outputIndex;
	public int availableOutput;
	public String message;

	private final boolean compress;
	private final ZStream stream = new ZStream();

	/**
	 * compress selects deflating instead of inflating; nowrap leaves out the zlib header and
	 * checksum.
	 */
	public CompressionStream(boolean compress, boolean nowrap) {
		this.compress = compress;
	}

	/**
	 * Prepares inflating.
	 */
	public int init(boolean nowrap) {
		return stream.inflateInit(nowrap);
	}

	/**
	 * Prepares deflating at level (-1 is zlib's default level).
	 */
	public int init(int level, boolean nowrap) {
		return stream.deflateInit(level, nowrap);
	}

	public int inflate(int flush) {
		// load and store must bracket every call; without store the caller's loop would see stale
		// counts and submit consumed input again.
		load();
		int ret = stream.inflate(flush);
		store();
		return ret;
	}

	public int deflate(int flush) {
		load();
		int ret = stream.deflate(flush);
		store();
		return ret;
	}

	public int end() {
		return compress ? stream.deflateEnd() : stream.inflateEnd();
	}

	private void load() {
		stream.next_in = inputBuffer;
		stream.next_in_index = inputIndex;
		stream.avail_in = availableInput;
		stream.next_out = outputBuffer;
		stream.next_out_index = outputIndex;
		stream.avail_out = availableOutput;
	}

	private void store() {
		// Only positions, counts and the message come back; the buffer references stay as the
		// caller set them.
		inputIndex = stream.next_in_index;
		availableInput = stream.avail_in;
		outputIndex = stream.next_out_index;
		availableOutput = stream.avail_out;
		message = stream.msg;
	}
}
