/*
 * Drives the chat API over plain http as a second user. Each call is one GET query whose reply is
 * read as UTF-8 text.
 */
package net.ixroro;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Another chat user, as the replacement server sees one: logs in and sends a private message. */
final class ServerUsers {

    static String get(String query) throws Exception {
        try (InputStream in = new URL("http://chat.example/api/?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String login(String uid) throws Exception {
        // The nick is the uid's first eight characters, so shorter uids throw. The session id is
        // the reply's first comma-separated field.
        return get("ac=5&uid=" + uid + "&nic=" + uid.substring(0, 8)).split(",")[0];
    }

    static void message(String fromUid, String toUid, String text) throws Exception {
        // The recipient logs in first so that the server knows its uid before it is named as ruid.
        login(toUid);
        String sid = login(fromUid);
        assertEquals("1", get("ac=9&sid=" + sid + "&ruid=" + toUid + "&msg=" + URLEncoder.encode(text, "UTF-8")));
    }
}
