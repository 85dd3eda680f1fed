/*
 * Checks two things. First, resolveUrl inserts two {size} segments in front of the file name,
 * gives back an already templated URL unchanged and returns null for null. Second, the sized PNG,
 * the PDF and the region-map PNG of a picture can be fetched from StubGameServer.url(), and each
 * is checked by its leading signature bytes.
 */
package com.minovex.image.url.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minovex.server.StubGameServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

/**
 * Picture URLs become sized templates, and the files a picture names (its sized PNG, PDF and
 * region map) come from the stand-in CDN.
 */
public class ImageUrlParserTest {

    @Test
    public void urlBecomesSizedTemplateOnce() {
        String template = ImageUrlParser.resolveUrl("http://h/img/a.png");
        assertEquals("http://h/img/{size}/{size}/a.png", template);
        // Resolving a template again must give it back unchanged, so a URL that goes through
        // resolveUrl twice never gets its size segments doubled.
        assertEquals(template, ImageUrlParser.resolveUrl(template));
        assertNull(ImageUrlParser.resolveUrl(null));
    }

    @Test
    public void picturesFilesAreServed() throws Exception {
        String base = StubGameServer.url();
        // parse returns the template form, and replacing both placeholders with 512 gives a
        // concrete URL that the server answers.
        String thumb = ImageUrlParser.parse(base + "/img/p001.png").replace("{size}/{size}", "512/512");
        // The expected bytes are the first four of the PNG signature: 0x89 followed by the ASCII
        // letters P, N and G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(thumb, 4));
        assertArrayEquals("%PDF".getBytes("US-ASCII"), head(base + "/img/p001.pdf", 4));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(base + "/img/p001_region.png", 4));
    }

    /**
     * Asserts an HTTP 200 answer and returns the first n bytes of the body. It loops because a
     * single read may deliver fewer bytes than were asked for.
     */
    private static byte[] head(String url, int n) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            byte[] bytes = new byte[n];
            int read = 0;
            while (read < n) {
                read += in.read(bytes, read, n - read);
            }
            return Arrays.copyOf(bytes, n);
        }
    }
}
