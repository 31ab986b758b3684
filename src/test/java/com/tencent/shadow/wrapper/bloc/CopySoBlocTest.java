/*
 * Runs CopySoBloc on a generated four-entry apk and checks which files appear. It also checks that
 * an entry climbing out of the folder is not written and that the marker folder stops a second
 * run.
 */
package com.tencent.shadow.wrapper.bloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

public class CopySoBlocTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesOnlyEntriesUnderKeyOnceAndNothingThatClimbsOut() throws Exception {
        File apk = PluginApks.write(new File(tmp.getRoot(), "plugin.apk"),
                "lib/x86/liba.so", "lib/x86/sub/libb.so", "lib/arm/libc.so", "lib/x86/../../libevil.so");
        File soDir = tmp.newFolder("apk", "so");
        File mark = new File(soDir, "done");

        CopySoBloc.copySo(apk, soDir, mark, "lib/x86/");

        assertEquals(new TreeSet<>(Arrays.asList("done", "liba.so", "sub")), new TreeSet<>(Arrays.asList(soDir.list())));
        assertTrue(new File(soDir, "sub/libb.so").isFile());
        // Unfiltered, "../../libevil.so" under tmp/apk/so would resolve to tmp/libevil.so.
        assertFalse(new File(tmp.getRoot(), "libevil.so").exists());
        assertTrue(mark.isDirectory());

        // The marker now exists, so the second call copies nothing and the deleted file stays
        // gone.
        new File(soDir, "liba.so").delete();
        CopySoBloc.copySo(apk, soDir, mark, "lib/x86/");
        assertFalse(new File(soDir, "liba.so").exists());
    }
}
