/*
 * Checks that AccountMgr's avatar, feedback-image and feedback-video uploads store bytes that the
 * server stub then serves back unchanged, under a path holding the user's id. Each test logs a new
 * user in first, and the uid read then is the one expected in the paths. Files are written into
 * the app cache directory, and fetch reads each returned URL over a plain connection so the bytes
 * can be compared.
 */
package com.ld.sdk.account;

import com.ld.sdk.account.api.AccountMgr;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import testkit.SdkTestBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * AccountMgr's uploads put the user's files to the stand-in's object storage.
 */
public class UploadTest extends SdkTestBase {
    private String uid;

    @Before
    public void loggedIn() {
        init(RuntimeEnvironment.getApplication());
        newUser();
        uid = AccountMgr.getInstance().getUserId();
    }

    /**
     * mkdirs lets names with a directory part, like "a/pic.jpg", be written; Files.write replaces
     * any file already there.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anAvatarIsStoredUnderTheUserAndServedBack() throws Exception {
        byte[] bytes = new byte[20000];
        // Setting the last byte makes a truncated upload fail the byte comparison, which an
        // all-zero array would pass.
        bytes[19999] = 7;
        File avatar = file("avatar.png", bytes);
        // Holds the last current and total the progress listener saw; both equal to the file size
        // means the final report covered every byte.
        long[] progress = new long[2];
        Got got = new Got();
        AccountMgr.getInstance().onAvatarImageUpload(avatar.getPath(), (request, current, total) -> {
            progress[0] = current;
            progress[1] = total;
        }, got::set);
        assertEquals(1000, await(got).code);
        String url = (String) got.value;
        // The url is the assertion message, so a failure shows the address actually returned.
        assertTrue(url, url.contains("/oss/appimg/avatar/" + uid + "/"));
        assertArrayEquals(bytes, fetch(url));
        assertEquals(20000, progress[0]);
        assertEquals(20000, progress[1]);
    }

    @Test
    public void aListAnswersOnceWithEveryAddressInOrder() throws Exception {
        // two files of the same name
        File first = file("a/pic.jpg", new byte[]{1});
        File second = file("b/pic.jpg", new byte[]{2, 2});
        Got got = new Got();
        // A null progress listener is accepted; the callback gets one List of URLs, in the order
        // of the paths.
        AccountMgr.getInstance().onFeedbackImageUpload(List.of(first.getPath(), second.getPath()), null, got::set);
        @SuppressWarnings("unchecked") List<String> urls = (List<String>) await(got).value;
        // The 0 segment keeps the first file apart from its same-named twin, and the two addresses
        // must differ.
        assertTrue(urls.get(0).contains("/oss/appimg/feedback/" + uid + "/0/"));
        assertNotEquals(urls.get(0), urls.get(1));
        assertArrayEquals(new byte[]{1}, fetch(urls.get(0)));
        assertArrayEquals(new byte[]{2, 2}, fetch(urls.get(1)));
    }

    @Test
    public void aMissingFileGivesItsError() {
        Got got = new Got();
        // A path that does not exist gives 1001, the server-side missing-file text, and no value.
        AccountMgr.getInstance().onFeedbackVideoUpload("/no/such/video.mp4", null, got::set);
        assertEquals(1001, await(got).code);
        assertEquals("文件不存在", got.desc);
        assertNull(got.value);
    }
}
