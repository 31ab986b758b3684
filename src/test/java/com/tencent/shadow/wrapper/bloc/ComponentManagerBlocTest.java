/*
 * Checks, under Robolectric, the ComponentManager that a PluginLoaderBloc built on the test
 * application hands out. It covers which container each plugin component maps to, whether activity
 * starts are rewritten to that container, and whether service calls reach the wrapped application,
 * where Robolectric's shadow records them.
 */
package com.tencent.shadow.wrapper.bloc;

import static io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.loader.managers.ComponentManager;
import com.tencent.shadow.core.runtime.ShadowContext;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentManagerBlocTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentManager manager = new PluginLoaderBloc(app).getComponentManager();
    /**
     * The expected container is a class named by getString in the application's own package, and
     * every plugin activity below must map to this one name.
     */
    private final ComponentName container = new ComponentName(app.getPackageName(), getString(-289384964840L));

    @Test
    public void bindsEveryPluginComponentToOneDefaultContainer() {
        assertEquals(container, manager.onBindContainerActivity(new ComponentName("plugin", "plugin.A")));
        assertEquals(container, manager.onBindContainerActivity(new ComponentName("plugin", "plugin.B")));
        // The provider mapping uses the host application's bare package name as its authority.
        ContainerProviderInfo provider = manager.onBindContainerContentProvider(new ComponentName("plugin", "plugin.P"));
        assertEquals(getString(-555672937192L), provider.className);
        assertEquals(app.getPackageName(), provider.authority);
    }

    @Test
    public void startsActivitiesThroughTheContainer() {
        // The action is set so the test can see that the rewritten intent still carries it after
        // its component is replaced.
        Intent intent = new Intent("plugin.OPEN").setComponent(new ComponentName("plugin", "plugin.A"));
        assertTrue(manager.startActivity(new ShadowContext(app), intent, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(container, started.getComponent());
        assertEquals("plugin.OPEN", started.getAction());

        // These one-slot arrays let the lambda, which can only capture effectively final locals,
        // hand the intent and the request code back out.
        Intent[] forResult = new Intent[1];
        int[] code = new int[1];
        Bundle options = new Bundle();
        // The lambda acts as the GeneratedHostActivityDelegator. assertSame requires the very
        // Bundle object to be passed through, and if the lambda is never called, forResult[0]
        // stays null and the check below fails.
        assertTrue(manager.startActivityForResult((i, requestCode, o) -> {
            forResult[0] = i;
            code[0] = requestCode;
            assertSame(options, o);
        }, intent, 7, options, new ComponentName("plugin", "plugin.Main")));
        assertEquals(container, forResult[0].getComponent());
        assertEquals(7, code[0]);
    }

    @Test
    public void passesServiceCallsToTheShadowContext() {
        // ShadowContext wraps app, so its service calls land on the application that shadowOf(app)
        // watches.
        ShadowContext context = new ShadowContext(app);
        Intent service = new Intent().setComponent(new ComponentName(app, "plugin.S"));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Pair<Boolean, ComponentName> started = manager.startService(context, service);
        assertEquals(Pair.create(true, service.getComponent()), started);
        // Intent has no equals of its own, so this holds only when the recorded intent is the very
        // object passed in.
        assertEquals(service, shadowOf(app).getNextStartedService());

        // The inner true is bindService's own result under Robolectric, and the outer true is the
        // manager's.
        assertEquals(Pair.create(true, true), manager.bindService(context, service, connection, Context.BIND_AUTO_CREATE));
        assertEquals(connection, shadowOf(app).getBoundServiceConnections().get(0));

        // unbindService gives back nothing, so the second value of the pair is Kotlin's Unit.
        assertEquals(Pair.create(true, Unit.INSTANCE), manager.unbindService(context, connection));
        assertEquals(connection, shadowOf(app).getUnboundServiceConnections().get(0));
    }
}
