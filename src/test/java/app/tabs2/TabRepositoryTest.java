/*
 * Drives TabRepository's suspend functions from Java and checks their effects through its TabDao.
 * Each repository call runs to completion under runBlocking through call. DAO reads go through
 * onQueue, which posts onto the shared TaskQueueProvider queue and waits, so a read sees every
 * write queued before it. The first test walks through creating, selecting, opening in the
 * background, updating and removing tabs, checking positions and selection at each step. The
 * second checks that a restore adds nothing beside existing tabs, and that closeTabs finishes the
 * activity only once no tab is left.
 */
package app.tabs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import s9.TaskQueueProvider;

@RunWith(RobolectricTestRunner.class)
public class TabRepositoryTest {

    /**
     * JUnit builds a new instance for each test, and each test clears all tabs first, so rows left
     * by another test cannot shift positions or selection.
     */
    private final TabRepository repository = new TabRepository(RuntimeEnvironment.getApplication());
    private final TabDao dao = repository.getTabDao();

    /**
     * runBlocking hands its Continuation to the lambda, which passes it as the last argument of
     * the Kotlin suspend function. The test thread blocks until that function returns its value.
     */
    private static <T> T call(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }

    /** Runs on the repository's queue, after everything posted before it, and returns the result. */
    public static <T> T onQueue(Supplier<T> read) throws InterruptedException {
        // The list is only a holder, because the lambda can write only to effectively final
        // variables. The latch keeps the test thread waiting until the queued task has run.
        List<T> result = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        TaskQueueProvider.INSTANCE.instance().post(() -> {
            result.add(read.get());
            done.countDown();
            return Unit.INSTANCE;
        });
        // If the queue has not run the task within ten seconds, the test fails here instead of
        // reading an empty list.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result.get(0);
    }

    private List<String> idsInOrder() throws InterruptedException {
        List<TabEntity> tabs = onQueue(dao::getAllTabs);
        // Sorting by position makes the id list follow the tab order, whatever order the DAO
        // returns rows in. For example, positions 0, 2, 1 come back as the tabs at 0, 1, 2.
        tabs.sort(Comparator.comparingInt(TabEntity::getPosition));
        List<String> ids = new ArrayList<>();
        for (TabEntity tab : tabs) ids.add(tab.getTabId());
        return ids;
    }

    private String selectedId() throws InterruptedException {
        return onQueue(() -> dao.getSelectedTab()).getTabId();
    }

    @Test
    public void tabsAreCreatedSelectedUpdatedAndClosed() throws Exception {
        onQueue(() -> { dao.clearAll(); return null; });
        String first = call((scope, c) -> repository.createTab("https://one.example/", false, false, false, c));
        String second = call((scope, c) -> repository.createTab("https://two.example/", false, false, false, c));
        assertEquals(List.of(first, second), idsInOrder());
        assertEquals(second, selectedId());

        // A link opened in the background lands right after its opener; the opener stays selected.
        call((scope, c) -> repository.selectTab(first, c));
        call((scope, c) -> repository.openTab("https://www.bg.example/page", first, c));
        List<String> ids = idsInOrder();
        assertEquals(3, ids.size());
        assertEquals(List.of(first, ids.get(1), second), ids);
        String background = ids.get(1);
        assertEquals("bg.example", onQueue(() -> dao.getTabByIdRow(background)).getTitle());
        assertEquals(first, selectedId());

        // A new tab goes after the last one by position, and is selected.
        String third = call((scope, c) -> repository.createTab("https://three.example/", false, false, false, c));
        assertEquals(List.of(first, background, second, third), idsInOrder());
        // Positions are zero-based. With tabs at 0, 1 and 2, the new tab gets 3.
        assertEquals(3, onQueue(() -> dao.getTabByIdRow(third)).getPosition());
        assertEquals(third, selectedId());

        call((scope, c) -> repository.updateTabAsync(first, "https://one.example/next", "Next", c));
        TabEntity updated = onQueue(() -> dao.getTabByIdRow(first));
        assertEquals("https://one.example/next", updated.getUrl());
        assertEquals("Next", updated.getTitle());

        // Closing the selected tab hands the selection to the first tab left.
        call((scope, c) -> repository.selectTab(first, c));
        // removeTab takes the entity row, not an id. Here the removed tab is also the selected
        // one, which is what makes the selection move.
        call((scope, c) -> repository.removeTab(updated, c));
        assertEquals(List.of(background, second, third), idsInOrder());
        assertEquals(background, selectedId());
    }

    @Test
    public void closingTheLastTabFinishesTheActivity() throws Exception {
        onQueue(() -> { dao.clearAll(); return null; });
        String only = call((scope, c) -> repository.createTab("https://one.example/", false, false, false, c));
        // Restoring saved tabs adds nothing next to tabs that exist.
        call((scope, c) -> repository.createTab("https://restored.example/", false, true, false, c));
        assertEquals(List.of(only), idsInOrder());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        call((scope, c) -> repository.closeTabs(activity, c));
        // An empty read on the queue waits until whatever closeTabs posted there has run, before
        // isFinishing is checked.
        onQueue(() -> null);
        assertFalse(activity.isFinishing());

        TabEntity last = onQueue(() -> dao.getTabByIdRow(only));
        call((scope, c) -> repository.removeTab(last, c));
        call((scope, c) -> repository.closeTabs(activity, c));
        onQueue(() -> null);
        assertTrue(activity.isFinishing());
    }
}
