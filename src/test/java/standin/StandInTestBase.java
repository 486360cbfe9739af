package standin;

import static org.junit.Assert.fail;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.selvarel.ExActCls;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh HostsStandIn on its own folder, and releases the library's
 * shared state afterwards.
 */
public abstract class StandInTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected HostsStandIn standIn;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // TemporaryFolder makes a new root for each test and deletes it afterwards, so served
        // files never carry over between tests.
        standIn = new HostsStandIn(folder.getRoot());
        standIn.start();
    }

    @After
    public void stopStandIn() throws Exception {
        ExActCls.Ins().release(app);
        standIn.close();
        // FileProvider caches its roots by authority, but each test has its own files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // get(null) reads the field as static; setAccessible lets reflection read it even though
        // it is not public.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Writes a file the stand-in serves or reads, under its folder. */
    protected File serve(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates any subfolders named in path; if they already exist it returns false, which is
        // ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Serves the app's own resource APK, a real package the app can parse, under this path. */
    protected File serveApk(String path) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        // The path is relative to the working directory, so the build must already have produced
        // this file. Files.copy fails if the target exists, so each path can be served only once
        // per test.
        Files.copy(new File("target/resources.ap_").toPath(), file.toPath());
        return file;
    }

    /** Runs the main looper until the condition holds; the library answers on its own threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the looper runs, so one that already holds returns at
        // once; otherwise the test fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Moves the main looper's clock 50 ms and runs what falls due; the real sleep gives
            // the library's threads time to post.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
