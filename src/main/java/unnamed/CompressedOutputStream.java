/*
 * Each write passes the caller's bytes straight to the deflater and drains them through a 512-byte
 * buffer into the underlying stream, counting the compressed bytes. close writes the final block
 * with flush mode 4 and flushes. Whether or not that fails, it then ends the deflater and closes
 * the underlying stream. mode starts at 0 (zlib's no-flush), so setMode must be called for each
 * write to reach the peer at once.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that deflates what is written to it into an underlying stream. Every write is
 * deflated with the flush mode set by setMode (1 = partial flush), so it reaches the peer whole.
 */
public class CompressedOutputStream extends OutputStream {
	private final OutputStream out;
	private final CompressionStream deflater;
	private final byte[] buffer = new byte[512];
	/**
	 * Reused by every write(int), so a single-byte write allocates nothing.
	 */
	private final byte[] singleByte = new byte[1];
	private int mode;
	/**
	 * Counts the compressed bytes passed to out; setBytesWritten lets a caller reset it.
	 */
	private int bytesWritten;

	/**
	 * level is the zlib level, -1 for the default.
	 */
	public CompressedOutputStream(OutputStream out, int level) {
		this.out = out;
		deflater = new CompressionStream(true, false);
		deflater.init(level, false);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getBytesWritten() {
		return bytesWritten;
	}

	public void setBytesWritten(int bytesWritten) {
		this.bytesWritten = bytesWritten;
	}

	public void write(int b) throws IOException {
		singleByte[0] = (byte) b;
		write(singleByte, 0, 1);
	}

	public void write(byte[] b, int offset, int len) throws IOException {
		// A zero-length write never reaches the deflater, so it emits no flush block.
		if (len == 0) {
			return;
		}
		// The caller's array is used in place; deflate consumes all of it before write returns.
		deflater.inputBuffer = b;
		deflater.inputIndex = offset;
		deflater.availableInput = len;
		deflate(mode);
	}

	/**
	 * Runs the deflater until it has nothing more to give and writes its output.
	 */
	private void deflate(int flush) throws IOException {
		// Output position and space are reset each round because the whole buffer is written out
		// after every call.
		do {
			deflater.outputBuffer = buffer;
			deflater.outputIndex = 0;
			deflater.availableOutput = buffer.length;
			int ret = deflater.deflate(flush);
			// 0 is progress, 1 stream end and -5 no progress possible in this call; only other
			// codes are errors.
			if (ret != 0 && ret != 1 && ret != -5) {
				throw new IOException("deflating: " + deflater.message);
			}
			int produced = buffer.length - deflater.availableOutput;
			if (produced > 0) {
				out.write(buffer, 0, produced);
				bytesWritten += produced;
			}
			// Stream end from close stops at once; otherwise the loop runs while input remains or
			// the buffer came back full, since a full buffer may leave output pending.
			if (ret == 1) {
				break;
			}
		} while (deflater.availableInput > 0 || deflater.availableOutput == 0);
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		try {
			// Finishing needs no input, only a non-null array with nothing available; mode 4
			// writes the last block.
			deflater.inputBuffer = buffer;
			deflater.inputIndex = 0;
			deflater.availableInput = 0;
			deflate(4);
			out.flush();
		} finally {
			deflater.end();
			out.close();
		}
	}
}
