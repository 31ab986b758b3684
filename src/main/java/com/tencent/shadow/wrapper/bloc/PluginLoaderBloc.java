/*
 * Plugs ComponentManagerBloc into the Shadow plugin loader: the constructor builds one manager
 * from the host context, and getComponentManager returns that same instance on every call.
 */
package com.tencent.shadow.wrapper.bloc;

import android.content.Context;

import com.tencent.shadow.core.loader.ShadowPluginLoader;
import com.tencent.shadow.core.loader.managers.ComponentManager;

/**
 * Shadow 插件加载器 Bloc，使用 {@link ComponentManagerBloc} 作为组件管理器。
 */
public class PluginLoaderBloc extends ShadowPluginLoader {

    private final ComponentManager mDefaultComponentManager;

    public PluginLoaderBloc(Context hostContext) {
        super(hostContext);
        mDefaultComponentManager = new ComponentManagerBloc(hostContext);
    }

    @Override
    public ComponentManager getComponentManager() {
        return mDefaultComponentManager;
    }
}
