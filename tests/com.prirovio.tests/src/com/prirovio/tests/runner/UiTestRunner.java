/*
 * Runs the selected JUnit 4 classes on the UI thread of the live workbench and turns the outcome
 * into the process exit status. runAndExit starts a watchdog, waits for a window with an active
 * page, and builds requests from the spec. It runs all of them inside one syncExec while Counter
 * records starts and failures. finish then stores the status in exitStatus and the optional result
 * file, and closes the workbench. Two daemon threads bound the run: the watchdog halts with 2
 * after the overall timeout, and the exit guard halts with the test status if shutdown takes over
 * 60 s.
 */
package com.prirovio.tests.runner;

import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs JUnit 4 classes of this bundle on the SWT UI thread of the running IDE workbench, prints every
 * failure and a final line "N passed, N failed", then closes the workbench; the JVM exits with
 * 0 (all passed) or 1 (any failure, or no test ran); 2 = watchdog timeout / harness error.
 *
 * System properties:
  *   prirovio.tests       all | Class[,Class#method,...]  (simple or qualified names; required to run at all)
 *   prirovio.tests.result   file to write the exit status into (optional, for the launcher script)
 *   prirovio.tests.timeout  seconds for the whole run before the watchdog halts the JVM (default 900)
 */
public final class UiTestRunner {
    /** read by Activator.stop() to set eclipse.exitcode after the IDE application returned 0 */
    static volatile Integer exitStatus;
    /** for the watchdog message */
    static volatile String currentTest = "(none yet)";

    /**
     * Trimmed once here; selectTests compares it to keywords and splits it on commas.
     */
    private final String spec;
    /**
     * Captured at construction, so all report lines go to this stream even if System.out is
     * replaced later.
     */
    private final PrintStream out = System.out;

    UiTestRunner(String spec) {
        this.spec = spec.trim();
    }

    void runAndExit() {
        long t0 = System.currentTimeMillis();
        long timeout = Long.getLong("prirovio.tests.timeout", 900L);
        // Started first, so a workbench that never comes up still ends the run with status 2.
        startWatchdog(timeout);
        int status;
        try {
            Display display = waitForWorkbench(120_000);
            List<Request> requests = selectTests();
            out.println("[tests] running " + requests.size() + " request(s) on the UI thread: " + spec);
            Counter counter = new Counter(out);
            // syncExec blocks this thread until every request has run on the UI thread; one
            // JUnitCore with one listener covers all requests, so the counts add up.
            display.syncExec(() -> {
                JUnitCore core = new JUnitCore();
                core.addListener(counter);
                for (Request r : requests) {
                    core.run(r);
                }
            });
            // Elapsed time is measured from t0, so it includes the wait for the workbench.
            status = counter.report(System.currentTimeMillis() - t0);
        } catch (Throwable t) {
            out.println("[tests] HARNESS ERROR: " + t);
            t.printStackTrace(out);
            out.println("0 passed, 1 failed");
            // Any harness error, such as an unknown class name or a workbench that never became
            // ready, ends with status 2 and a summary line in the usual format.
            status = 2;
        }
        finish(status);
    }

    // ---- waiting for the workbench -------------------------------------------------------------------

    private Display waitForWorkbench(long maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        // Polls every 200 ms from this background thread; the readiness check itself runs on the
        // UI thread.
        while (System.currentTimeMillis() < end) {
            if (PlatformUI.isWorkbenchRunning()) {
                IWorkbench wb = PlatformUI.getWorkbench();
                Display d = wb.getDisplay();
                AtomicBoolean ready = new AtomicBoolean();
                // Ready means startup has finished, at least one window exists, and the first
                // window has an active page.
                d.syncExec(() -> ready.set(!wb.isStarting() && wb.getWorkbenchWindowCount() > 0
                        && wb.getWorkbenchWindows()[0].getActivePage() != null));
                if (ready.get()) {
                    return d;
                }
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("workbench window did not come up within " + maxMs + " ms");
    }

    // ---- test selection --------------------------------------------------------------------------------

    private List<Request> selectTests() throws ClassNotFoundException {
        Bundle bundle = FrameworkUtil.getBundle(UiTestRunner.class);
        List<String> all = new ArrayList<>();
        // findEntries returns null when nothing matches; the loop below treats that as an empty
        // list.
        Enumeration<URL> e = bundle.findEntries("/", "*Test.class", true);   // own entries only, not lib/*.jar
        for (URL u : e == null ? Collections.<URL>emptyList() : Collections.list(e)) {
            String p = u.getPath();
            // Skips nested classes (a $ in the path) and the runner package. E.g.
            // /com/prirovio/tests/ThemeTest.class becomes com.prirovio.tests.ThemeTest once the
            // leading slash and the .class suffix are dropped.
            if (p.contains("$") || p.contains("/runner/")) continue;
            all.add(p.substring(1, p.length() - ".class".length()).replace('/', '.'));
        }
        // Sorting makes "all" run the classes in a fixed alphabetical order.
        Collections.sort(all);
        List<Request> requests = new ArrayList<>();
        if (spec.equals("all") || spec.equals("run") || spec.equals("true")) {
            for (String c : all) requests.add(Request.aClass(bundle.loadClass(c)));
            return requests;
        }
        for (String item : spec.split(",")) {
            String name = item.trim(), method = null;
            if (name.isEmpty()) continue;
            int hash = name.indexOf('#');
            // A # after at least one character splits off a method name:
            // "ThemeTest#menuCommandOpensTheSettingsPage" gives class ThemeTest and that method. A
            // leading # (hash 0) stays part of the name.
            if (hash > 0) { method = name.substring(hash + 1); name = name.substring(0, hash); }
            String match = null;
            for (String c : all) {
                // A simple name matches the first sorted class ending in "." plus that name. With
                // no match, the text is loaded as given, so an unknown name throws and becomes a
                // harness error.
                if (c.equals(name) || c.endsWith("." + name)) { match = c; break; }
            }
            Class<?> cls = bundle.loadClass(match != null ? match : name);   // CNFE -> harness error
            requests.add(method == null ? Request.aClass(cls) : Request.method(cls, method));
        }
        return requests;
    }

    // ---- reporting -------------------------------------------------------------------------------------

    private static final class Counter extends RunListener {
        private final PrintStream out;
        /**
         * Linked sets keep order and drop repeats, so a test reported failing twice still counts
         * once.
         */
        private final Set<Description> started = new LinkedHashSet<>();
        private final Set<Description> failed = new LinkedHashSet<>();
        private final List<Failure> failures = new ArrayList<>();
        private int ignored;
        private long testStart;

        Counter(PrintStream out) { this.out = out; }

        @Override public void testStarted(Description d) {
            started.add(d);
            currentTest = d.getDisplayName();
            // One shared start time is enough because the tests run one after another on the UI
            // thread.
            testStart = System.currentTimeMillis();
        }
        @Override public void testFinished(Description d) {
            // testFailure arrives before testFinished, so the FAIL or ok mark is already known
            // here.
            out.println("[test] " + (failed.contains(d) ? "FAIL " : "ok   ") + d.getDisplayName()
                    + " (" + (System.currentTimeMillis() - testStart) + " ms)");
            out.flush();
        }
        @Override public void testFailure(Failure f) { failed.add(f.getDescription()); failures.add(f); }
        /**
         * An assumption failure is only printed; that test was started and is not in failed, so it
         * counts as passed.
         */
        @Override public void testAssumptionFailure(Failure f) { out.println("[test] skipped (assumption): " + f.getTestHeader()); }
        @Override public void testIgnored(Description d) { ignored++; }

        int report(long elapsedMs) {
            for (Failure f : failures) {
                out.println();
                out.println("FAILED: " + f.getTestHeader());
                out.print(f.getTrimmedTrace());   // JUnit 4.13: without the JUnit/reflection frames
            }
            int nFailed = failed.size();                       // also counts class-level failures (@BeforeClass)
            int nPassed = 0;
            // Passed is started minus failed; a class-level failure sits in failed without being
            // in started.
            for (Description d : started) if (!failed.contains(d)) nPassed++;
            out.println();
            out.println("[tests] " + (ignored > 0 ? ignored + " ignored, " : "") + "elapsed " + elapsedMs + " ms");
            if (nPassed + nFailed == 0) out.println("[tests] no test ran -> failing the run");
            out.println(nPassed + " passed, " + nFailed + " failed");
            out.flush();
            // E.g. 3 started with 1 failed gives "2 passed, 1 failed" and status 1; nothing
            // started and nothing failed also gives 1.
            return (nFailed == 0 && nPassed > 0) ? 0 : 1;
        }
    }

    // ---- shutdown ------------------------------------------------------------------------------------

    private void finish(int status) {
        // Set before the workbench closes, so Activator.stop can copy it into eclipse.exitcode
        // during framework shutdown.
        exitStatus = status;
        String resultFile = System.getProperty("prirovio.tests.result");
        if (resultFile != null) {
            try {
                Files.write(Paths.get(resultFile), (status + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace(out);
            }
        }
        out.flush();
        // If the graceful close does not end the JVM within 60 s, halt with the test status.
        Thread guard = new Thread(() -> {
            sleep(60_000);
            out.println("[tests] workbench did not shut down within 60 s -> halt(" + status + ")");
            out.flush();
            Runtime.getRuntime().halt(status);
        }, "test-exit-guard");
        // As a daemon, the guard does not keep the JVM alive, so a normal exit is not held up by
        // its 60 s sleep.
        guard.setDaemon(true);
        guard.start();
        try {
            IWorkbench wb = PlatformUI.getWorkbench();
            // finish runs on the test-runner thread, so closing is queued onto the UI thread, and
            // this thread does not wait for it.
            wb.getDisplay().asyncExec(() -> {
                // leftovers from failing tests: modal dialogs, dirty editors -> never prompt
                for (Shell s : wb.getDisplay().getShells()) {
                    // Workbench windows are excluded; any other shell whose data is a JFace
                    // Window, such as a modal dialog a failing test left open, is closed first.
                    if (!isWorkbenchShell(wb, s) && s.getData() instanceof Window w) {
                        w.close();
                    }
                }
                for (IWorkbenchWindow w : wb.getWorkbenchWindows()) {
                    for (IWorkbenchPage p : w.getPages()) p.closeAllEditors(false);
                }
                // close() returns false when closing is vetoed; the JVM is then halted with the
                // status at once instead of waiting for the guard.
                if (!wb.close()) {
                    out.println("[tests] workbench refused to close -> halt(" + status + ")");
                    out.flush();
                    Runtime.getRuntime().halt(status);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace(out);
            // If even queuing the close fails, halts at once with the status.
            Runtime.getRuntime().halt(status);
        }
    }

    private static boolean isWorkbenchShell(IWorkbench wb, Shell s) {
        for (IWorkbenchWindow w : wb.getWorkbenchWindows()) if (w.getShell() == s) return true;
        return false;
    }

    private void startWatchdog(long seconds) {
        Thread dog = new Thread(() -> {
            sleep(seconds * 1000);
            out.println("[tests] WATCHDOG: test run exceeded " + seconds + " s; current test: " + currentTest);
            // With the workbench running, only the UI thread's stack is printed; otherwise the
            // stack of every thread is printed.
            Thread ui = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay().getThread() : null;
            for (var e : Thread.getAllStackTraces().entrySet()) {
                if (ui != null && e.getKey() != ui) continue;          // the UI thread is the interesting one
                out.println("[tests] stack of " + e.getKey().getName() + ":");
                for (StackTraceElement el : e.getValue()) out.println("\tat " + el);
            }
            out.println("0 passed, 1 failed");
            out.flush();
            String resultFile = System.getProperty("prirovio.tests.result");
            try {
                if (resultFile != null) Files.write(Paths.get(resultFile), "2\n".getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignore) {
                // halting anyway
            }
            // halt skips shutdown hooks and bundle stop, so 2 becomes the exit code directly.
            Runtime.getRuntime().halt(2);
        }, "test-watchdog");
        dog.setDaemon(true);
        dog.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the caller then goes straight on to its halt.
            Thread.currentThread().interrupt();
        }
    }
}
