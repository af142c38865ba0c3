/*
 * Checked exception whose getMessage always reports an unexpected end of an XML stream.
 */
package unnamed;

public class XmlEndException extends Exception {

    public String getMessage() {
        return "Unexcepted end of XML stream";
    }
}
