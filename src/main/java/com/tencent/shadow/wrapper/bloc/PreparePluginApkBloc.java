/*
 * Copies a plugin apk from the app's assets into its files directory, makes odex and
 * native-library directories beside it, and wraps the three paths in an InstalledApk.
 * preparePlugin runs copyFile, then installPlugin, which calls prepareClassLoaderDirs and then
 * getLibDir. getLibDir matches the device's ABIs for the current bitness against ABI names read
 * from the apk's entries and, on a match, copies that ABI's libraries through CopySoBloc. Each
 * instance caches its first result through mPrepared and mPreparedPlugin, so it prepares only the
 * first apkName it is given.
 */
package com.tencent.shadow.wrapper.bloc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.shadow.core.common.InstalledApk;

import io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用来准备构造ShadowPluginLoader用的plugin apk：从 assets 复制到 data 目录并准备 odex 与 so 目录。
 */
public class PreparePluginApkBloc {
    private static final Logger mLogger = LoggerFactory.getLogger(PreparePluginApkBloc.class);
    /**
     * The flag is set before any work is done, so a failure is never retried on this instance. If
     * copyFile or installPlugin throws, later calls return mPreparedPlugin, which is still null.
     */
    private boolean mPrepared = false;
    /**
     * Result of the first call; later calls return it even when they pass a different apkName.
     */
    private InstalledApk mPreparedPlugin;

    public InstalledApk preparePlugin(Context context, String apkName) {
        if (mPrepared) return mPreparedPlugin;
        mPrepared = true;
        if (mLogger.isInfoEnabled()) mLogger.info(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1350241886952L));
        // The copy has to come first, because installPlugin opens the file in the data directory
        // to read its entries.
        copyFile(context, apkName);
        // Rebuilds the path copyFile used, since copyFile returns nothing; the same name always
        // yields the same path.
        File fileInDataDir = getPluginApkFileInDataDir(context, apkName);
        mPreparedPlugin = installPlugin(context, fileInDataDir);
        return mPreparedPlugin;
    }

    /**
     * An existing file counts as prepared whatever its content. On an IOException the partly written
     * file is deleted, so that the next try copies it again, and the failure is thrown on, so that
     * installPlugin does not run.
     */
    private static void copyFile(Context context, String apkName) {
        File fileInDataDir = getPluginApkFileInDataDir(context, apkName);
        if (fileInDataDir.exists()) {
            //若 Data 文件夹中有 apk 则不再复制
            //If there is already an apk in the Data folder, do not copy any more.
        } else {
            //复制 apk ：从 assets 文件夹到 data 文件夹
            //Copy apk: From assets folder to data folder
            try {
                copyFromAssetsToData(context, apkName);
            } catch (IOException e) {
                if (mLogger.isInfoEnabled()) {
                    mLogger.info(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1410371429096L));
                }
                fileInDataDir.delete();
                throw new RuntimeException(e);
            }
        }
    }

    private static void copyFromAssetsToData(Context appCtx, String sourceName) throws IOException {
        // A missing asset throws IOException here, before the target file is touched.
        InputStream is = appCtx.getAssets().open(sourceName);
        File dataApk = getPluginApkFileInDataDir(appCtx, sourceName);
        if (dataApk.exists()) {
            dataApk.delete();
        }
        FileUtils.copyInputStreamToFile(is, dataApk);
    }

    /**
     * Derives a second path by replacing every occurrence of one fixed substring in the apk's
     * absolute path with another; if the substring is absent, the path comes back unchanged.
     */
    public static File getEnApkFileInDataDir(Context appCtx, String sourceName) {
        File sourceFile = getPluginApkFileInDataDir(appCtx, sourceName);
        String target = Deobfuscator$tools$mediation$abashadow230$Release.getString(-1530630513384L);
        String replacement = Deobfuscator$tools$mediation$abashadow230$Release.getString(-1552105349864L);
        return new File(sourceFile.getAbsolutePath().replace(target, replacement));
    }

    public static File getPluginApkFileInDataDir(Context context, String source) {
        // Concatenates the files directory, a fixed string and the source name, so the result
        // depends only on these inputs.
        return new File(context.getFilesDir() + Deobfuscator$tools$mediation$abashadow230$Release.getString(-1573580186344L) + source);
    }

    private static InstalledApk installPlugin(Context context, File filePath) {
        // clPath holds the odex directory at index 0 and the lib directory at index 1; getOdexDir
        // and getLibDir read those slots.
        File[] clPath = prepareClassLoaderDirs(filePath);
        // The third argument is the lib directory when an ABI matched and its libraries were
        // copied, otherwise the apk path itself.
        return new InstalledApk(filePath.getAbsolutePath(), getOdexDir(clPath).getAbsolutePath(), getLibDir(context, filePath, clPath));
    }

    private static File getOdexDir(File[] clPath) {
        return clPath[0];
    }

    /**
     * Example: on a 32-bit process with device ABIs {armeabi-v7a, armeabi} and an apk carrying
     * only armeabi entries, getPluginRunningAbi returns armeabi, so armeabi's libraries are copied
     * and clPath[1] is returned.
     */
    private static String getLibDir(Context context, File filePath, File[] clPath) {
        try {
            String[] abis = getPluginSupportAbis(context);
            String pluginBestAbi = getPluginRunningAbi(abis, filePath);
            // The copy runs only when getPluginRunningAbi returned a non-empty name.
            if (!pluginBestAbi.isEmpty()) {
                // abiKey puts the ABI name between two fixed strings; copySo receives it with the
                // lib directory and a fixed subdirectory of it.
                String abiKey = Deobfuscator$tools$mediation$abashadow230$Release.getString(-1582170120936L) + pluginBestAbi + Deobfuscator$tools$mediation$abashadow230$Release.getString(-1603644957416L);
                File targetDir = new File(clPath[1].getAbsolutePath() + File.separator + Deobfuscator$tools$mediation$abashadow230$Release.getString(-1612234892008L));
                CopySoBloc.copySo(filePath, clPath[1], targetDir, abiKey);
                return clPath[1].getAbsolutePath();
            }
        } catch (Exception e) {
            // Failures are printed, not thrown, so an error while copying libraries still yields
            // an InstalledApk that uses the apk path.
            e.printStackTrace();
        }
        return filePath.getAbsolutePath();
    }

    /**
     * Both directories sit next to the apk and are named by appending a fixed suffix to the apk's
     * file name, so each apk name gets its own pair.
     */
    private static File[] prepareClassLoaderDirs(File filePath) {
        String odexSuffix = Deobfuscator$tools$mediation$abashadow230$Release.getString(-1655184564968L);
        String libSuffix = Deobfuscator$tools$mediation$abashadow230$Release.getString(-1680954368744L);
        File odexDir = new File(filePath.getParent(), filePath.getName() + odexSuffix);
        File libDir = new File(filePath.getParent(), filePath.getName() + libSuffix);
        prepareDirs(odexDir, libDir);
        return new File[]{odexDir, libDir};
    }


    private static void prepareDirs(File odexDir, File libDir) {
        // A plain file in the odex directory's place is only logged, not removed; failed mkdir and
        // mkdirs calls are likewise only logged, so callers get the paths whether or not the
        // directories exist.
        if (odexDir.exists() && !odexDir.isDirectory()) {
            if (mLogger.isInfoEnabled()) {
                mLogger.info(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1702429205224L) + odexDir.getAbsolutePath() + Deobfuscator$tools$mediation$abashadow230$Release.getString(-1753968812776L));
            }
        } else if (!odexDir.exists() && !odexDir.mkdir()) {
            if (mLogger.isInfoEnabled()) {
                mLogger.info(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1792623518440L) + odexDir.getAbsolutePath() + Deobfuscator$tools$mediation$abashadow230$Release.getString(-1844163125992L));
            }
        }
        // mkdirs also creates missing parents of the lib directory, while the odex directory uses
        // mkdir and needs its parent to exist already.
        if (!libDir.exists() && !libDir.mkdirs()) {
            if (mLogger.isInfoEnabled()) {
                mLogger.info(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1874227897064L) + libDir.getAbsolutePath() + Deobfuscator$tools$mediation$abashadow230$Release.getString(-1921472537320L));
            }
        }
    }

    /**
     * Takes the last path segment of nativeLibraryDir as the ABI set name, then returns the
     * device's ABIs of that bitness in Build's preference order.
     */
    private static String[] getPluginSupportAbis(Context context) {
        String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        String abiSetName = nativeLibraryDir.substring(nativeLibraryDir.lastIndexOf('/') + 1);
        // An unknown name is only logged; the bitness check below still runs on it and treats it
        // as 32-bit.
        if (!isKnownAbiSet(abiSetName)) {
            if (mLogger.isInfoEnabled()) {
                mLogger.info(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1951537308392L) + abiSetName);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis;
            if (is64BitAbiSet(abiSetName)) {
                abis = Build.SUPPORTED_64_BIT_ABIS;
            } else {
                abis = Build.SUPPORTED_32_BIT_ABIS;
            }
            return abis;
        } else {
            // Before Lollipop, CPU_ABI and CPU_ABI2 give at most two entries and empty ones are
            // skipped; an empty array leaves getPluginRunningAbi with no match.
            ArrayList<String> abis = new ArrayList<>(2);
            if (!TextUtils.isEmpty(Build.CPU_ABI)) {
                abis.add(Build.CPU_ABI);
            }
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                abis.add(Build.CPU_ABI2);
            }
            return abis.toArray(new String[0]);
        }
    }

    /**
     * The loop below walks supportedAbis, not the apk's set, so the device's order decides which
     * ABI wins when the apk carries several.
     */
    private static String getPluginRunningAbi(String[] supportedAbis, File filePath) throws Exception {
        ZipFile pluginApk = null;
        try {
            // An IOException while opening is logged and leads to the fixed return below; any
            // other exception reaches getLibDir's catch.
            pluginApk = new SafeZipFile(filePath);
        } catch (IOException e) {
            if (mLogger.isInfoEnabled()) {
                mLogger.info(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1994486981352L) + filePath);
            }
        }
        if (pluginApk == null) {
            return Deobfuscator$tools$mediation$abashadow230$Release.getString(-2136220902120L);
        }

        // LinkedHashSet drops ABI names repeated across the apk's many entries.
        Set<String> abiSet = new LinkedHashSet<>();
        Enumeration<? extends ZipEntry> entries = pluginApk.entries();
        //collect the ABI names found in the apk entries
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String entryName = entry.getName();
            // An entry counts only if it starts with a fixed prefix and splits by a fixed pattern
            // into exactly three parts; its middle part is taken as the ABI name.
            if (entryName.startsWith(Deobfuscator$tools$mediation$abashadow230$Release.getString(-2140515869416L))) {
                String[] splits = entryName.split(Deobfuscator$tools$mediation$abashadow230$Release.getString(-2161990705896L));
                if (splits.length == 3) {
                    abiSet.add(splits[1]);
                }
            }
        }
        pluginApk.close();
        //the first supported ABI, in the device's order, wins
        for (String abi : supportedAbis) {
            if (abiSet.contains(abi)) {
                return abi;
            }
        }
        return Deobfuscator$tools$mediation$abashadow230$Release.getString(-2170580640488L);

    }

    /**
     * Compares the name against six fixed strings; the result only decides whether a log line is
     * written.
     */
    private static boolean isKnownAbiSet(String abi) {
        return Deobfuscator$tools$mediation$abashadow230$Release.getString(-2174875607784L).equals(abi) ||
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-2192055476968L).equals(abi) ||
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-2213530313448L).equals(abi) ||
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-2243595084520L).equals(abi) ||
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-2260774953704L).equals(abi) ||
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-2290839724776L).equals(abi);
    }

    /**
     * Three fixed names count as 64-bit; any other name, known or not, selects the 32-bit ABI
     * list.
     */
    private static boolean is64BitAbiSet(String abi) {
        return Deobfuscator$tools$mediation$abashadow230$Release.getString(-2316609528552L).equals(abi) ||
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-2342379332328L).equals(abi) ||
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-2372444103400L).equals(abi);
    }
}
