package fenvora.com.anorthosisnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import stubs.NewsServiceStub;

/** Starts the news stand-in and runs the app's AsyncTasks on the test's own thread. */
final class TestSupport {

    static Path newsData;

    /** Serves a copy of stubs/news-service.txt that addNews can add to. */
    static PausedExecutorService startNewsService() throws Exception {
        newsData = Files.createTempFile("news-service", ".txt");
        Files.copy(Paths.get("stubs/news-service.txt"), newsData, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        NewsServiceStub.start(newsData);
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    static void addNews(String... lines) throws Exception {
        Files.write(newsData, Arrays.asList(lines), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
    }

    /** Runs the queued tasks and what their results start, until nothing is left. */
    static void finishTasks(PausedExecutorService tasks) {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a pull gesture does once it is released: refreshing, and the listener called. */
    @SuppressWarnings("unchecked")
    static <T extends View> void pull(PullToRefreshBase<T> view) throws Exception {
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        view.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<T>) listener.get(view)).onRefresh(view);
    }
}
