// Stand-in for Shadow's ShadowPluginLoader (Shadow is served by no registry here): the loader that the host builds.
package com.tencent.shadow.core.loader;

import android.content.Context;

import com.tencent.shadow.core.loader.managers.ComponentManager;

public abstract class ShadowPluginLoader {
    public ShadowPluginLoader(Context hostContext) {
    }

    public abstract ComponentManager getComponentManager();
}
