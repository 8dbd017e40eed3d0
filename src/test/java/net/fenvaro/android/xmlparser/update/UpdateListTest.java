/*
 * Serves the update list to UpdateAsyncTask from a local stub server and checks what its listener
 * receives for null, wrongly typed and malformed values. setUp copies the list shipped as a test
 * resource into a temporary folder, starts the stub over that folder and points the update.server
 * system property at it. tearDown stops the stub and clears the property. serve rewrites the
 * served file in place, and fetch runs one task and waits until its listener has fired.
 */
package net.fenvaro.android.xmlparser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import testing.Looping;

/** The update list: null or bad values read as defaults, a malformed list gives no result (fetching and the cache: SettingsFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class UpdateListTest {
    /**
     * Fixed modification time for the served list; each later write adds 1000 ms more, so every
     * write is newer than the one before.
     */
    private static final long TIME = 1_700_000_000_000L;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateListStub server;
    private File list;
    private UpdateAsyncTask.OnUpdateListener listener;
    private UpdateResult heard;
    private boolean done;

    @Before
    public void setUp() throws IOException {
        File root = temp.newFolder();
        list = new File(root, "updatelistV2/" + app.getPackageName() + ".json");
        list.getParentFile().mkdirs();
        try (InputStream shipped = UpdateListStub.class.getResourceAsStream("updatelistV2/" + app.getPackageName() + ".json")) {
            Files.copy(shipped, list.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        list.setLastModified(TIME);
        server = UpdateListStub.start(root);
        System.setProperty("update.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("update.server");
    }

    private UpdateResult fetch() {
        done = false;
        // done is reset before the task runs so the wait cannot end on an earlier fetch's result.
        listener = result -> {
            heard = result;
            done = true;
        };
        new UpdateAsyncTask(app, listener).execute(app.getPackageName());
        Looping.until(() -> done);
        return heard;
    }

    private void serve(String json, long time) throws IOException {
        Files.write(list.toPath(), json.getBytes(StandardCharsets.UTF_8));
        list.setLastModified(time);
    }

    @Test
    public void nullOrBadValuesAndAMalformedListDoNotCrash() throws IOException {
        serve("{\"versionCode\": null, \"versionName\": null, \"description\": \"x\"}", TIME);
        UpdateResult result = fetch();
        // A null versionCode reads as 0 and a null versionName as an empty string.
        assertEquals(Integer.valueOf(0), result.versionCode);
        assertEquals("", result.versionName);
        serve("{\"versionCode\": \"new\", \"versionName\": \"2\"}", TIME + 1000);
        // A versionCode string that is not a number also reads as 0.
        assertEquals(Integer.valueOf(0), fetch().versionCode);

        // Truncated JSON yields a null result rather than an exception.
        serve("{\"versionCode\": [1", TIME + 2000);
        assertNull(fetch());
        // The malformed list is now the cache; reading it fails the same way.
        assertNull(fetch());
    }
}
