// Stand-in for Shadow's ShadowContext (Shadow is served by no registry here): the plugin's Context over a base context.
package com.tencent.shadow.core.runtime;

import android.content.Context;
import android.content.ContextWrapper;

public class ShadowContext extends ContextWrapper {
    public ShadowContext(Context base) {
        super(base);
    }
}
