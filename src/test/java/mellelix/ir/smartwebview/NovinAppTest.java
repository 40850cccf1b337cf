/*
 * Runs NovinApp under Robolectric and checks three things: it reads the generation id and admin
 * domain, it installs a default uncaught-exception handler, and that handler posts a crash report
 * and then passes the crash to the handler installed before it. The shared list records posted
 * bodies and handed-on exceptions in arrival order, so the tests can assert that the report is
 * posted before the crash is handed on.
 */
package mellelix.ir.smartwebview;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NovinAppTest {

    /**
     * A Vector is used because the server thread and the recorder both add to this list.
     */
    private final List<Object> seen = new Vector<>();

    /**
     * Running onCreate again after setting the recorder makes the app's handler wrap the recorder;
     * the method returns that wrapping handler.
     */
    private Thread.UncaughtExceptionHandler restartOverRecorder() {
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> seen.add(ex));
        RuntimeEnvironment.getApplication().onCreate();
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void removeHandler() {
        // Resetting the handler keeps one test's wrapper from leaking into later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startReadsResourcesAndInstallsHandler() {
        assertEquals(1, NovinApp.getGenerationid());
        assertEquals("http://localhost:47811/admin/", NovinApp.getAdminDomain());
        assertSame(NovinApp.class, Thread.getDefaultUncaughtExceptionHandler().getClass().getEnclosingClass());
    }

    @Test
    public void crashIsPostedThenHandedOn() throws Exception {
        restartOverRecorder();
        HttpServer server = HttpServer.create(new InetSocketAddress(47811), 0);
        server.createContext("/error", exchange -> {
            // Each entry joins the method and the decoded body, for example "POST" followed by
            // "report=…&apptype=null&generationid=1".
            seen.add(exchange.getRequestMethod() + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
        });
        server.start();
        RuntimeException crash = new IllegalStateException("boom", new RuntimeException("cause"));
        Thread worker = new Thread(() -> { throw crash; });
        worker.start();
        worker.join();
        server.stop(0);
        String post = (String) seen.get(0);
        assertTrue(post, post.startsWith("POSTreport=" + crash) && post.contains("    " + crash.getStackTrace()[0])
                && post.contains("" + crash.getCause()) && post.endsWith("&apptype=null&generationid=1"));
        assertEquals(List.of(post, crash), seen);
    }

    @Test
    public void crashIsHandedOnWhenServerIsDown() {
        RuntimeException crash = new RuntimeException();
        // Nothing listens on the admin port here, so the post fails without notice and only the
        // crash reaches the recorder.
        restartOverRecorder().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), seen);
    }
}
