package com.tencent.shadow.wrapper.bloc;

import android.content.Context;
import android.content.Intent;

import com.tencent.shadow.wrapper.utils.ApplicationUtil;

import io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release;

/**
 * A lazily created singleton. The holder class is initialized on the first getInstance call, and
 * JVM class initialization yields one instance without explicit locking.
 */
public class DispatchBloc {

    private DispatchBloc() {
    }

    public static DispatchBloc getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void dispatch() {
        dispatch(null, null);
    }

    public void dispatch(Intent intent) {
        dispatch(null, intent);
    }

    /**
     * Sends the intent as a broadcast restricted to this package.
     * A null context falls back to the application context, a null intent to an empty one.
     */
    public void dispatch(Context context, Intent intent) {
        if (context == null) {
            context = ApplicationUtil.getApplicationContext();
        }
        if (intent == null) {
            intent = new Intent();
        }
        // The caller's intent is modified in place. Any package or action it already carried is
        // overwritten, so reusing the intent afterwards sees these values.
        intent.setPackage(context.getPackageName());
        intent.setAction(Deobfuscator$tools$mediation$abashadow230$Release.getString(-1187033129704L));
        context.sendBroadcast(intent);
    }

    private static final class InstanceHolder {
        static final DispatchBloc INSTANCE = new DispatchBloc();
    }

}
