/*
 * Wraps a StreamConnection for line-based text. writeLine UTF-8 encodes a line, writes it and
 * flushes. readLine builds lines from readChar, which decodes one- to three-byte UTF-8 (four-byte
 * sequences become U+FFFD) from bytes that readByte serves out of a 512-byte buffer. bytesRead
 * and bytesWritten count traffic. close shuts the streams, then closes the socket on a new thread
 * through run. Checked exceptions leave through rethrow, so IOException reaches callers without
 * being declared.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

public class SocketReader implements Runnable {

    private StreamConnection socket;
    private InputStream input;
    private OutputStream output;
    private boolean closing;
    private long bytesRead;
    private long bytesWritten;

    /**
     * Holds the last bulk read; bufferPos is the next unread index and bufferLength the number of
     * valid bytes.
     */
    private byte[] buffer = new byte[512];
    private int bufferLength;
    private int bufferPos;

    public SocketReader(StreamConnection connection) throws IOException {
        socket = connection;

        // Keep-alive and linger are set only when the connection is a SocketConnection; a failed
        // cast or option is ignored.
        try {
            SocketConnection socketConnection = (SocketConnection) connection;
            socketConnection.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socketConnection.setSocketOption(SocketConnection.LINGER, 300);

        } catch(Exception ex) {
        }

        input = connection.openInputStream();
        output = connection.openOutputStream();
        bufferPos = 0;

        bufferLength = 0;
    }

    public void writeLine(StringBuffer line) {
        try {
            StringBuffer encoded = TextCodec.utf8Encode(line);
            int length = encoded.length();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                // The encoder's output holds one byte value per char, so the cast keeps the low 8
                // bits as the byte.
                bytes[i] = (byte) encoded.charAt(i);
            }

            output.write(bytes);
            bytesWritten += length;
            output.flush();

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private int readByte() throws IOException {
        // Counted on every call, whether the byte comes from the buffer or the stream.
        bytesRead++;

        if (bufferLength > bufferPos) {
            // Returned as a signed byte; readChar masks it with 0xFF.
            return buffer[bufferPos++];
        }
        int available = input.available();
        while (available == 0 && closing) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            available = input.available();
        }
        // With 0 or 1 bytes available a single blocking read is done; end of stream (-1) masked
        // with 0xFF becomes 255, which readChar treats as end.
        if (available < 2) {
            return input.read() & 0xFF;
        }
        // Reads up to 512 bytes, returns the first and keeps the rest; with 700 available, 512 are
        // read and bufferPos becomes 1.
        bufferLength = input.read(buffer, 0, available < 512 ? available : 512);
        bufferPos = 1;
        return buffer[0];
    }

    /** Reads one UTF-8 encoded character; returns -1 at end of stream. */
    public int readChar() {
        try {
            int c1 = readByte() & 0xFF;
            // 255 marks end of stream here, so a real 0xFF byte also ends reading.
            if (c1 == 255) {
                return -1;
            }
            if (c1 < 128) {
                return c1;
            }
            // Bytes 128 to 191 are continuation bytes and cannot start a character.
            if (c1 < 192) {
                throw new IOException("Bad UTF-8 Encoding encountered");
            }

            int c2 = readByte() & 0xFF;
            if (c2 == 255) {
                return -1;
            }
            if (c2 < 128) {
                throw new IOException("Bad UTF-8 Encoding encountered");
            }

            // Two-byte form: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 233.
            if (c1 < 224) {
                int result = ((c1 & 0x1F) << 6);
                result |= (c2 & 0x3F);
                return result;
            }

            if (c1 < 240) {
                int c3 = readByte() & 0xFF;
                if (c3 == 255) {
                    return -1;
                }
                if (c3 < 128) {
                    throw new IOException("Bad UTF-8 Encoding encountered");
                }

                int result = ((c1 & 0x0F) << 12);
                result |= ((c2 & 0x3F) << 6);
                result |= (c3 & 0x3F);
                return result;
            }

            // A four-byte sequence (a character beyond 16 bits, such as an emoji) is read whole
            // and becomes U+FFFD, so the stream stays in step.
            for (int i = 0; i < 3; i++) {
                if ((readByte() & 0xFF) == 255) {
                    return -1;
                }
            }
            return 0xFFFD;

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void close() {
        try {
            output.close();
            output = null;
        } catch(Exception e) {
        }

        try {
            input.close();
            input = null;
        } catch(Exception e) {
        }

        // The socket is closed on a separate thread, so close returns without waiting for it.
        new Thread(this).start();
    }

    public void run() {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    public String readLine() {
        StringBuffer line = new StringBuffer();

        boolean skipEol = false;
        while (true) {
            // CR or LF sets skipEol and LF ends the line; after a lone CR, the next character ends
            // the line and is not kept.
            int c = readChar();
            if (c < 0) {
                // null comes back only at end of stream with nothing read; an empty line such as
                // "\n" gives "".
                if (line.length() == 0) {
                    return null;
                }
                break;
            }
            if ((c == 13) || (c == 10)) {
                skipEol = true;
                if (c == 10) {
                    break;
                }
            } else if (!skipEol) {
                line.append((char) c);
            } else {
                break;
            }
        }

        return line.toString();
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception be thrown without being declared; the
        // return type just lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }

}
