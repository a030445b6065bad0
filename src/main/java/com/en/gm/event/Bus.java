/*
 * Keeps a registry of receiver objects and delivers posted events to their annotated methods by
 * reflection. register and unregister edit the list under the bus's monitor. post copies the list,
 * then for each receiver scans its public methods, checks that the receiver is still registered
 * and invokes each match on the caller's thread. Matching uses the parameter type's isInstance, so
 * a method taking a supertype also receives events of its subtypes. An exception thrown by a
 * receiver stops the post and reaches the poster.
 */
package com.en.gm.event;

import android.util.Log;

import com.en.gm.event.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Synchronous event bus: post calls, on the posting thread, every public one-argument
 * {@link BusReceiver} method of the registered objects whose parameter type accepts the event.
 */
public class Bus {

    private static final String TAG = "Bus";

    /**
     * This is the process-wide instance returned by getDefault; separate Bus objects keep separate
     * receiver lists.
     */
    private static final Bus DEFAULT = new Bus();

    /**
     * Receivers are compared by identity (==), and every read or write of this list happens inside
     * a block synchronized on this bus.
     */
    private final List<Object> receivers = new ArrayList<>();
    /**
     * This flag only adds one log line per post.
     */
    private boolean debug = false;

    public static Bus getDefault() {
        return DEFAULT;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Registering an object that is already registered changes nothing.
     */
    public synchronized void register(Object receiver) {
        // A null receiver is ignored. Because the check is identity-based, two distinct objects
        // that are equal by equals are both registered.
        if (receiver == null || isRegistered(receiver)) {
            return;
        }
        receivers.add(receiver);
    }

    public synchronized void unregister(Object receiver) {
        for (int i = 0; i < receivers.size(); i++) {
            // Removes the first identical entry; unregistering an object that was never registered
            // changes nothing.
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                return;
            }
        }
    }

    /**
     * Delivers to a snapshot of the receivers, so a receiver may register or unregister while it
     * is called; one unregistered during this post is not called any more.
     */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        List<Object> snapshot;
        synchronized (this) {
            // The copy is taken under the lock, and delivery then runs without it, so other
            // threads can register or unregister while receivers are running.
            snapshot = new ArrayList<>(receivers);
        }
        if (debug) {
            Log.d(TAG, "post " + event.getClass().getName() + " to " + snapshot.size() + " receivers");
        }
        for (Object receiver : snapshot) {
            // getMethods returns public methods, including inherited ones, in no guaranteed order,
            // so the order in which one receiver's methods run is not fixed.
            for (Method method : receiver.getClass().getMethods()) {
                // For example, a method taking Object receives every event, while one taking
                // String receives only String events; methods with zero or two parameters are
                // skipped.
                if (!method.isAnnotationPresent(BusReceiver.class) || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // The registration is checked again before each call, and the break skips the rest
                // of this receiver's methods once it has been unregistered mid-post.
                synchronized (this) {
                    if (!isRegistered(receiver)) {
                        break;
                    }
                }
                invoke(receiver, method, event);
            }
        }
    }

    private boolean isRegistered(Object receiver) {
        for (Object registered : receivers) {
            if (registered == receiver) {
                return true;
            }
        }
        return false;
    }

    private void invoke(Object receiver, Method method, Object event) {
        try {
            // Reflection would refuse a public method declared in a non-public class unless access
            // is forced like this.
            method.setAccessible(true);
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            // The receiver's own exception is unwrapped and rethrown, so it propagates to the
            // caller of post and the remaining receivers of this post are not called.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            // A checked exception from a receiver cannot be rethrown as it is, so it is wrapped in
            // IllegalStateException.
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
