/*
 * Lifecycle callback methods are indexed by event and invoked through reflection. The constructor
 * turns a handler-to-event map into lists of handlers per event. invokeCallbacks calls each
 * handler in a list with zero, one or two arguments, depending on that handler's mode. Reflection
 * failures surface as RuntimeException.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LifecycleCallbackInfo {
    /**
     * Filled by the constructor from mHandlerToEvent; each event maps to its handlers, in the
     * entry order of the source map.
     */
    public final HashMap mEventToHandlers;
    public final HashMap mHandlerToEvent;

    public LifecycleCallbackInfo(HashMap handlerToEvent) {
        super();
        // The given map is stored as a reference, not copied.
        this.mHandlerToEvent = handlerToEvent;
        this.mEventToHandlers = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) handlerToEvent.entrySet()) {
            Lifecycle.Event event = (Lifecycle.Event) entry.getValue();
            List handlers = (List) this.mEventToHandlers.get(event);
            // The list for an event is created on the first handler seen for that event and then
            // reused by the later ones.
            if (handlers == null) {
                handlers = new ArrayList();
                this.mEventToHandlers.put(event, handlers);
            }

            handlers.add((CallbackMethod) entry.getKey());
        }
    }

    public static void invokeCallbacks(List handlers, LifecycleSource source, Lifecycle.Event event, Object object) {
        if(handlers == null) {
            return;
        }

        // Walks from last to first, so handlers run in reverse list order; for example, a list [a,
        // b, c] calls c, then b, then a.
        int i = handlers.size() - 1;
        while(i >= 0) {
            Method method = ((CallbackMethod)handlers.get(i)).method;
            try {
                // Mode 0 passes no arguments, mode 1 the source, and mode 2 the source and the
                // event; any other mode invokes nothing.
                switch(((CallbackMethod)handlers.get(i)).mode) {
                    case 0: {
                        method.invoke(object, null);
                        break;
                    }
                    case 1: {
                        method.invoke(object, source);
                        break;
                    }
                    case 2: {
                        method.invoke(object, source, event);
                    }
                }
            }
            catch(InvocationTargetException invocationTargetException) {
                // The cause is the exception thrown inside the observer method, not the reflection
                // wrapper.
                throw new RuntimeException("Failed to call observer method", invocationTargetException.getCause());
            }
            catch(IllegalAccessException illegalAccessException) {
                throw new RuntimeException(illegalAccessException);
            }

            --i;
        }
    }
}
