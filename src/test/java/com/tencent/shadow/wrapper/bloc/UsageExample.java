/*
 * Walks through the library's jobs in order with Robolectric as the device and prints each result.
 * It prepares two plugin apks, one from assets and one written into the data folder with so files,
 * then locates files, maps and starts plugin components through the loader's ComponentManager, and
 * sends dispatch broadcasts. All steps share one application, so the native.apk written in step 1
 * and the receiver registered in step 4 both live on it. The main looper must be idled at the end,
 * or the receiver prints nothing.
 */
package com.tencent.shadow.wrapper.bloc;

import static io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release.getString;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.shadow.core.common.InstalledApk;
import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.loader.managers.ComponentManager;
import com.tencent.shadow.core.runtime.ShadowContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Usage example, not a test: does the app's and Shadow's part with Robolectric as the Android host and
 * prints what each job of the library gives. Run it with `mvn -q test -Dtest=UsageExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This gives the ABI-set folder that PluginApks describes; without it, libraryPath falls
        // back to the apk path.
        app.getApplicationInfo().nativeLibraryDir = PluginApks.nativeLibraryDir();

        // 1. Prepare a plugin apk from the assets, then one that holds .so files.
        PreparePluginApkBloc bloc = new PreparePluginApkBloc();
        InstalledApk plugin = bloc.preparePlugin(app, "plugin.apk");
        print("apk", plugin.apkFilePath + " exists=" + new File(plugin.apkFilePath).exists());
        print("odex dir", plugin.oDexPath + " exists=" + new File(plugin.oDexPath).isDirectory());
        print("lib dir", plugin.libraryPath + " exists=" + new File(plugin.libraryPath).exists() + " so=" + soFiles(plugin));
        // This prints true, because the same bloc returns its cached result for the same name.
        print("second call returns the same object", plugin == bloc.preparePlugin(app, "plugin.apk"));
        String abi = Build.SUPPORTED_64_BIT_ABIS[0];
        // Writing native.apk straight into the data folder means no asset is needed. Its entries
        // name the first 64-bit ABI, so its so file is the one copied.
        PluginApks.write(PreparePluginApkBloc.getPluginApkFileInDataDir(app, "native.apk"),
                PluginApks.abiEntry(abi, "libnative.so"), PluginApks.soEntry(abi, "libnative.so"));
        // A fresh bloc is used so that nothing cached by the first one is reused.
        InstalledApk withSo = new PreparePluginApkBloc().preparePlugin(app, "native.apk");
        print("so copied for " + abi, soFiles(withSo));

        // 2. Locate plugin files.
        print("plugin apk in data dir", PreparePluginApkBloc.getPluginApkFileInDataDir(app, "plugin.apk"));
        print("En apk in data dir", PreparePluginApkBloc.getEnApkFileInDataDir(app, "plugin.apk"));
        // This name carries the text that getEnApkFileInDataDir maps onto the plugin file's other
        // ending, as PreparePluginApkBlocTest checks.
        String replaced = "plugin" + getString(-1530630513384L) + ".apk";
        print("En apk for " + replaced, PreparePluginApkBloc.getEnApkFileInDataDir(app, replaced));

        // 3. The plugin loader and its component manager.
        ComponentManager manager = new PluginLoaderBloc(app).getComponentManager();
        ComponentName main = new ComponentName("com.example.plugin", "com.example.plugin.MainActivity");
        // Both activities print the same container, because every plugin activity is bound to one.
        print("container for MainActivity", manager.onBindContainerActivity(main));
        print("container for Settings", manager.onBindContainerActivity(new ComponentName("com.example.plugin", "com.example.plugin.Settings")));
        ContainerProviderInfo provider = manager.onBindContainerContentProvider(new ComponentName("com.example.plugin", "com.example.plugin.Provider"));
        print("container provider", provider.className + " authority=" + provider.authority);
        ShadowContext shadowContext = new ShadowContext(app);
        // The null options are passed through unchanged. Robolectric records the started intent,
        // whose component is the container rather than MainActivity.
        print("startActivity", manager.startActivity(shadowContext, new Intent().setComponent(main), null)
                + " started " + shadowOf(app).getNextStartedActivity());
        // A created and resumed Activity is needed so that it can receive the
        // startActivityForResult call and record it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The method reference fits GeneratedHostActivityDelegator, whose single method takes the
        // same intent, request code and Bundle as Activity's startActivityForResult.
        boolean forResult = manager.startActivityForResult(host::startActivityForResult, new Intent().setComponent(main), 42, null, main);
        // This gives null when nothing was started, which would make the next line throw.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        print("startActivityForResult", forResult + " started " + started.intent + " requestCode=" + started.requestCode);
        Intent service = new Intent().setComponent(new ComponentName(app, "com.example.plugin.SyncService"));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Each call prints a Pair whose first value is true and whose second is the result of the
        // matching context call.
        print("startService", manager.startService(shadowContext, service));
        print("bindService", manager.bindService(shadowContext, service, connection, Context.BIND_AUTO_CREATE));
        print("unbindService", manager.unbindService(shadowContext, connection));

        // 4. Dispatch: a receiver for the dispatch action prints what arrives.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                print("received", intent.getAction() + " package=" + intent.getPackage() + " extra=" + intent.getStringExtra("note"));
            }
        }, new IntentFilter(getString(-1187033129704L)), Context.RECEIVER_NOT_EXPORTED);
        // Three broadcasts go out, one per dispatch form. The first carries no note, so it prints
        // extra=null.
        DispatchBloc.getInstance().dispatch();
        DispatchBloc.getInstance().dispatch(new Intent().putExtra("note", "hello"));
        DispatchBloc.getInstance().dispatch(app, new Intent().putExtra("note", "with context"));
        // Broadcasts reach onReceive through the main looper. Idling it delivers them before run
        // returns; otherwise nothing prints.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * list returns null when libraryPath is not a folder, and Arrays.toString prints that as
     * "null".
     */
    private static String soFiles(InstalledApk plugin) {
        return Arrays.toString(new File(plugin.libraryPath).list((dir, name) -> name.endsWith(".so")));
    }

    /**
     * Taking an Object lets booleans, files, Pairs and intents print through their own toString.
     */
    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }
}
