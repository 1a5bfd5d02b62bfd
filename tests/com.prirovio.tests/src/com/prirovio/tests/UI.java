package com.prirovio.tests;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Helpers for tests that run on the SWT UI thread. */
public final class UI {
    private UI() {}

    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** Without a window manager (plain Xvfb) nothing is "active" by focus; fall back to the first window. */
    public static IWorkbenchWindow window() {
        IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return w != null ? w : PlatformUI.getWorkbench().getWorkbenchWindows()[0];
    }

    /** Run the event loop until cond is true; fail after timeoutMs. Must be called on the UI thread. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier cond) {
        Display d = display();
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out after " + timeoutMs + " ms waiting for " + what);
            if (!d.readAndDispatch()) {
                d.timerExec(20, () -> {});   // make sure sleep() wakes up to re-check cond
                d.sleep();
            }
        }
    }

    /** Let pending UI events run. */
    public static void processEvents() {
        Display d = display();
        while (d.readAndDispatch()) { /* drain */ }
    }

    /** First open shell with the given title, or null. */
    public static Shell findShell(String title) {
        for (Shell s : display().getShells()) {
            if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) return s;
        }
        return null;
    }

    /** JFace Dialog.createButton() stores the button id as the button's data. */
    public static Button findButton(Composite root, int buttonId) {
        for (Control c : root.getChildren()) {
            if (c instanceof Button b && Integer.valueOf(buttonId).equals(b.getData())) return b;
            if (c instanceof Composite comp) {
                Button b = findButton(comp, buttonId);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Find a control by its setData(Object) key. */
    public static Control findByData(Composite root, Object data) {
        for (Control c : root.getChildren()) {
            if (data.equals(c.getData())) return c;
            if (c instanceof Composite comp) {
                Control r = findByData(comp, data);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** "Click" without mouse or focus: fire the Selection event the button's listeners react to. */
    public static void press(Button b) {
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** A private field of the object (tests reach widgets the code keeps to itself). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The first control of that class under root, or null. */
    public static Control findByClass(Composite root, Class<?> type) {
        for (Control c : root.getChildren()) {
            if (type.isInstance(c)) return c;
            if (c instanceof Composite comp) {
                Control r = findByClass(comp, type);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The texts of the labels under root, one a line. */
    public static String texts(Composite root) {
        StringBuilder b = new StringBuilder();
        for (Control c : root.getChildren()) {
            if (c instanceof org.eclipse.swt.widgets.Label l) b.append(l.getText()).append('\n');
            if (c instanceof Composite comp) b.append(texts(comp));
        }
        return b.toString();
    }

    /**
     * Runs the action with the server setting pointed at a socket that holds each request (the client sends a POST
     * again once) until the UI thread has run once more (5 s at most), then drops it; fails when the UI thread could
     * not run meanwhile.
     */
    public static <T> T dropRequestWhileTheUIRuns(java.util.function.Supplier<T> action) throws Exception {
        String url = System.getProperty("prirovio.server.url");
        java.util.concurrent.atomic.AtomicBoolean uiRan = new java.util.concurrent.atomic.AtomicBoolean();
        try (java.net.ServerSocket server = new java.net.ServerSocket(0)) {
            System.setProperty("prirovio.server.url", "http://127.0.0.1:" + server.getLocalPort() + "/");
            new Thread(() -> {
                while (!server.isClosed()) {
                    try (java.net.Socket request = server.accept()) {
                        java.util.concurrent.CompletableFuture<Void> ran = new java.util.concurrent.CompletableFuture<>();
                        display().asyncExec(() -> ran.complete(null));
                        ran.get(5, java.util.concurrent.TimeUnit.SECONDS);
                        uiRan.set(true);
                    } catch (Exception e) {
                        // the request is dropped all the same
                    }
                }
            }).start();
            T result = action.get();
            if (!uiRan.get()) fail("the UI thread waited for the server");
            return result;
        } finally {
            System.setProperty("prirovio.server.url", url);
        }
    }

    /** Once a shell with that title is open (a modal dialog inside the code under test), acts on it. */
    public static void whenOpen(String title, java.util.function.Consumer<Shell> action) {
        display().timerExec(100, () -> {
            Shell shell = findShell(title);
            if (shell == null) {
                whenOpen(title, action);
            } else {
                action.accept(shell);
            }
        });
    }
}
