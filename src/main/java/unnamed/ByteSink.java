/*
 * Base of byte consumers such as Sha1Digest: subclasses take bytes one at a time through
 * write(byte), and the ranged write feeds an array slice through it. buffer holds the subclass's
 * result; resultReady tells whether buffer holds a finished result.
 */
package unnamed;

public abstract class ByteSink {

    protected byte[] buffer;
    protected boolean resultReady;

    public abstract void write(byte b);

    /** Writes len bytes of b, starting at off, one by one. */
    public void write(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            write(b[i]);
        }
    }
}
