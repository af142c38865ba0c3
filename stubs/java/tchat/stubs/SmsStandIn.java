/*
 * Stands in for the phone's SMS (JSR-120 "sms://" connections), which MicroEmulator 2.0.4 leaves
 * empty: Connector.open asks ImplFactory for the scheme's ConnectorDelegate, and the default one
 * loads org.microemu.cldc.sms.Connection from microemu-jsr-120, whose open returns null. Started
 * with MicroEmulator's "--impl tchat.stubs.SmsStandIn", this class registers itself for the "sms"
 * scheme; each text sent through its connections is appended, with time and address, to the file
 * named by the system property tchat.sms.log (default /tmp/tchat-sms.log). Incoming SMS come
 * through the XMPP relay instead (stubs/standins.py --sms-in).
 */
package tchat.stubs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsStandIn extends ConnectorAdapter implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return new SmsConnection(name);
    }

    /** A connection that records sent texts and never receives. */
    static class SmsConnection implements MessageConnection {
        private final String url;

        SmsConnection(String url) {
            this.url = url;
        }

        public Message newMessage(String type) {
            return newMessage(type, url);
        }

        public Message newMessage(String type, String address) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("SMS stand-in sends text messages only: " + type);
            }
            return new SmsText(address);
        }

        public int numberOfSegments(Message msg) {
            return 1;
        }

        public Message receive() throws IOException {
            throw new IOException("SMS stand-in receives nothing");
        }

        public void send(Message msg) throws IOException {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(
                    System.getProperty("tchat.sms.log", "/tmp/tchat-sms.log"), true), "UTF-8")) {
                w.write(new Date() + "\tto " + msg.getAddress() + "\t" + ((TextMessage) msg).getPayloadText() + "\n");
            }
        }

        public void setMessageListener(MessageListener listener) {
        }

        public void close() {
        }
    }

    /** A text message: address and payload. */
    static class SmsText implements TextMessage {
        private String address, text;

        SmsText(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
