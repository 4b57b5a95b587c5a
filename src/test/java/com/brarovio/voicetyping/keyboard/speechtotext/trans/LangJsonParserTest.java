/*
 * Tests LangJsonParser.translate against a loopback HTTP server that replays one fixed status and
 * body, and checks Language.splitIntoPieces. Each serve call starts a server on a free port and
 * points the parser at it through a system property, so serve must run before translate.
 */
package com.brarovio.voicetyping.keyboard.speechtotext.trans;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class LangJsonParserTest {
    private HttpServer server;

    @After
    public void stop() {
        // Clearing the property keeps a later test from reaching a stopped server.
        System.clearProperty(LangJsonParser.BASE_URL_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(int status, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_a/single", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The port is read after binding, because port 0 asks the system for a free one.
        System.setProperty(LangJsonParser.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void joinsSentencesAndAppendsDictionaryEntries() throws Exception {
        // The third sentence entry has null text and adds nothing to "Hallo Welt".
        serve(200, "[[[\"Hallo \",\"Hello \"],[\"Welt\",\"world\"],[null,null,\"translit\"]],"
                + "[[\"noun\",[\"Welt\",\"Erde\"]],[\"verb\",[\"gehen\"]]]]");
        assertEquals("Hallo Welt\n\n###dict\nnoun: Welt, Erde\nverb: gehen", LangJsonParser.translate("Hello world", "en", "de"));
    }

    @Test
    public void givesEmptyTextWhenTheServiceFails() throws Exception {
        serve(500, "[[[\"Hallo\",\"Hello\"]]]");
        assertEquals("", LangJsonParser.translate("Hello", "en", "de"));
        server.stop(0);

        serve(200, "<html>not json</html>");
        assertEquals("", LangJsonParser.translate("Hello", "en", "de"));
        server.stop(0);
        // The property still names the stopped server's port, so this checks that a refused
        // connection also gives empty text.
        assertEquals("", LangJsonParser.translate("Hello", "en", "de"));
    }

    @Test
    public void piecesEndAfterWhiteSpaceOrAtTheLimitAndJoinToTheText() {
        // With limit 9, "one two " (8 characters) ends after whitespace; unbroken text is cut at
        // exactly 4.
        assertEquals(Arrays.asList("one two ", "three"), Language.splitIntoPieces("one two three", 9));
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), Language.splitIntoPieces("abcdefghij", 4));
    }
}
