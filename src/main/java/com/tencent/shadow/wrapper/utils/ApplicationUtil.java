/*
 * Gives the running Application by calling the static currentApplication of
 * android.app.ActivityThread through reflection.
 */
package com.tencent.shadow.wrapper.utils;

import android.app.Application;

public class ApplicationUtil {

    /**
     * The running application, asked of the process's ActivityThread, so nothing has to set it up.
     */
    public static Application getApplicationContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a class or method that cannot be found, surfaces as
            // an unchecked exception that holds the cause.
            throw new IllegalStateException(e);
        }
    }
}
