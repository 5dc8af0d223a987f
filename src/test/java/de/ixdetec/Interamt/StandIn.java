/*
 * Runs the external web service script for one test class and points the app at it through a
 * system property, and lets tests poll for the app's background work. rule() returns a JUnit class
 * rule whose before() calls start() and whose after() destroys the process, so the tests run while
 * the service is up. start() picks a free port, launches the script and waits for its ready line.
 * It then hands the remaining output to a daemon thread and sets the property with pointAt().
 */
package de.ixdetec.Interamt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the web service stand-in (stubs/webservice/run.sh) on a free port and points the app at
 * it through the interamt.api.url setting; waits for the app's background tasks.
 */
final class StandIn {
    private StandIn() {
    }

    /** Runs the stand-in for the tests of one class. */
    static ExternalResource rule() {
        return new ExternalResource() {
            // Owned by this rule instance, set in before() and destroyed in after().
            private Process process;

            @Override
            protected void before() throws IOException {
                process = start();
            }

            @Override
            protected void after() {
                process.destroy();
            }
        };
    }

    private static Process start() throws IOException {
        int port;
        // Binding port 0 lets the system choose a free port, which is released when the socket
        // closes so the script can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process process = new ProcessBuilder("bash", "stubs/webservice/run.sh", String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Blocks until the script prints a line containing its ready marker, echoing earlier
        // output. If the script exits first, readLine returns null and the loop ends without that
        // line.
        while ((line = output.readLine()) != null && !line.contains("stand-in on")) {
            System.out.println(line);
        }
        // A daemon thread keeps reading the rest of the output so the script does not block on a
        // full pipe, and the thread does not keep the JVM alive.
        Thread drain = new Thread(() -> output.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        // The property is set only after the ready line, so the app does not send requests before
        // the service listens.
        pointAt(port);
        return process;
    }

    static void pointAt(int port) {
        // Only the port varies. Tests call this directly to send the app to their own servers,
        // then restore the old property value.
        System.setProperty("interamt.api.url", "https://localhost:" + port + "/koop/app/webservice_v2?");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds, idling the main looper each round so results posted by
        // background tasks are delivered. The 20 ms sleep gives those tasks time on their own
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
