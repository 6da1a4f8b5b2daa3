// Stand-in of Google's map renderer for the tests (Robolectric shadows); not part of the app.
// This file: makes the Maps SDK's wrapper objects around a delegate that refuses every call.
package eu.syrelio.stubs.maps;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

/**
 * The Maps SDK's public objects (GoogleMap, Marker, UiSettings, CameraUpdate) wrap a delegate
 * into Google's renderer. The stand-in builds them around a delegate that throws, and its
 * shadows answer every call the app makes; a call no shadow answers fails loudly.
 */
final class Delegates {

    private Delegates() {
    }

    static <T> T create(Class<T> type) {
        try {
            Constructor<?> constructor = null;
            for (Constructor<?> candidate : type.getDeclaredConstructors()) {
                if (candidate.getParameterCount() == 1 && candidate.getParameterTypes()[0].isInterface()) {
                    constructor = candidate;
                }
            }
            Class<?> delegateType = constructor.getParameterTypes()[0];
            Object delegate = Proxy.newProxyInstance(delegateType.getClassLoader(), new Class<?>[]{delegateType},
                    (proxy, method, args) -> {
                        throw new UnsupportedOperationException("The map stand-in has no " + type.getSimpleName() + "." + method.getName());
                    });
            constructor.setAccessible(true);
            return type.cast(constructor.newInstance(delegate));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
