/*
 * Tests PreparePluginApkBloc against a Robolectric application whose nativeLibraryDir is set
 * before each test. It covers copying an asset apk into the data folder once, keeping an apk that
 * is already there, and choosing the so files of the first supported 64-bit ABI. It also covers
 * failing on a missing asset and where the plugin and En files are placed.
 */
package com.tencent.shadow.wrapper.bloc;

import static io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release.getString;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.tencent.shadow.core.common.InstalledApk;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreparePluginApkBlocTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so the value set here is not affected
        // by the null that the missing-asset test writes.
        app.getApplicationInfo().nativeLibraryDir = PluginApks.nativeLibraryDir();
    }

    @Test
    public void preparesPluginFromAssetsOnce() throws Exception {
        PreparePluginApkBloc bloc = new PreparePluginApkBloc();
        // This reads plugin.apk from the test assets, so that asset must exist.
        InstalledApk installed = bloc.preparePlugin(app, "plugin.apk");

        File apk = PreparePluginApkBloc.getPluginApkFileInDataDir(app, "plugin.apk");
        assertEquals(apk.getAbsolutePath(), installed.apkFilePath);
        assertArrayEquals(IOUtils.toByteArray(app.getAssets().open("plugin.apk")), FileUtils.readFileToByteArray(apk));
        assertTrue(new File(installed.oDexPath).isDirectory());
        // The library folder is the apk path with a getString suffix appended.
        assertTrue(new File(apk.getPath() + getString(-1680954368744L)).isDirectory());
        // A second call on the same bloc returns the cached object, not a fresh InstalledApk.
        assertSame(installed, bloc.preparePlugin(app, "plugin.apk"));
        // Each entry in /proc/self/fd links to an open file. None may resolve to the apk, which
        // shows that every stream used while preparing was closed. This check needs a Linux /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(apk.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void keepsApkInDataDirAndCopiesSoOfFirstSupportedAbi() throws Exception {
        // Using indexes 0 and 1 requires the emulated Build to report at least two 64-bit ABIs.
        String[] abis = Build.SUPPORTED_64_BIT_ABIS;
        // The second ABI's entries are written first, so choosing by entry order would pick the
        // wrong library.
        File apk = PluginApks.write(PreparePluginApkBloc.getPluginApkFileInDataDir(app, "plugin.apk"),
                PluginApks.abiEntry(abis[1], "libsecond.so"), PluginApks.abiEntry(abis[0], "libfirst.so"),
                PluginApks.soEntry(abis[1], "libsecond.so"), PluginApks.soEntry(abis[0], "libfirst.so"));
        byte[] written = FileUtils.readFileToByteArray(apk);

        InstalledApk installed = new PreparePluginApkBloc().preparePlugin(app, "plugin.apk");

        // The apk that is already in the data folder must be kept byte for byte.
        assertArrayEquals(written, FileUtils.readFileToByteArray(apk));
        File libDir = new File(apk.getPath() + getString(-1680954368744L));
        assertEquals(libDir.getAbsolutePath(), installed.libraryPath);
        // Filtering on ".so" leaves out any folders in libDir, and only libfirst.so may remain.
        assertEquals(Arrays.asList("libfirst.so"), Arrays.asList(libDir.list((dir, name) -> name.endsWith(".so"))));
    }

    @Test
    public void refusesMissingAssetAndFallsBackToApkPathAsLibraryPath() throws Exception {
        // A missing asset must surface as an unchecked exception and leave no file behind.
        assertThrows(RuntimeException.class, () -> new PreparePluginApkBloc().preparePlugin(app, "missing.apk"));
        assertFalse(PreparePluginApkBloc.getPluginApkFileInDataDir(app, "missing.apk").exists());

        // With nativeLibraryDir set to null, libraryPath must equal the apk's own path.
        app.getApplicationInfo().nativeLibraryDir = null;
        InstalledApk noLibDir = new PreparePluginApkBloc().preparePlugin(app, "plugin.apk");
        assertEquals(noLibDir.apkFilePath, noLibDir.libraryPath);
    }

    @Test
    public void locatesPluginFilesInDataDir() {
        // The plugin file lives under the files folder, joined to it by a getString path part, as
        // filesDir + part + "a.apk".
        assertEquals(new File(app.getFilesDir() + getString(-1573580186344L) + "a.apk"),
                PreparePluginApkBloc.getPluginApkFileInDataDir(app, "a.apk"));
        // For a plain name, both lookups give the same file.
        assertEquals(PreparePluginApkBloc.getPluginApkFileInDataDir(app, "a.apk"),
                PreparePluginApkBloc.getEnApkFileInDataDir(app, "a.apk"));
        // A name ending in the -1530630513384 text is looked up as the plugin file whose name ends
        // in the -1552105349864 text instead.
        assertEquals(PreparePluginApkBloc.getPluginApkFileInDataDir(app, "a" + getString(-1552105349864L)),
                PreparePluginApkBloc.getEnApkFileInDataDir(app, "a" + getString(-1530630513384L)));
    }
}
