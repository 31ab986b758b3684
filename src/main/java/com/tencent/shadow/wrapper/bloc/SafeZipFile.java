/*
 * Filters a zip's entry listing by name: entries() copies the whole listing into a list and drops
 * every entry whose name contains "../".
 */
package com.tencent.shadow.wrapper.bloc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A ZipFile whose entries leave out every entry whose name would climb out of the folder that it is
 * extracted into ("../").
 */
public class SafeZipFile extends ZipFile {

    public SafeZipFile(File file) throws IOException {
        super(file);
    }

    @Override
    public Enumeration<? extends ZipEntry> entries() {
        List<ZipEntry> entries = new ArrayList<>(Collections.list(super.entries()));
        // "lib/x86/../../libevil.so" is dropped, while "lib/x86/liba.so" stays, and so does
        // "a..b", because only the exact sequence "../" counts.
        entries.removeIf(entry -> entry.getName().contains("../"));
        return Collections.enumeration(entries);
    }
}
