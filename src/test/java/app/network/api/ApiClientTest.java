/*
 * Robolectric tests of shift sync against a local ReplacementServer: saving a shift queues a
 * Volley request only once staff codes are stored, and a sync that cannot connect leaves unique
 * WorkManager work for the day, which the WorkManagerApi worker completes once the API URL points
 * back at the server.
 */
package app.network.api;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.shift.store.Shift;
import app.shift.store.ShiftDatabaseHelper;
import app.testserver.ReplacementServer;
import app.ui.dialogs.DatabaseHolder;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.TestApp;
import net.welvivan.shifttracking.api.WorkManagerApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ReplacementServer server;
    private ShiftDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        // Registers staff S1 under B1; storeCodes saves the same pair, so server.shift can look up
        // posted shifts by B1 and S1.
        server.addStaff("B1", "S1", "Ann Lee", "2");
        db = new ShiftDatabaseHelper(TestApp.app());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void storeCodes() {
        PreferenceUtils.putString(TestApp.app(), "AP_AC", "B1");
        PreferenceUtils.putString(TestApp.app(), "AP_ST", "S1");
    }

    @Test
    public void savedShiftIsPostedOnlyWithCodesStored() throws Exception {
        AtomicInteger queued = new AtomicInteger();
        // Counts every request queued on the shared queue, whatever its target.
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
        };
        // The Volley queue is the one DatabaseHolder keeps in its database field, so the listener
        // sees the requests a save queues.
        RequestQueue queue = DatabaseHolder.getInstance(TestApp.app()).database;
        queue.addRequestEventListener(counter);
        try {
            Shift shift = db.getOrCreateShift("2024-03-05");
            shift.setWorkStart("08:10");
            shift.setWorkEnd("17:20");
            shift.setNotes("late bus");
            db.saveShift(shift);
            // No codes are stored yet, so the save must queue nothing.
            assertEquals(0, queued.get());

            storeCodes();
            db.saveShift(shift);
            // Waits for the server to hold the shift before counting, so the single request has
            // been both queued and served.
            TestApp.waitFor(() -> server.shift("B1", "S1", "2024-03-05") != null);
            assertEquals(1, queued.get());
        } finally {
            // Removed in finally so the counter does not stay attached to the holder's queue.
            queue.removeRequestEventListener(counter);
        }
        Map<String, String> stored = server.shift("B1", "S1", "2024-03-05");
        assertEquals("08:10", stored.get("start"));
        assertEquals("17:20", stored.get("end"));
        assertEquals("late bus", stored.get("notes"));
    }

    @Test
    public void unreachableSyncIsQueuedAndWorkerSyncsThatDay() throws Exception {
        storeCodes();
        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
        // so requests to it cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceUtils.putString(TestApp.app(), "api_url", "http://127.0.0.1:" + closedPort + "/st/api/");
        // Only the day's shift is created here; the failed sync it leads to is expected to queue
        // the unique work named for that day.
        db.getOrCreateShift("2024-03-06");

        WorkManager workManager = WorkManager.getInstance(TestApp.app());
        String name = "ST-WorkManagerApi-2024-03-06";
        TestApp.waitFor(() -> {
            try {
                return !workManager.getWorkInfosForUniqueWork(name).get().isEmpty();
            } catch (Exception e) {
                // Wrapped so the lambda can pass on the checked exceptions that get throws.
                throw new AssertionError(e);
            }
        });
        List<WorkInfo> work = workManager.getWorkInfosForUniqueWork(name).get();
        // The work carries the worker's class name as a tag.
        assertTrue(work.get(0).getTags().contains(WorkManagerApi.class.getName()));

        // The network is back: WorkManager runs the worker for that day.
        PreferenceUtils.putString(TestApp.app(), "api_url", server.staffApiUrl());
        // Built by hand with only the "day" input, so the worker runs directly rather than through
        // WorkManager's scheduling.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("day", "2024-03-06").build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, null, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new WorkManagerApi(TestApp.app(), params).doWork());
        TestApp.waitFor(() -> server.shift("B1", "S1", "2024-03-06") != null);
    }
}
