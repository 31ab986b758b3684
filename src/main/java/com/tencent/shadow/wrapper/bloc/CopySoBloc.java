/*
 * Unpacks the native libraries of one ABI from a plugin apk into a folder, at most once. Entries
 * come through SafeZipFile, so no name holding "../" ever reaches the loop. A marker directory is
 * made only after every copy has finished, which lets later calls skip the work.
 */
package com.tencent.shadow.wrapper.bloc;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 把插件 apk 中某个 ABI 的 so 复制到 so 目录。
 */
public class CopySoBloc {

    /**
     * Writes each entry whose name starts with abiKey into soDir, under the rest of its name.
     * targetDir marks a finished copy: it is made afterwards, and while it exists nothing is copied.
     */
    public static void copySo(File apkFile, File soDir, File targetDir, String abiKey) throws IOException {
        if (targetDir.exists()) return;
        try (ZipFile apk = new SafeZipFile(apkFile)) {
            for (ZipEntry entry : Collections.list(apk.entries())) {
                String name = entry.getName();
                if (name.startsWith(abiKey) && !entry.isDirectory()) {
                    // With abiKey "lib/x86/", the entry "lib/x86/sub/libb.so" lands at
                    // soDir/sub/libb.so, and FileUtils makes the sub folder.
                    FileUtils.copyInputStreamToFile(apk.getInputStream(entry), new File(soDir, name.substring(abiKey.length())));
                }
            }
        }
        targetDir.mkdirs();
    }
}
