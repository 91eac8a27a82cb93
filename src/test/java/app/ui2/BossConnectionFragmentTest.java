/*
 * Robolectric tests for the boss-connection page, the second page of MainActivity's More tab, run
 * against a local test server. Each test starts the server with one staff record, opens the page,
 * fills the two code fields and clicks connect. It then checks the toast, the progress dialog, the
 * stored preferences and which of the two panels is visible. The connect helper clears the last
 * toast first, so waiting for a non-null toast only sees the reply to that click.
 */
package app.ui2;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import app.testserver.ReplacementServer;
import app.util.PreferenceUtils;
import net.welvivan.shifttracking.MainActivity;
import net.welvivan.shifttracking.R;
import net.welvivan.shifttracking.TestApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BossConnectionFragmentTest {
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server is started for every test, so each test sees only the staff record added
        // next.
        server = TestApp.startServer();
        // The four values come back after a good connect as the stored codes, the staff name and
        // the AP_ST_STAT value.
        server.addStaff("B1", "S1", "Ann Lee", "2");
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so the server started in setUp is always
        // stopped.
        server.stop();
    }

    /** MainActivity's More tab, then its second page. */
    private void openPage() {
        activity = TestApp.startMain(R.id.navigation_more);
        ((TabLayout) activity.findViewById(R.id.more_tabLayout)).getTabAt(1).select();
        // Lets the tab switch finish before the page's views are looked up.
        TestApp.idle();
        // Fails early if the wrong page is showing, instead of failing later on a null view.
        assertNotNull(activity.findViewById(R.id.button_connect));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void connect(String boss, String staff) {
        // Without this reset, a toast from an earlier connect would end the next waitFor before
        // the new reply arrives.
        ShadowToast.reset();
        ((EditText) view(R.id.boss_code)).setText(boss);
        ((EditText) view(R.id.staff_code)).setText(staff);
        view(R.id.button_connect).performClick();
    }

    private String pref(String key) {
        // The tests expect an empty string, not null, for a key that was never written.
        return PreferenceUtils.getString(TestApp.app(), key);
    }

    private String text(int id) {
        return TestApp.app().getString(id);
    }

    @Test
    public void connectChecksStaffStoresCodesAndShowsConnectedPanel() throws Exception {
        openPage();
        assertEquals(View.VISIBLE, view(R.id.api_connect_panel).getVisibility());
        connect("B1", "S1");
        // The dialog is fetched and checked before waiting, because it is dismissed once the reply
        // arrives.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The request runs in the background, so the test polls until its result shows up as a
        // toast.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast begins with the staff name that the server returned.
        assertEquals("Ann Lee, " + text(R.string.connection_established), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertEquals("B1", pref("AP_AC"));
        assertEquals("S1", pref("AP_ST"));
        assertEquals("Ann Lee", pref("AP_ST_NAME"));
        assertEquals("2", pref("AP_ST_STAT"));
        assertEquals(View.GONE, view(R.id.api_connect_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.api_connected_panel).getVisibility());
        String detail = ((TextView) view(R.id.api_connected_detail)).getText().toString();
        // The detail text shows each value after ": ". The whole text is the failure message, so a
        // mismatch shows what was displayed.
        assertTrue(detail, detail.contains(": B1") && detail.contains(": S1") && detail.contains(": Ann Lee"));
    }

    @Test
    public void changeCodesShowsEntryPanelWithCancel() {
        // Stored codes make the page open in its connected state without any request to the
        // server.
        PreferenceUtils.putString(TestApp.app(), "AP_AC", "B1");
        PreferenceUtils.putString(TestApp.app(), "AP_ST", "S1");
        openPage();
        assertEquals(View.VISIBLE, view(R.id.api_connected_panel).getVisibility());
        // Cancel is hidden while the connected panel shows.
        assertEquals(View.GONE, view(R.id.button_cancel).getVisibility());

        view(R.id.button_change_codes).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, view(R.id.api_connect_panel).getVisibility());
        assertEquals(View.GONE, view(R.id.api_connected_panel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.button_cancel).getVisibility());
        // The entry fields are pre-filled from the stored codes.
        assertEquals("B1", ((EditText) view(R.id.boss_code)).getText().toString());

        // Cancel goes back to the connected panel without sending anything.
        view(R.id.button_cancel).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, view(R.id.api_connected_panel).getVisibility());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSent() {
        openPage();
        String fillAll = text(R.string.error_fill_all);
        // An empty boss code marks that field and shows the general fill-all toast.
        connect("", "S1");
        assertEquals(text(R.string.error_fill_this), ((EditText) view(R.id.boss_code)).getError().toString());
        assertEquals(fillAll, ShadowToast.getTextOfLatestToast());

        connect("B1", "");
        assertEquals(text(R.string.error_fill_this), ((EditText) view(R.id.staff_code)).getError().toString());
        assertEquals(fillAll, ShadowToast.getTextOfLatestToast());
        // No dialog at all proves that neither empty case started a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongCodeOrDownServerShowsErrorAndStoresNothing() throws Exception {
        openPage();
        // S9 is not registered on the server, so the server refuses it.
        connect("B1", "S9");
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The error toast adds the server's message in parentheses after the general error text.
        assertEquals(text(R.string.error) + " (unknown staff code)", ShadowToast.getTextOfLatestToast());
        // A refused code leaves both codes unstored.
        assertEquals("", pref("AP_AC"));
        assertEquals("", pref("AP_ST"));
        assertEquals(View.VISIBLE, view(R.id.api_connect_panel).getVisibility());

        int closedPort;
        // Port 0 lets the system pick a free port. Closing the socket right away leaves nothing
        // listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The base URL is read from this preference, so the next request goes to the closed port.
        PreferenceUtils.putString(TestApp.app(), "api_url", "http://127.0.0.1:" + closedPort + "/st/api/");
        connect("B1", "S1");
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text(R.string.error_server_unreachable), ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("AP_AC"));
        // The progress dialog from this second connect is dismissed on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
