/*
 * Helpers for the Robolectric tests. They start a separate forum server process for tests that
 * need the network, and run the main looper until an asynchronous condition holds. They also read
 * and tap card rows by the text of their R.id.row_label view, and check the next activity the
 * application started. startForum must finish before any test talks to that server, and the caller
 * owns the returned Process and must destroy it. waitFor exists because background tasks post
 * their results to the main looper, which Robolectric only runs when it is idled.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.News.Gallery.alalam.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TestSupport
{
    /** Starts the forum stand-in on a free port with its data file plus extra lines; returns the process. */
    public static Process startForum(String extraData, int[] port) throws Exception
    {
        // Each server gets its own temporary copy of the data, so the shared base file is never
        // changed; extraData is appended exactly as given, with no separator added.
        Path data = Files.createTempFile("forum", ".properties");
        // These relative paths resolve against the working directory, so the tests must run from
        // the folder that holds both stubs/ and target/.
        String base = new String(Files.readAllBytes(Paths.get("stubs/forum/forum.properties")), StandardCharsets.UTF_8);
        Files.write(data, (base + extraData).getBytes(StandardCharsets.UTF_8));
        // Binding to port 0 lets the OS pick a free port; the number goes back through port[0]
        // because Java has no out-parameters, and the socket is closed again so the server can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port[0] = socket.getLocalPort();
        }
        // Uses the java launcher of the running JVM to run the .java file directly from source,
        // passing the port and the data file path as arguments; all output and errors go to
        // target/forum-<port>.log.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/forum/ForumServer.java", String.valueOf(port[0]), data.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/forum-" + port[0] + ".log")).start();
        // Polls for up to 30 s; Thread.sleep sits in the update part of the loop, so the 100 ms
        // pause comes only after a failed attempt.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100))
        {
            // A successful TCP connect is taken as the sign that the server is listening; a
            // refused connect lands in the empty catch and the loop tries again.
            try (Socket socket = new Socket("127.0.0.1", port[0]))
            {
                return process;
            }
            catch (IOException notYet)
            {
            }
        }
        // On timeout the process is killed so it does not outlive the test run.
        process.destroy();
        throw new IllegalStateException("forum stand-in did not start");
    }

    /** Runs the main looper until the condition holds: background tasks post their results there. */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Tries for up to 10 s in 20 ms steps, and each pass first runs every task already queued
        // on the main looper. An exception thrown by the condition ends the wait at once and is
        // not retried.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
        }
        fail("timed out");
    }

    /** The labels of a card's rows, in order. */
    public static List<String> rowLabels(View card)
    {
        List<String> labels = new ArrayList<String>();
        // The card must be a ViewGroup or the cast throws; findViewById on a child also checks the
        // child itself, and children with no row_label, such as a header, are skipped.
        for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++)
        {
            TextView label = (TextView) ((ViewGroup) card).getChildAt(i).findViewById(R.id.row_label);
            if (label != null)
            {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /** Taps the row of a card with the given label. */
    public static View clickRow(View card, String label)
    {
        // Clicks only the first row whose label matches exactly; the row is returned so callers
        // can read its other views, such as row_value.
        for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++)
        {
            View row = ((ViewGroup) card).getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.row_label);
            if (text != null && text.getText().toString().equals(label))
            {
                row.performClick();
                return row;
            }
        }
        // The failure message lists the labels that do exist, which helps when a card has not
        // loaded yet.
        throw new AssertionError("no row " + label + " in " + rowLabels(card));
    }

    /** Asserts that the next activity started is of the given class; returns its intent. */
    public static Intent assertStarted(Class<?> activityClass)
    {
        // getNextStartedActivity takes the intent out of the recorded queue, so each call checks
        // the next start. If nothing was started the intent is null and the next line throws
        // NullPointerException rather than an assertion message.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Asserts the action and data of the next activity started. */
    public static void assertStarted(String action, String data)
    {
        // Reads the same queue as the other overload, so calls to the two overloads can be mixed
        // in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }
}
