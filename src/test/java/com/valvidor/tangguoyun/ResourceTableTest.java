/*
 * Scans src/main/res for file resources and the named values in each values XML file, recording
 * each as a type and entry name. Under Robolectric it reads each one's id from the static field of
 * the matching nested R class. It then asserts that the app's resource table maps that id back to
 * the same type/name pair.
 */
package com.valvidor.tangguoyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every resource under src/main/res resolves, through its R field, to its own name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceTableTest {
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|string-array|integer-array|array)\\s+name=\"([\\w.]+)\"");

    @Test
    public void everyResourceResolvesThroughItsRField() throws Exception {
        List<String[]> found = new ArrayList<>();
        for (File dir : new File("src/main/res").listFiles()) {
            // The qualifier is cut off, so drawable-hdpi counts as drawable and values-zh as
            // values.
            String type = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (!type.equals("values")) {
                    // A file resource is named by its file name up to the first dot, e.g.
                    // icon.9.png gives icon.
                    found.add(new String[]{type, f.getName().split("\\.")[0]});
                } else if (!f.getName().equals("public.xml")) {
                    // Each declare-styleable block is removed, non-greedily and across lines
                    // because of (?s), before values are matched.
                    String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                            .replaceAll("(?s)<declare-styleable.*?</declare-styleable>", "");
                    Matcher m = VALUE.matcher(xml);
                    while (m.find()) {
                        // string-array and integer-array both fold into the array type, matching
                        // R.array.
                        String t = m.group(1).endsWith("array") ? "array" : m.group(1);
                        // Dots become underscores as in R field names, e.g. Theme.Light gives
                        // Theme_Light.
                        found.add(new String[]{t, m.group(2).replace('.', '_')});
                    }
                }
            }
        }
        // An empty scan would pass the loop below vacuously, so it fails here instead.
        assertTrue(found.size() > 0);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String[] r : found) {
            // A resource with no R field throws NoSuchFieldException, which fails the test.
            Field field = Class.forName("com.valvidor.tangguoyun.R$" + r[0]).getField(r[1]);
            int id = field.getInt(null);
            // The message and the expected value are both type/name, so a failure names the
            // resource that resolved wrongly.
            assertEquals(r[0] + "/" + r[1], r[0] + "/" + r[1],
                    res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
        }
    }
}
