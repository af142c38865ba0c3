/*
 * Rules that registration and login rest on: RegisterForm's reading of the register.php reply, SHA-1 as
 * Sha1Digest and Hashing compute it (digest login, registration token), and ChainedHashMap, the table of
 * iq reply handlers.
 */
package unnamed;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RulesTest {

    @Test
    public void registerReplyCodes() throws Exception {
        Harness.start();
        String fail = "status_of_registration=fail&error_code_is=";
        // Each row holds the HTTP status the server returns, the reply body and the code
        // registerRequest must return; the last row shows that a 500 status gives 11 even with a
        // successful body.
        String[][] table = {
            {"200", fail + "FAIL_TOKENI", "4"}, {"200", fail + "fail_appiid", "4"},
            {"200", "status_of_registration=FAIL&error_code_is=USER_REPEAT", "5"},
            {"200", fail + "USER_SPECAL", "6"}, {"200", fail + "USER_SIGNAL", "6"},
            {"200", fail + "PASS_SPECAL", "7"}, {"200", fail + "PASS_SIGNAL", "7"},
            {"200", fail + "MAIL_FORMAT", "8"}, {"200", fail + "MAIL_REPEAT", "9"},
            {"200", fail + "REG_FAILURE", "11"},
            {"200", "status_of_registration=successful&user_created=000000", "10"},
            {"200", "status_of_registration=successful", "11"},
            {"500", "status_of_registration=successful&user_created=000000", "11"},
        };
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The query string is the row index; for example, register.php?2 returns status 200
            // with the USER_REPEAT body.
            String[] row = table[Integer.parseInt(exchange.getRequestURI().getQuery())];
            byte[] body = row[1].getBytes("US-ASCII");
            exchange.sendResponseHeaders(Integer.parseInt(row[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            RegisterForm form = new RegisterForm();
            // registerRequest is private, so reflection calls it with the URL and compares its
            // boxed int result.
            Method request = RegisterForm.class.getDeclaredMethod("registerRequest", String.class);
            request.setAccessible(true);
            for (int i = 0; i < table.length; i++) {
                String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/register.php?" + i;
                assertEquals(table[i][0] + " " + table[i][1], Integer.parseInt(table[i][2]), request.invoke(form, url));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sha1MatchesMessageDigestAcrossBlocks() throws Exception {
        Sha1Digest sha = new Sha1Digest();
        // The lengths sit around SHA-1's 64-byte block: 55 bytes plus one padding byte and an
        // 8-byte length fill one block exactly, 56 needs a second block, and 119 is 64 + 55.
        for (int n : new int[] {0, 3, 55, 56, 63, 64, 65, 119, 200}) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) {
                // The bytes are not all alike; for example, i = 7 gives 270, which becomes 14 as a
                // byte.
                data[i] = (byte) (i * 37 + 11);
            }
            // One instance is reused, so reset must clear the state left by the previous length.
            sha.reset();
            sha.write(data);
            sha.digest();
            assertArrayEquals("length " + n, MessageDigest.getInstance("SHA-1").digest(data), sha.buffer);
        }
        // In UTF-8 the text is longer than one 64-byte block, and Hashing.hash must return the
        // lowercase hex of its SHA-1.
        String text = "Tiếng Việt 1234567890 streamid+password, a text longer than one SHA-1 block of 64 bytes";
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), Hashing.hash(text));
    }

    @Test
    public void chainedHashMapKeepsEveryPairThroughCollisionsAndGrowth() {
        ChainedHashMap map = new ChainedHashMap();
        // "Aa", "BB" and "C#" share one hash code, so they chain in one bucket.
        String[] same = {"Aa", "BB", "C#"};
        for (String k : same) {
            assertNull(map.put(k, "v" + k));
        }
        // One hundred more keys force the table to grow while the chained keys are still in it.
        for (int i = 0; i < 100; i++) {
            map.put("makefriend.query1_" + i, Integer.valueOf(i));
        }
        assertEquals(103, map.size());
        // Putting an existing key returns its old value and leaves the size at 103.
        assertEquals("old", "vBB", map.put("BB", "new"));
        assertEquals(103, map.size());
        for (int i = 0; i < 100; i++) {
            assertEquals(Integer.valueOf(i), map.get("makefriend.query1_" + i));
        }
        assertEquals("vAa new vC#", map.get("Aa") + " " + map.get("BB") + " " + map.get("C#"));
        // Removing the middle and then the first key of the chain must leave "C#" reachable.
        assertEquals("new", map.remove("BB"));
        assertEquals("vAa", map.remove("Aa"));
        assertNull(map.remove("Aa"));
        assertNull(map.get("BB"));
        assertEquals("vC#", map.get("C#"));
        assertEquals(101, map.size());
        // keys() and values() are parallel arrays, and the iterator yields the values in the same
        // order.
        Object[] keys = map.keys(), values = map.values();
        Set<Object> seen = new HashSet<>();
        MapIterator it = map.iterator();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(map.get(keys[i]), values[i]);
            assertEquals(values[i], it.next());
            seen.add(keys[i]);
        }
        assertEquals(101, seen.size());
        assertEquals(false, it.hasNext());
    }
}
