package com.mivilin.rescuesdk.internal.eventbus.otto;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Publish/subscribe bus. Registered objects receive posted events through their methods annotated
 * with {@link Subscribe}, each taking exactly one parameter. An event reaches every handler whose
 * parameter type is the event's class, one of its superclasses or one of its interfaces.
 *
 * <p>Events posted from inside a handler are queued and delivered after the current event has
 * reached all its handlers, so every handler sees events in posting order. An object without
 * handlers may be registered and unregistered; it simply receives nothing.
 */
public class Bus {

    public static final String DEFAULT_IDENTIFIER = "default";

    /**
     * Handlers by the parameter type they accept.
     */
    private final ConcurrentMap<Class<?>, Set<EventHandler>> handlersByType = new ConcurrentHashMap<>();
    private final Map<Class<?>, Set<Class<?>>> flattenedHierarchies = new ConcurrentHashMap<>();

    private final ThreadEnforcer enforcer;
    private final String identifier;

    private final ThreadLocal<Queue<EventWithHandler>> eventsToDispatch = new ThreadLocal<Queue<EventWithHandler>>() {
        @Override
        protected Queue<EventWithHandler> initialValue() {
            return new LinkedList<>();
        }
    };

    private final ThreadLocal<Boolean> isDispatching = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    public Bus() {
        this(DEFAULT_IDENTIFIER);
    }

    /**
     * A bus used from the main thread only.
     */
    public Bus(String identifier) {
        this(ThreadEnforcer.MAIN, identifier);
    }

    public Bus(ThreadEnforcer enforcer) {
        this(enforcer, DEFAULT_IDENTIFIER);
    }

    public Bus(ThreadEnforcer enforcer, String identifier) {
        this.enforcer = enforcer;
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return "[Bus \"" + identifier + "\"]";
    }

    /**
     * Adds every handler method of the object. Registering the same object again adds nothing.
     */
    public void register(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to register must not be null.");
        }
        enforcer.enforce(this);
        for (Map.Entry<Class<?>, Set<EventHandler>> entry : findHandlers(object).entrySet()) {
            Set<EventHandler> handlers = handlersByType.get(entry.getKey());
            if (handlers == null) {
                Set<EventHandler> created = new CopyOnWriteArraySet<>();
                handlers = handlersByType.putIfAbsent(entry.getKey(), created);
                if (handlers == null) {
                    handlers = created;
                }
            }
            handlers.addAll(entry.getValue());
        }
    }

    /**
     * Removes every handler of the object. Events already queued for them are not delivered.
     * Unregistering an object that has no handlers here does nothing.
     */
    public void unregister(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to unregister must not be null.");
        }
        enforcer.enforce(this);
        for (Set<EventHandler> handlers : handlersByType.values()) {
            for (EventHandler handler : handlers) {
                if (handler.target == object) {
                    handler.invalidate();
                    handlers.remove(handler);
                }
            }
        }
    }

    /**
     * Delivers the event to all handlers of its type hierarchy on the calling thread.
     */
    public void post(Object event) {
        if (event == null) {
            throw new NullPointerException("Event to post must not be null.");
        }
        enforcer.enforce(this);
        Queue<EventWithHandler> queue = eventsToDispatch.get();
        for (Class<?> type : flattenHierarchy(event.getClass())) {
            Set<EventHandler> handlers = handlersByType.get(type);
            if (handlers != null) {
                for (EventHandler handler : handlers) {
                    queue.offer(new EventWithHandler(event, handler));
                }
            }
        }
        dispatchQueuedEvents();
    }

    private void dispatchQueuedEvents() {
        // A post from inside a handler only queues; the outermost post delivers.
        if (isDispatching.get()) {
            return;
        }
        isDispatching.set(true);
        try {
            EventWithHandler next;
            while ((next = eventsToDispatch.get().poll()) != null) {
                if (next.handler.isValid()) {
                    next.handler.handle(next.event);
                }
            }
        } finally {
            isDispatching.set(false);
        }
    }

    private Set<Class<?>> flattenHierarchy(Class<?> concreteClass) {
        Set<Class<?>> classes = flattenedHierarchies.get(concreteClass);
        if (classes == null) {
            classes = new LinkedHashSet<>();
            List<Class<?>> parents = new LinkedList<>();
            parents.add(concreteClass);
            while (!parents.isEmpty()) {
                Class<?> clazz = parents.remove(0);
                if (classes.add(clazz)) {
                    if (clazz.getSuperclass() != null) {
                        parents.add(clazz.getSuperclass());
                    }
                    for (Class<?> anInterface : clazz.getInterfaces()) {
                        parents.add(anInterface);
                    }
                }
            }
            flattenedHierarchies.put(concreteClass, classes);
        }
        return classes;
    }

    /**
     * Collects the annotated methods of the object's class and its superclasses. A method
     * overridden in a subclass is taken once, from the subclass.
     */
    private Map<Class<?>, Set<EventHandler>> findHandlers(Object target) {
        Map<Class<?>, Set<EventHandler>> result = new HashMap<>();
        List<String> seenSignatures = new ArrayList<>();
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.isBridge() || !method.isAnnotationPresent(Subscribe.class)) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1) {
                    throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation but requires "
                            + parameterTypes.length + " arguments.  Methods must require a single argument.");
                }
                String signature = method.getName() + "(" + parameterTypes[0].getName() + ")";
                if (seenSignatures.contains(signature)) {
                    continue;
                }
                seenSignatures.add(signature);
                Set<EventHandler> handlers = result.get(parameterTypes[0]);
                if (handlers == null) {
                    handlers = new LinkedHashSet<>();
                    result.put(parameterTypes[0], handlers);
                }
                handlers.add(new EventHandler(target, method));
            }
        }
        return result;
    }

    private static final class EventWithHandler {
        final Object event;
        final EventHandler handler;

        EventWithHandler(Object event, EventHandler handler) {
            this.event = event;
            this.handler = handler;
        }
    }

    /**
     * One handler method bound to its object. Equal when object (by identity) and method match.
     */
    private static final class EventHandler {
        final Object target;
        private final Method method;
        private volatile boolean valid = true;

        EventHandler(Object target, Method method) {
            this.target = target;
            this.method = method;
            // Public methods of non-public classes, e.g. anonymous subscribers, need this to be
            // callable by reflection.
            if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                method.setAccessible(true);
            }
        }

        boolean isValid() {
            return valid;
        }

        void invalidate() {
            valid = false;
        }

        void handle(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException("Could not dispatch event: " + event.getClass() + " to handler " + this, cause);
            }
        }

        @Override
        public String toString() {
            return "[EventHandler " + method + "]";
        }

        @Override
        public int hashCode() {
            return 31 * method.hashCode() + System.identityHashCode(target);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof EventHandler)) {
                return false;
            }
            EventHandler other = (EventHandler) obj;
            return method.equals(other.method) && target == other.target;
        }
    }
}
