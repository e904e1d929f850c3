// Stand-in for Duktape (com.squareup.duktape:duktape-android), which no reachable registry serves: the members the
// app calls (create, evaluate, close), handing on to Rhino. Like Duktape, one instance keeps its global scope
// across evaluate calls.
package com.squareup.duktape;

import java.io.Closeable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public final class Duktape implements Closeable {

    private Scriptable scope;

    private Duktape() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    /** The value of the script's last expression: a String, Double, Boolean or null. */
    public synchronized Object evaluate(String script) {
        if (scope == null) throw new IllegalStateException("closed");
        Context cx = enter();
        try {
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            if (result == null || result instanceof Undefined) return null;
            if (result instanceof CharSequence) return result.toString();
            if (result instanceof Number) return ((Number) result).doubleValue();
            if (result instanceof Boolean) return result;
            return Context.toString(result);
        } catch (RhinoException e) {
            // Script errors reach callers as a plain RuntimeException with Rhino's message, where
            // Duktape throws its own DuktapeException.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    @Override
    public synchronized void close() {
        scope = null;
    }

    private static Context enter() {
        Context cx = Context.enter();
        // interpreted: large scripts (crypto-js) exceed the JVM's method size when compiled
        cx.setOptimizationLevel(-1);
        return cx;
    }
}
