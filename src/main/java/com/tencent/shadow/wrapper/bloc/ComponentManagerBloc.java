/*
 * Maps every plugin activity and every content provider to one container of each kind, both fixed
 * at construction and returned for each lookup whatever component is asked for. The activity and
 * service calls pass straight to the ComponentManager base; the three service calls first write
 * their argument to the error log. Because both containers use the host context's package name,
 * the context given to the constructor decides which package every lookup points into.
 */
package com.tencent.shadow.wrapper.bloc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.tencent.shadow.core.loader.infos.ContainerProviderInfo;
import com.tencent.shadow.core.loader.managers.ComponentManager;
import com.tencent.shadow.core.runtime.ShadowContext;
import com.tencent.shadow.core.runtime.container.GeneratedHostActivityDelegator;

import io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release;

import kotlin.Unit;

/**
 * ComponentManager，所有插件Activity和CP都绑定到宿主中的同一个默认壳。
 */
public class ComponentManagerBloc extends ComponentManager {

    /**
     * Built once from the host package and a fixed class name; every activity lookup returns this
     * same object.
     */
    protected final ComponentName mActivityDefaultContainer;
    /**
     * Shared by every content provider lookup; its fixed string and the host package are set once
     * in the constructor.
     */
    protected final ContainerProviderInfo mContentProviderDefaultContainer;

    public ComponentManagerBloc(Context hostContext) {
        // The package comes from hostContext, so a plugin's context here would point the container
        // at the plugin's package.
        mActivityDefaultContainer = new ComponentName(
                hostContext.getPackageName(), Deobfuscator$tools$mediation$abashadow230$Release.getString(-289384964840L));
        mContentProviderDefaultContainer = new ContainerProviderInfo(Deobfuscator$tools$mediation$abashadow230$Release.getString(-555672937192L), hostContext.getPackageName());
    }

    /**
     * 无论传入哪个Activity，都返回默认的壳Activity。
     *
     * @param anotherAppClassName 要启动的Activity
     * @return 载入插件要使用的container activity的ComponentName
     */
    @Override
    public ComponentName onBindContainerActivity(ComponentName anotherAppClassName) {
        return mActivityDefaultContainer;
    }

    /**
     * 无论传入哪个CP，都返回默认的占坑CP。
     *
     * @return 用于占坑的CP的信息
     */
    @Override
    public ContainerProviderInfo onBindContainerContentProvider(ComponentName uri) {
        return mContentProviderDefaultContainer;
    }

    /**
     * These two overrides only pass through to the base class and add no behaviour.
     */
    @Override
    public boolean startActivity(ShadowContext shadowContext, Intent intent, Bundle options) {
        return super.startActivity(shadowContext, intent, options);
    }

    @Override
    public boolean startActivityForResult(GeneratedHostActivityDelegator hostActivityDelegator, Intent intent, int requestCode, Bundle options, ComponentName fromPlugin) {
        return super.startActivityForResult(hostActivityDelegator, intent, requestCode, options, fromPlugin);
    }

    @Override
    public Pair<Boolean, ComponentName> startService(ShadowContext shadowContext, Intent intent) {
        // Logs at error level with the intent's string form appended, then leaves the decision on
        // the service to the base class.
        Log.e(Deobfuscator$tools$mediation$abashadow230$Release.getString(-869205549800L),
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-886385418984L) + intent);
        return super.startService(shadowContext, intent);
    }

    @Override
    public Pair<Boolean, Boolean> bindService(ShadowContext shadowContext, Intent intent, ServiceConnection serviceConnection, int flags) {
        Log.e(Deobfuscator$tools$mediation$abashadow230$Release.getString(-980874699496L),
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-998054568680L) + intent);
        return super.bindService(shadowContext, intent, serviceConnection, flags);
    }

    @Override
    public Pair<Boolean, Unit> unbindService(ShadowContext context, ServiceConnection conn) {
        // Unbinding has no intent, so the connection object is logged instead.
        Log.e(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1083953914600L),
                Deobfuscator$tools$mediation$abashadow230$Release.getString(-1101133783784L) + conn);
        return super.unbindService(context, conn);
    }
}
