/*
 * connect creates the socket object and starts one thread on run, returning at once. That thread
 * connects, upgrades, then loops over processNextFrame, which calls back into the onRead methods.
 * Other threads only write: send, sendPing and close take the object's lock, as do the pong and
 * close answers from the reading thread, so frames never interleave on the sink. The writer exists
 * only once the upgrade succeeded, and every write first checks it and the two close flags, so
 * early or late writes return false or do nothing. cancel may come from any thread at any stage:
 * it closes the stored socket or, before one exists, sets the flag that run checks.
 */
package jaldalix.optional.cloudgame;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.StatusLine;
import okhttp3.internal.ws.WebSocketProtocol;
import okhttp3.internal.ws.WebSocketReader;
import okhttp3.internal.ws.WebSocketWriter;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * The CloudWebSocket of a WsChannel: a client websocket on a plain or TLS socket whose frames go
 * through okhttp's WebSocketReader and WebSocketWriter, so that, unlike okhttp's own WebSocket, it
 * sends a ping when asked and reports each pong. The upgrade and the reading run on a thread of
 * its own, which reports to the listener: onOpen; onBinaryMessage, onTextMessage and onPong;
 * onClosing and onClosed after the server's close frame (answered with a close frame); onFailure
 * after a refused upgrade (with the server's response) or a broken or cancelled socket. Writes
 * happen on the caller's thread, one at a time.
 */
final class RealCloudWebSocket implements CloudWebSocket, WebSocketReader.FrameCallback {
    /**
     * 10 000 ms, used both for the TCP connect and for each read while the upgrade answer is
     * awaited.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;
    /**
     * One generator shared by every socket, for the handshake key and for the masks the client
     * writer puts on outgoing frames.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Request request;
    private final CloudWebSocketListener listener;
    /**
     * 16 random bytes as base64, 24 characters; the server's Sec-WebSocket-Accept must equal what
     * acceptHeader derives from it.
     */
    private final String key;
    /**
     * Stored under the lock as soon as it is created, so cancel on another thread can close it
     * even while connect or the handshake blocks.
     */
    private Socket socket;
    private WebSocketWriter writer;
    /**
     * run checks this under the same lock before storing the socket, so a cancel that comes first
     * stops the connect with an IOException.
     */
    private boolean cancelled;
    private boolean closeSent;
    /**
     * volatile because the reading thread sets it while writers on other threads check it.
     */
    private volatile boolean closeReceived;

    private RealCloudWebSocket(Request request, CloudWebSocketListener listener) {
        this.request = request;
        this.listener = listener;
        byte[] nonce = new byte[16];
        RANDOM.nextBytes(nonce);
        key = ByteString.of(nonce).base64();
    }

    static RealCloudWebSocket connect(Request request, CloudWebSocketListener listener) {
        final RealCloudWebSocket webSocket = new RealCloudWebSocket(request, listener);
        // The thread is named after the redacted url, which leaves out credentials, path and
        // query.
        new Thread(webSocket::run, "WsChannel " + request.url().redact()).start();
        // Returns before the socket is connected; the outcome arrives only through the listener.
        return webSocket;
    }

    private void run() {
        Response response = null;
        try {
            HttpUrl url = request.url();
            // isHttps is true for wss urls too, since okhttp stores a wss url as https, so wss
            // gets a TLS socket and ws a plain one.
            Socket socket = url.isHttps() ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            synchronized (this) {
                if (cancelled) {
                    throw new IOException("Canceled");
                }
                this.socket = socket;
            }
            // The url's port is the scheme default when none is given, e.g. 443 for wss.
            socket.connect(new InetSocketAddress(url.host(), url.port()), TIMEOUT_MILLIS);
            if (socket instanceof SSLSocket) {
                SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
                // Turns on checking of the server certificate against the host name during the TLS
                // handshake.
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                ((SSLSocket) socket).setSSLParameters(parameters);
            }
            // The upgrade must be answered in time; the open socket then waits as long as it
            // takes (the heartbeat finds a dead one).
            socket.setSoTimeout(TIMEOUT_MILLIS);
            BufferedSource source = Okio.buffer(Okio.source(socket));
            BufferedSink sink = Okio.buffer(Okio.sink(socket));
            // The request line carries the encoded path and query as given; the Host header always
            // includes the port, e.g. host:443 even for the default port.
            sink.writeUtf8("GET " + url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery())
                    + " HTTP/1.1\r\nHost: " + url.host() + ":" + url.port()
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: " + key
                    + "\r\nSec-WebSocket-Version: 13\r\n\r\n").flush();
            // readUtf8LineStrict throws EOFException if the server closes before a full line,
            // which ends in onFailure with no response.
            StatusLine statusLine = StatusLine.Companion.parse(source.readUtf8LineStrict());
            Headers.Builder headers = new Headers.Builder();
            // Header lines are read up to the empty line that ends the head; a line without a
            // colon makes Headers.Builder.add throw IllegalArgumentException, which the catch
            // below takes too.
            for (String line = source.readUtf8LineStrict(); !line.isEmpty(); line = source.readUtf8LineStrict()) {
                headers.add(line);
            }
            // Kept in the outer variable so a refused upgrade reaches onFailure with the server's
            // response.
            response = new Response.Builder().request(request).protocol(statusLine.protocol)
                    .code(statusLine.code).message(statusLine.message).headers(headers.build()).build();
            // Anything but a 101 carrying the matching accept value, e.g. a 200, a 403 or a wrong
            // accept header, counts as refused.
            if (response.code() != 101 || !WebSocketProtocol.INSTANCE.acceptHeader(key).equals(response.header("Sec-WebSocket-Accept"))) {
                throw new ProtocolException("websocket upgrade refused: " + response.code() + " " + response.message());
            }
            socket.setSoTimeout(0);
            // Client mode without compression; the reader reads nothing until the writer below
            // exists, so onReadPing and onReadClose always find one.
            WebSocketReader reader = new WebSocketReader(true, source, this, false, false);
            synchronized (this) {
                // Assigned under the lock because send, sendPing and close read it on other
                // threads.
                writer = new WebSocketWriter(true, sink, RANDOM, false, false, 0);
            }
            // The listener learns of the open only after the writer is set, so a send made in
            // reply can succeed.
            listener.onOpen(this, response);
            // The loop ends normally only after a close frame; every other end is an exception.
            while (!closeReceived) {
                reader.processNextFrame();
            }
        } catch (IOException | RuntimeException e) {
            // The socket is closed whatever failed; a socket cancelled from outside also ends
            // here, and its failure is still reported.
            cancel();
            // An error after the server's close frame reports no failure, since onClosing and
            // onClosed have already ended this socket.
            if (!closeReceived) {
                listener.onFailure(this, e, response);
            }
        }
    }

    @Override
    public Request request() {
        return request;
    }

    /** Nothing waits in a queue: a send is written before it returns. */
    @Override
    public long queueSize() {
        return 0;
    }

    @Override
    public boolean send(String text) {
        return write(WebSocketProtocol.OPCODE_TEXT, ByteString.encodeUtf8(text));
    }

    @Override
    public boolean send(ByteString bytes) {
        return write(WebSocketProtocol.OPCODE_BINARY, bytes);
    }

    private synchronized boolean write(int opcode, ByteString data) {
        // False before the upgrade or once either side sent its close frame; a write IOException
        // also just returns false.
        if (writer == null || closeSent || closeReceived) {
            return false;
        }
        try {
            writer.writeMessageFrame(opcode, data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void sendPing() {
        synchronized (this) {
            // Does nothing in the same cases where write returns false.
            if (writer == null || closeSent || closeReceived) {
                return;
            }
            try {
                writer.writePing(ByteString.EMPTY);
            } catch (IOException e) {
                // the reading thread finds the broken socket
            }
        }
    }

    /** Sends the close frame; the socket closes when the server answers. Before the upgrade it cancels. */
    @Override
    public synchronized boolean close(int code, String reason) {
        // Before the upgrade there is no writer for a close frame, so the connect is cancelled and
        // onFailure follows.
        if (writer == null) {
            cancel();
            return false;
        }
        if (closeSent || closeReceived) {
            return false;
        }
        // Set before writing, so even a failed write blocks a second close frame.
        closeSent = true;
        try {
            writer.writeClose(code, reason == null ? null : ByteString.encodeUtf8(reason));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void cancel() {
        Socket socket;
        synchronized (this) {
            cancelled = true;
            socket = this.socket;
        }
        if (socket != null) {
            try {
                // Closing the socket makes the reading thread's blocked read throw, which ends
                // run.
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    @Override
    public void onReadMessage(String text) {
        listener.onTextMessage(this, text);
    }

    @Override
    public void onReadMessage(ByteString bytes) {
        listener.onBinaryMessage(this, bytes);
    }

    /**
     * Synchronized so the pong never interleaves with a frame another thread is writing.
     */
    @Override
    public synchronized void onReadPing(ByteString payload) {
        try {
            writer.writePong(payload);
        } catch (IOException e) {
            // the reading thread finds the broken socket
        }
    }

    @Override
    public void onReadPong(ByteString payload) {
        listener.onPong(this, payload);
    }

    @Override
    public void onReadClose(int code, String reason) {
        // Set first so writes on other threads stop and the run loop ends after this frame.
        closeReceived = true;
        listener.onClosing(this, code, reason);
        synchronized (this) {
            // When close() already sent a frame, this one is the server's answer, so no second
            // frame goes out.
            if (!closeSent) {
                closeSent = true;
                try {
                    writer.writeClose(0, null);
                } catch (IOException e) {
                    // the socket closes below anyway
                }
            }
        }
        // Closing the socket here ends the exchange; the loop then stops on closeReceived.
        cancel();
        listener.onClosed(this, code, reason);
    }
}
