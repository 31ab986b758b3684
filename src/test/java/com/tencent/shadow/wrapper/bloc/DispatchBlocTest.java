/*
 * Checks that each of DispatchBloc's three dispatch forms sends exactly one broadcast. Every
 * broadcast must carry the same getString action and the application's package, as recorded by
 * Robolectric on the test application.
 */
package com.tencent.shadow.wrapper.bloc;

import static io.michaelrocks.paranoid.Deobfuscator$tools$mediation$abashadow230$Release.getString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchBlocTest {

    @Test
    public void broadcastsDispatchActionToThePackage() {
        Application app = RuntimeEnvironment.getApplication();
        // Its own action and package must be overwritten, while the object itself and its extra
        // survive.
        Intent reused = new Intent("other.ACTION").setPackage("other.package").putExtra("k", "v");

        DispatchBloc.getInstance().dispatch();
        DispatchBloc.getInstance().dispatch(reused);
        DispatchBloc.getInstance().dispatch(app, new Intent());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        for (Intent intent : sent) {
            assertEquals(getString(-1187033129704L), intent.getAction());
            assertEquals(app.getPackageName(), intent.getPackage());
        }
        // The second broadcast is the very intent passed in, not a copy, so dispatch(Intent)
        // changes the caller's object.
        assertSame(reused, sent.get(1));
        assertEquals("v", sent.get(1).getStringExtra("k"));
    }
}
