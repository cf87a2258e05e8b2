/*
 * Drives the app through Robolectric against a separate directory server process. startServer
 * launches it on a free port, reads the port from its first output line and points server.url at
 * it before any test runs. search and open click through MainActivity as a user would, then poll
 * until the background downloads have changed the views. Each test asserts what the server's data
 * should produce; all tests share the one server but each builds its own activity.
 */
package br.com.bravavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bravavel.fragments.BusinessFragment;
import br.com.bravavel.fragments.ResultsFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each job started from MainActivity, against the stub directory server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static Process server;
    /**
     * Set by search or by the test itself; open and the assertions look up fragments and intents
     * through it.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the same JDK's java launcher in source-file mode, and port 0 asks for any free
        // port; stderr is merged, so the first line read must be the server's port line.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DirectoryServer.java", "0")
                .redirectErrorStream(true).start();
        // readLine blocks until the server prints, and substring(5) drops "port ", e.g. "port
        // 41234" gives "41234".
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().substring(5);
        // AppUtils.serverUrl reads this property on every call, so fragments created later in the
        // tests reach this server.
        System.setProperty("server.url", "http://127.0.0.1:" + port + "/web/");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks done before each pause, so a condition that already holds returns at once; at
        // most 500 rounds of 20 ms, about ten seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Picasso batches its results with delayed messages: the looper's clock moves on too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A timeout fails the test here instead of letting it continue with views that were never
        // filled.
        assertTrue(done.getAsBoolean());
    }

    private ListView search(String text) throws InterruptedException {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.txtBusca)).setText(text);
        activity.findViewById(R.id.btnBuscar).performClick();
        // Runs the pending fragment transaction so findFragmentById can find the new
        // ResultsFragment.
        shadowOf(Looper.getMainLooper()).idle();
        ResultsFragment results = (ResultsFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        // The adapter is set only by showResults, so this waits for the search answer.
        waitFor(() -> results.getListAdapter() != null);
        return results.getListView();
    }

    /** Searches, taps the first result and waits for the business and its gallery to load. */
    private View open(String text) throws InterruptedException {
        ListView list = search(text);
        // Clicks the first row at position 0; the id argument is ignored by ResultsFragment.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Runs the replace with BusinessFragment before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getFragmentManager().findFragmentById(R.id.content).getView();
        // Waits for both the name and the gallery, since they come from two separate requests.
        waitFor(() -> ((TextView) view.findViewById(R.id.txtNome)).length() > 0
                && ((ViewGroup) view.findViewById(R.id.galeria)).getChildCount() > 0);
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchingBusinesses() throws Exception {
        ListView list = search("pão");
        assertEquals(1, list.getAdapter().getCount());
        // The expected text is name, activity and address joined with newlines, as ResultsFragment
        // builds each row.
        assertEquals("Padaria Pão Quente\nPadaria\nRua Direita, 100", list.getAdapter().getItem(0));
    }

    @Test
    public void searchMatchingNothingGivesEmptyList() throws Exception {
        // A search with no match still sets an adapter, with zero rows, which is what search waits
        // for.
        assertEquals(0, search("sorveteria").getAdapter().getCount());
    }

    @Test
    public void tapOnResultOpensTheBusiness() throws Exception {
        View view = open("mecânico");
        assertEquals("Oficina do Zé", text(view, R.id.txtNome));
        assertEquals("Mecânica", text(view, R.id.txtAtividade));
        assertEquals("Av. Brasil, 250", text(view, R.id.txtEndereco));
        assertEquals("Freios, suspensão e troca de óleo", text(view, R.id.txtAtividades));
        // The logo is waited for separately because Picasso sets it after the text fields are
        // filled.
        waitFor(() -> ((ImageView) view.findViewById(R.id.imgEmpresa)).getDrawable() != null);
    }

    @Test
    public void businessThatFailsToLoadShowsMessage() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Skips the search and opens id 9 directly; the test expects its info to fail, so only the
        // error message in the name field is awaited.
        activity.getFragmentManager().beginTransaction().replace(R.id.content, BusinessFragment.newInstance(9)).commit();
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getFragmentManager().findFragmentById(R.id.content).getView();
        waitFor(() -> ((TextView) view.findViewById(R.id.txtNome)).length() > 0);
        assertEquals(activity.getString(R.string.msgInfoErro), text(view, R.id.txtNome));
    }

    @Test
    public void galleryShowsEachPhotoWithItsDescription() throws Exception {
        ViewGroup gallery = open("padaria").findViewById(R.id.galeria);
        // Four children means two photos, each an image followed by its description, so
        // descriptions sit at 1 and 3.
        assertEquals(4, gallery.getChildCount());
        assertEquals("Balcão de pães", ((TextView) gallery.getChildAt(1)).getText().toString());
        assertEquals("Café da manhã", ((TextView) gallery.getChildAt(3)).getText().toString());
        waitFor(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() != null
                && ((ImageView) gallery.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void galleryThatFailsShowsMessage() throws Exception {
        ViewGroup gallery = open("oficina").findViewById(R.id.galeria);
        // One child only: the gallery error message, since this business's gallery is expected to
        // fail.
        assertEquals(1, gallery.getChildCount());
        assertEquals(activity.getString(R.string.msgGaleriaErro), ((TextView) gallery.getChildAt(0)).getText().toString());
    }

    @Test
    public void callDialsTheCheckedPhone() throws Exception {
        open("padaria").findViewById(R.id.btnChamar).performClick();
        // The dialog opened by the call button is the latest one Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView phones = dialog.getListView();
        assertEquals(2, phones.getAdapter().getCount());
        assertEquals("(35) 3222-1234", phones.getAdapter().getItem(0).toString());
        // Checks the second number, so the positive button must dial that one and not the first.
        phones.setItemChecked(1, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each started intent is read
        // once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel: 34235678", intent.getData().toString());
    }

    @Test
    public void socialLogosAndSiteOpenTheirAddresses() throws Exception {
        View view = open("padaria");
        int[] ids = {R.id.imgFacebook, R.id.imgInstagram, R.id.imgTwitter, R.id.imgYoutube, R.id.btnSite};
        String[] urls = {"https://www.facebook.com/padariapaoquente", "https://www.instagram.com/paoquente",
                "https://www.twitter.com/paoquente", "https://www.youtube.com/paoquentetv", "https://paoquente.example"};
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).performClick();
            // Intents are taken in click order; assertNotNull makes a click that started nothing
            // fail here instead of on getAction.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull(intent);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getData().toString());
        }
    }
}
