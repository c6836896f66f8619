/*
 * Creates network adapters by name through reflection. The name is appended to a fixed package and
 * class prefix, and the resulting class must extend CustomAdapterImpl and have a constructor that
 * takes a Context. Any failure yields null instead of an exception.
 */
package com.evsalin.sdk.lib.and.adapters;

import android.content.Context;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;

import java.lang.reflect.Constructor;

public class CustomAdapterFactory {
    /**
     * A single shared instance serves every create call.
     */
    private static CustomAdapterFactory factory = new CustomAdapterFactory();

    /**
     * Creation method.
     *
     * @param adapterName Specific class name to instantiate.
     * @param ctx         Context to construct with.
     * @return New instance of adapterName initialized with ctx.
     */
    public static CustomAdapterImpl create(String adapterName, Context ctx) {
        return factory.instantiate(adapterName, ctx);
    }

    /**
     * Actual instantiation implementation.
     */
    protected CustomAdapterImpl instantiate(String name, Context ctx) {

        try {
            EvsalinUtil.logMessage(null,
                    Log.DEBUG,
                    "Evsalin adaper class  " + name);

            // The name is matched case-sensitively: for example, "admob" loads CustomAdapteradmob,
            // while "Admob" finds no class and null is returned.
            Class<? extends CustomAdapterImpl> c = Class
                    .forName("com.evsalin.sdk.lib.and.adapters."
                            + "CustomAdapter" + name)
                    .asSubclass(CustomAdapterImpl.class);
            Constructor<? extends CustomAdapterImpl> ctor = c
                    .getDeclaredConstructor(Context.class);
            // Allows a non-public constructor to be invoked.
            ctor.setAccessible(true);
            return ctor.newInstance(ctx);
        } catch (Exception e) {
            // Covers unknown names, classes that are not CustomAdapterImpl, missing Context
            // constructors and constructors that throw, so callers must handle null.
            return null;
        }

    }
}
