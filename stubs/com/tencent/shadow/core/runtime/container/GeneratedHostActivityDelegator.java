// Stand-in for Shadow's GeneratedHostActivityDelegator (Shadow is served by no registry here): the host's container activity.
package com.tencent.shadow.core.runtime.container;

import android.content.Intent;
import android.os.Bundle;

public interface GeneratedHostActivityDelegator {
    void startActivityForResult(Intent intent, int requestCode, Bundle options);
}
