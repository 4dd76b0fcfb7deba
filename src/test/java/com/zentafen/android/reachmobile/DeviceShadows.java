package com.zentafen.android.reachmobile;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * A phone hands a receiver registered at run time only the broadcasts whose categories its
     * filter holds (Robolectric ignores them): each registration gets a receiver that checks them.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class CategoryMatching extends NoPlayServices {
        private final Map<BroadcastReceiver, List<BroadcastReceiver>> registered = new HashMap<>();

        private BroadcastReceiver checking(final BroadcastReceiver receiver, final IntentFilter filter) {
            BroadcastReceiver check = receiver == null ? null : new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (filter.matchCategories(intent.getCategories()) == null) {
                        receiver.onReceive(c, intent);
                    }
                }
            };
            if (check != null) {
                registered.computeIfAbsent(receiver, r -> new ArrayList<>()).add(check);
            }
            return check;
        }

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            return super.registerReceiver(checking(receiver, filter), filter);
        }

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            return super.registerReceiver(checking(receiver, filter), filter, flags);
        }

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
                Handler handler) {
            return super.registerReceiver(checking(receiver, filter), filter, permission, handler);
        }

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
                Handler handler, int flags) {
            return super.registerReceiver(checking(receiver, filter), filter, permission, handler, flags);
        }

        @Implementation
        @Override
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            List<BroadcastReceiver> checks = registered.remove(receiver);
            if (checks == null) {
                super.unregisterReceiver(receiver);
                return;
            }
            for (BroadcastReceiver check : checks) {
                super.unregisterReceiver(check);
            }
        }
    }
}
