/*
 * Reads compressed bytes from another stream and returns them inflated, driving a
 * CompressionStream set up for inflation. Input is fed one byte at a time through a one-byte
 * buffer. Each read loops until the inflater produces output, reports end or fails. bytesRead
 * counts compressed bytes taken from the source and can be reset by callers; the single-byte read
 * and skip both go through the array read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that inflates the compressed data read from an underlying stream.
 */
public final class InflatingInputStream extends InputStream {
	protected byte[] readBuffer = new byte[1];
	protected byte[] singleByte = new byte[1];
	protected InputStream in = null;
	protected int bytesRead;

	protected CompressionStream inflater;

	private boolean endOfInput = false;

	public InflatingInputStream(InputStream in, boolean nowrap) {
		super();

		bytesRead = 0;
		this.in = in;

		inflater = new CompressionStream(false, false);

		inflater.init(nowrap);
		inflater.inputBuffer = readBuffer;
		inflater.inputIndex = 0;
		inflater.availableInput = 0;
	}

	public InflatingInputStream(InputStream in) {
		this(in, false);
	}

	public int read(byte[] b, int offset, int len) {
		try {
			if (len == 0) {
				return 0;
			}

			inflater.outputBuffer = b;
			inflater.outputIndex = offset;
			inflater.availableOutput = len;

			while (true) {
				int ret;

				if ((inflater.availableInput == 0) && (! endOfInput)) {
					inflater.inputIndex = 0;
					// A new byte is fetched only after the previous one is consumed; a -1 from the
					// source marks end of input and adds nothing to bytesRead.
					inflater.availableInput = in.read(readBuffer, 0, 1);

					if (inflater.availableInput == -1) {
						inflater.availableInput = 0;
						endOfInput = true;
					}
					bytesRead += inflater.availableInput;
				}

				if (false) {
					ret = inflater.deflate(0);
				}
				else {
					ret = inflater.inflate(0);
				}

				// Once input is exhausted, this code from the inflater ends the read with -1.
				if (endOfInput && (ret == -5)) {
					return -1;
				}

				if (ret != 0 && ret != 1) {
					throw new IOException((false ? "de" : "in") + "flating: " + inflater.message);
				}

				// Nothing was written to b, and the stream is exhausted or the inflater returned
				// 1, so the caller sees end of stream.
				if ((endOfInput || ret == 1) && (inflater.availableOutput == len)) {
					return -1;
				}

				// No output yet and no error: loop to feed the next input byte.
				if ((inflater.availableOutput == len) && (ret == 0)) {
					continue;
				}

				return len - inflater.availableOutput;
			}
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// rethrows the throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets checked exceptions such as IOException leave read without a
		// throws clause.
		throw (T) thrown;
	}

	public int read(byte[] b) {
		return read(b, 0, b.length);
	}

	public long skip(long len) {
		// Skips at most 512 bytes per call. Returns the count actually read, or 0 at end.
		byte[] b = new byte[(len < 512 ? (int) len : 512)];

		return Math.max(read(b), 0);
	}

	public int read() {
		if (read(singleByte, 0, 1) != -1) {
			return (((int) singleByte[0]) & 0xFF);
		}
		else {
			return -1;
		}
	}

	public int getBytesRead() {
		return bytesRead;
	}

	public void setBytesRead(int bytesRead) {
		this.bytesRead = bytesRead;
	}

	public void close() throws IOException {
		if (in != null) {
			in.close();
		}
	}
}

// vi: sw=4 : ts=4
