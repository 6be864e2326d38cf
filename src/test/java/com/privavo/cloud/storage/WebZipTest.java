/*
 * Tests the web bundles handled by WebZipCache and WebZipType. Bundles are downloaded from the
 * class rule's server and unpacked under the app's files directory, with each type's MD5 stored.
 * MedicationWebviewActivity loads a local placeholder page until its bundle's index file exists,
 * then loads that file.
 */
package com.privavo.cloud.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.privavo.cloud.Backend;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.ui.tools.MedicationWebviewActivity;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.R;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web bundles: asked for, downloaded, unzipped, and shown by the web screens. */
@RunWith(RobolectricTestRunner.class)
public class WebZipTest {
    /**
     * The class rule wraps all tests of this class with the backend from Backend.server().
     */
    @ClassRule
    public static final ExternalResource server = Backend.server();

    @Test
    public void everyBundleIsDownloadedUnzippedAndItsMd5Kept() throws Exception {
        // updateAll requests every bundle; the loop below waits for each type in turn.
        WebZipCache.getInstance().updateAll();
        for (final WebZipType type : WebZipType.values()) {
            // A bundle counts as done only when its index file exists and its stored MD5 is no
            // longer empty.
            assertTrue(type.name(), Backend.until(() -> new File(type.getIndexPath()).isFile()
                    && !type.getStoredMd5().isEmpty()));
            // unpacked in the app's own files, where no other app can change them
            assertTrue(type.getIndexPath().startsWith(CloudApplication.getInstance().getFilesDir().getPath()));
        }
    }

    @Test
    public void aWebScreenShowsTheNoFilePromptUntilItsBundleIsThere() throws Exception {
        MedicationWebviewActivity screen = Robolectric.buildActivity(MedicationWebviewActivity.class).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.web_view);
        // With no bundle on disk yet, the web view shows the bundled no_file.html asset.
        assertEquals("file:///android_asset/no_file.html", shadowOf(web).getLastLoadedUrl());

        // The test never calls updateAll, yet the medication bundle still arrives after the first
        // screen opens.
        Backend.until(() -> new File(WebZipType.MEDICATION.getIndexPath()).isFile()
                && !WebZipType.MEDICATION.getStoredMd5().isEmpty());
        screen = Robolectric.buildActivity(MedicationWebviewActivity.class).setup().get();
        web = (WebView) screen.findViewById(R.id.web_view);
        // The index file is opened with the session's bearer token and the base URL plus "/" as
        // query parameters.
        assertEquals("file://" + WebZipType.MEDICATION.getIndexPath() + "?bearer_token="
                + SessionManager.getInstance().getValue("bearer_token") + "&get_url=" + CloudApplication.urlDomain + "/",
                shadowOf(web).getLastLoadedUrl());
    }
}
