package com.zentafen.android.reachmobile;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadow.api.Shadow;

/**
 * Where Robolectric's device differs from a phone in ways the app's screens meet (test set-up,
 * given to every test in robolectric.properties).
 */
public final class DeviceShadows {

    private DeviceShadows() {
    }

    /**
     * No Google Play services on this device: binding to its services fails, as on a phone without
     * them. (Robolectric answers every bind with a null binder; Facebook's advertising-id lookup,
     * started by the app's start-up, fails on that on the main thread.)
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class NoPlayServices extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return !"com.google.android.gms".equals(intent.getPackage()) && super.bindService(intent, connection, flags);
        }
    }

    /**
     * Resources made without a class loader (appcompat's TintResources) load framework classes
     * such as the progress spinner's drawable from the framework, as Android's system class loader
     * does; under Robolectric that is the sandbox, not the JVM's system class loader.
     */
    @Implements(Resources.class)
    public static class FrameworkClassLoader extends ShadowResources {
        @RealObject
        private Resources real;

        @Implementation
        protected void __constructor__(ClassLoader loader) {
            Shadow.invokeConstructor(Resources.class, real,
                    from(ClassLoader.class, loader != null ? loader : Resources.class.getClassLoader()));
        }
    }
}
