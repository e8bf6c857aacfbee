/*
 * Runs an XML stream over a network connection and turns incoming XML into element trees for a
 * listener. The public constructor opens the connection, sends the stream header, then starts a
 * thread whose run() feeds the input to a parser built with this object. The parser callbacks
 * onEvent, onStatus and onError share currentElement to build each tree and pass every completed
 * top-level element to the listener. Writes go through write(), which also counts sent bytes;
 * switchToCompressedStream swaps both streams, and disconnect closes the stream and drops all
 * stream references. playerUpdate tells the resource loader when media playback ends.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class JabberStream implements PlayerListener, ServiceListener, Runnable {

    private ResourceLoader resourceLoader;
    private OutputStreamWriter writer;		//	only set when the UTF-8 writer is enabled
    private InputStream input;
    private OutputStream output;
    private XmlElement currentElement;		//	element currently being parsed
    private AppContext parser;
    private boolean skipNextPop;			//	drop the next completed top-level element
    private StreamListener listener;
    /**
     * Allocated only by the public constructor and the same array is returned on every call, so a
     * caller's copy is overwritten by the next call.
     */
    private int[] compressionStats;			//	[0] = bytes written, [1] = bytes read
    /**
     * Set by disconnect so that a read failure caused by the deliberate close does not reach
     * onConnectionError in run.
     */
    private boolean closed;
    private AppContext connection;

    public InputStream getInputStream() {
        return this.input;
    }

    public void open() {
        this.sendStreamHeader();
    }

    private void sendStreamHeader() {
        sendElement(AppController.createStreamHeader());
    }

    public void onClose() {
        // Makes onStatus drop the next completed top-level element instead of delivering it; the
        // flag is cleared after that one element.
        this.skipNextPop = true;
    }

    /**
     * Leaves output, writer and connection null, so write does nothing and isCompressed is false
     * for an object built this way.
     */
    JabberStream(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public void sendElement(XmlElement xmlElement) {
        this.write(xmlElement.toString());
    }

    public static void reportError(Throwable e, String errCode) {
        if (!(e instanceof OutOfMemoryError)) {
            return;
        }
    }

    public boolean isCompressed() {
        if (this.output != null && (this.output instanceof CompressedOutputStream)) {
            return true;
        }
        return false;
    }

    public void resetCompressionCounters() {
        // Both casts hold because switchToCompressedStream replaces input and output together.
        if (this.isCompressed()) {
            ((CompressedOutputStream) this.output).setBytesWritten(0);
            ((InflatingInputStream) this.input).setBytesRead(0);
        }
    }

    public int[] getCompressionStats() {
        if (this.isCompressed()) {
            this.compressionStats[0] = ((CompressedOutputStream) this.output).getBytesWritten();
            this.compressionStats[1] = ((InflatingInputStream) this.input).getBytesRead();
            return this.compressionStats;
        }
        return null;
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Only these four terminal events end playback; any other event, such as a start, is
        // ignored.
        if (event.equals("stopped") || event.equals("error") || event.equals("endOfMedia") || event.equals("deviceUnavailable")) {
            resourceLoader.onPlaybackFinished();
        }

    }

    /**
     * Start of an XML element: creates the matching stanza object as child of the current element.
     * The stream header itself is passed straight on to the listener.
     */
    public void onEvent(String eventStringName, Hashtable attributeSet) {
        if (!eventStringName.equals("iq")) {
            if (!eventStringName.equals("presence")) {
                if (!eventStringName.equals("message")) {
                    // The stream opener is delivered at once and never becomes currentElement,
                    // because it stays open for the whole session; stanzas that follow it
                    // therefore have a null parent and count as top-level.
                    if (eventStringName.equals("stream:stream")) {
                        XmlElement xmlElement = new XmlElement(eventStringName, null, attributeSet);
                        this.listener.onElement(xmlElement);
                        return;
                    } else {
                        this.currentElement = new XmlElement(eventStringName, this.currentElement, attributeSet);
                        return;
                    }
                } else {
                    this.currentElement = new XmlMessage(this.currentElement, attributeSet);
                    return;
                }
            } else {
                this.currentElement = new XmlPresence(this.currentElement, attributeSet);
                return;
            }
        } else {
            this.currentElement = new XmlIq(this.currentElement, attributeSet);
            return;
        }
    }

    /**
     * End of an XML element: attaches it to its parent, or hands a completed top-level element to the listener.
     */
    public void onStatus(String name) {
        // Example: for a message with a body child, closing body adds it to the message and makes
        // the message current; closing the message finds a null parent, delivers it and leaves
        // currentElement null. An end event while currentElement is null, such as the closing
        // stream tag, is ignored.
        if (currentElement != null) {
            XmlElement xmlElement = currentElement.getParent();
            if (xmlElement == null) {
                if (!this.skipNextPop) {
                    this.listener.onElement(this.currentElement);
                }

                this.skipNextPop = false;
                this.currentElement = null;
            } else {
                xmlElement.addChild(this.currentElement);
            }

            this.currentElement = xmlElement;
        }

    }

    /**
     * Text content of the current element.
     */
    public void onError(String text) {
        if (this.currentElement != null) {
            this.currentElement.appendText(text);
        }

    }

    public void disconnect() {
        try {
            // The closing tag goes out first while the output is still open; the teardown in
            // finally runs whether or not this succeeds.
            this.write("</stream:stream>");
        } catch (RuntimeException e) {
            // Runtime failures still propagate, but only after the finally block has closed
            // everything.
            throw e;
        } catch (Exception e) {
            // write() passes I/O failures on unchecked; those are ignored while closing
        } finally {
            if (this.listener != null) {
                this.listener.close();
            }

            if (this.parser != null) {
                this.parser.stopParsing();
            }

            // Set before the streams are closed, because closing the input can make the reader
            // thread's parse fail.
            this.closed = true;

            // Each close has its own try so a failure in one does not stop the later ones.
            try {
                if (this.writer != null) {
                    this.writer.close();
                }
            } catch (Exception e) {
            }

            try {
                if (this.output != null) {
                    this.output.close();
                }
            } catch (Exception e) {
            }

            try {
                if (this.input != null) {
                    this.input.close();
                }
            } catch (Exception e) {
            }

            try {
                if (this.connection != null) {
                    this.connection.closeConnection();
                }
            } catch (Exception e) {
            }

            // With these null, later write calls do nothing and nothing holds the closed streams.
            this.parser = null;
            this.writer = null;
            this.output = null;
            this.input = null;
            this.connection = null;
        }

    }

    public void run() {
        try {
            // No charset is given, so the reader decodes with the platform default encoding.
            InputStreamReader inputStreamReader = new InputStreamReader(this.input);
            this.parser.parse(inputStreamReader);
            inputStreamReader.close();
            if (this.input != null) {
                this.input.close();
            }
        } catch (Throwable throwable) {
            reportError(throwable, "JabberStream.run()");
            if (!this.closed) {
                this.listener.onConnectionError();
            }
        }

    }

    public void write(String text) {
        try {
            if (this.output != null || this.writer != null) {
                // The byte count always comes from the default-charset encoding, also when the
                // UTF-8 writer does the actual writing.
                byte[] bytes = text.getBytes();

                if (this.writer == null) {
                    this.output.write(bytes);
                    this.output.flush();
                } else {
                    this.writer.write(text);
                    this.writer.flush();
                }
                int written = bytes.length;
                // traffic accounting: compressed streams report their own counters
                int[] stats = this.getCompressionStats();
                // A compressed stream's counter holds the bytes since the last reset, so resetting
                // right after adding makes each write add only its own output; for example 100
                // bytes compressed to 30 add 30, not 100.
                if (stats != null) {
                    AppContext.getInstance().addBytesSent(stats[0]);
                    this.resetCompressionCounters();
                } else {
                    AppContext.getInstance().addBytesSent(written);
                }
            }
        } catch (Throwable throwable) {
            // The original throwable is rethrown unchanged, so callers receive the real
            // IOException even though write declares none.
            throw sneakyThrow(throwable);
        }
    }

    public JabberStream(String ip, int port, StreamConfig streamConfig) throws UnsupportedEncodingException {
        this.compressionStats = new int[2];

        // The connection and listener must exist before the streams are taken from the connection
        // and the header is sent.
        this.connection = new AppContext(ip, port);
        this.listener = new StreamListener(streamConfig);

        this.output = this.connection.getOutputStream();
        this.input = this.connection.getInputStream();

        if (AppController.useUtf8Writer()) {
            this.writer = new OutputStreamWriter(this.output, "UTF-8");
        }

        this.sendStreamHeader();
        // The parser and reader thread are created only after the header is sent, so the header
        // goes out before any reply is read; the thread starts last so run sees parser and input
        // already set.
        this.parser = new AppContext(this);
        (new Thread(this)).start();                                                                                 // runs the reader loop in run()

    }

    public void switchToCompressedStream() {
        try {
            InflatingInputStream inflatingInputStream = new InflatingInputStream(this.input);
            CompressedOutputStream compressedOutputStream = new CompressedOutputStream(this.output, -1);
            compressedOutputStream.setMode(1);
            this.output = compressedOutputStream;
            this.input = inflatingInputStream;

            // The writer is rebuilt over the new output; otherwise it would keep writing around
            // the compressing stream.
            if (AppController.useUtf8Writer()) {
                this.writer = new OutputStreamWriter(this.output, "UTF-8");
            }

        } catch (Throwable throwable) {
            reportError(throwable, "JabberStream.switchToCompressedStream()");
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler asks for no throws
        // clause; the cast is erased at runtime and the original throwable is thrown as it is.
        throw (T) thrown;
    }
}
