// Stand-in for Shadow's ComponentManager (Shadow is served by no registry here): plugin activities start as their
// bound container activity, services go through the ShadowContext's own calls.
package com.tencent.shadow.core.loader.managers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Pair;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.runtime.ShadowContext;
import com.tencent.shadow.core.runtime.container.GeneratedHostActivityDelegator;

import kotlin.Unit;

public abstract class ComponentManager {
    public abstract ComponentName onBindContainerActivity(ComponentName pluginActivity);

    public abstract ContainerProviderInfo onBindContainerContentProvider(ComponentName pluginContentProvider);

    public boolean startActivity(ShadowContext shadowContext, Intent intent, Bundle options) {
        // Any intent that names a component is treated as a plugin activity in this stub, unlike
        // Shadow, which redirects only components of a loaded plugin and returns false for all
        // others.
        if (intent.getComponent() == null) return false;
        shadowContext.startActivity(toContainerIntent(intent), options);
        return true;
    }

    public boolean startActivityForResult(GeneratedHostActivityDelegator delegator, Intent intent, int requestCode,
                                          Bundle options, ComponentName fromPlugin) {
        if (intent.getComponent() == null) return false;
        delegator.startActivityForResult(toContainerIntent(intent), requestCode, options);
        return true;
    }

    public Pair<Boolean, ComponentName> startService(ShadowContext context, Intent service) {
        return new Pair<>(true, context.startService(service));
    }

    public Pair<Boolean, Boolean> bindService(ShadowContext context, Intent service, ServiceConnection conn, int flags) {
        return new Pair<>(true, context.bindService(service, conn, flags));
    }

    public Pair<Boolean, Unit> unbindService(ShadowContext context, ServiceConnection conn) {
        context.unbindService(conn);
        return new Pair<>(true, Unit.INSTANCE);
    }

    private Intent toContainerIntent(Intent intent) {
        return new Intent(intent).setComponent(onBindContainerActivity(intent.getComponent()));
    }
}
