/*
 * Builds zip files for the tests and gives the entry and folder names those tests need. The names
 * come from getString ids, so they equal whatever that call returns.
 */
package com.tencent.shadow.wrapper.bloc;

import static io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release.getString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes small plugin apks for the tests and the example. */
class PluginApks {

    /** A zip whose entries hold their own names. */
    static File write(File apk, String... entryNames) throws IOException {
        // The path needs a parent. Creating that parent first lets tests write straight into data
        // folders that do not exist yet.
        apk.getParentFile().mkdirs();
        // Closing the stream writes the zip's central directory, so the file is readable as a zip
        // only after this block ends.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : entryNames) {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry's content is its own name in the platform default charset.
                zip.write(name.getBytes());
            }
        }
        return apk;
    }

    /** The entry by which PreparePluginApkBloc finds that the apk holds this ABI. */
    static String abiEntry(String abi, String so) {
        String separator = getString(-2161990705896L);
        // The result is a prefix, the separator, the ABI, the separator again and then the file
        // name.
        return getString(-2140515869416L) + separator + abi + separator + so;
    }

    /** The entry that CopySoBloc copies for this ABI. */
    static String soEntry(String abi, String so) {
        return getString(-1582170120936L) + abi + getString(-1603644957416L) + so;
    }

    /** A nativeLibraryDir as a device gives it, ending in a 64-bit ABI-set folder. */
    static String nativeLibraryDir() {
        return "/data/app/plugin-host/lib/" + getString(-2316609528552L);
    }
}
