// Stand-in for Shadow's InstalledApk (Shadow is served by no registry here): the three paths of a prepared plugin.
package com.tencent.shadow.core.common;

public class InstalledApk {
    public final String apkFilePath;
    public final String oDexPath;
    public final String libraryPath;

    public InstalledApk(String apkFilePath, String oDexPath, String libraryPath) {
        this.apkFilePath = apkFilePath;
        this.oDexPath = oDexPath;
        this.libraryPath = libraryPath;
    }
}
