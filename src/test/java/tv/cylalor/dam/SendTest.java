/*
 * Runs the send step, the send screen and DAM_Service against a local SOAP server. LexusServices
 * starts that server on a free port before each test, and it stores what it receives in a
 * temporary folder, under account/uid or account/event. The app finds the server through the
 * dam.lexus_services system property. Robolectric only records started services, so runService
 * takes the next recorded intent and runs it synchronously. Tests then check that folder, the
 * shared preferences and the Declaration from Declaration.get().
 */
package tv.cylalor.dam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import models.Declaration;
import soapserver.LexusServices;
import utils.DAM_Service;

/** Sending: the send step, the send screen and the service against the SOAP stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * A fresh folder for each test, so files uploaded by one test are never seen by another.
     */
    @Rule
    public TemporaryFolder insurer = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void startInsurer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from the server
        // address.
        server = LexusServices.start(0, insurer.getRoot());
        System.setProperty("dam.lexus_services", "http://127.0.0.1:" + server.getAddress().getPort() + "/WebServiceMobile/LexusServices.asmx");
    }

    @After
    public void stopInsurer() {
        server.stop(0);
    }

    static void runService() {
        // Runs the IntentService's handler on this thread with the next recorded intent. It then
        // idles the app, so work queued for the main thread during the upload runs before the test
        // asserts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(DAM_Service.class, intent).create().handleIntent();
        App.idle();
    }

    /**
     * Fills both address fields of the send step, presses Next and confirms the dialog. The wizard
     * must then finish and hand over to SendActivity, which is returned. An empty email2 is
     * accepted, as the failed-upload test shows.
     */
    static SendActivity handOver(String email1, String email2) throws Exception {
        MainActivity main = App.wizard(5);
        App.type(main, R.id.email1, email1);
        App.type(main, R.id.email2, email2);
        App.click(main, R.id.next);
        App.answer(App.OK); // ENVIAR
        assertTrue(main.isFinishing());
        return App.next(main, SendActivity.class);
    }

    /** Logged in with a declaration left pending on the insurer's folder 4455/20260101_000000. */
    static HelperStartActivity pending() {
        // commit() writes synchronously, so the router sees these values during setup(). Account
        // 4455 and uid 20260101_000000 are the folder names the close and resume tests expect on
        // the server.
        App.prefs().edit().putBoolean("logged", true).putString("account_number", "4455")
                .putString("uid", "20260101_000000").putBoolean("isPending", true).commit();
        return Robolectric.buildActivity(HelperStartActivity.class).setup().get();
    }

    static void close(SendActivity send, String event) {
        // Types the event number, presses close and runs the service request that the click
        // starts.
        App.type(send, R.id.event_id, event);
        App.click(send, R.id.close_event);
        runService();
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void theSendStepChecksTheEmailsAndWritesTheDeclaration() throws Exception {
        MainActivity main = App.wizard(5);
        App.type(main, R.id.email1, "ana@correo");
        App.click(main, R.id.next);
        // The address without a domain suffix is refused with the format error.
        assertEquals(main.getString(R.string.error_invalid_email_format), error(main, R.id.email1));

        App.type(main, R.id.email1, "ana@correo.cr");
        // The event folder is emptied first because File.delete removes only empty directories.
        // With the folder gone, writing the declaration fails, the screen stays and pending_files
        // is not set.
        File folder = new File(Declaration.get().getEventPath());
        for (File file : folder.listFiles()) assertTrue(file.delete());
        assertTrue(folder.delete());
        App.click(main, R.id.next);
        App.answer(App.OK);
        assertEquals("No se pudo guardar la declaraci\u00f3n", App.snackbar(main));
        assertFalse(main.isFinishing());
        assertFalse(App.prefs().getBoolean("pending_files", false));

        // Once the folder exists again, the same Next writes declaracion.txt with exactly the text
        // of Declaration.toString(), sets pending_files and opens SendActivity.
        assertTrue(folder.mkdirs());
        App.click(main, R.id.next);
        App.answer(App.OK);
        File written = new File(Declaration.get().getEventPath(), "declaracion.txt");
        assertEquals(Declaration.get().toString(), new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
        assertTrue(App.prefs().getBoolean("pending_files", false));
        App.next(main, SendActivity.class);
    }

    @Test
    public void theUploadSendsEveryFileAndTheMail() throws Exception {
        SendActivity send = handOver("ana@correo.cr", "luis@correo.cr");
        assertEquals(View.GONE, send.findViewById(R.id.event_form).getVisibility());
        runService();

        File folder = new File(insurer.getRoot(), "4455/" + Declaration.get().getUid());
        // Every file in the local event folder must arrive byte for byte under 4455/<uid>, and the
        // mail text lists both recipients joined by a comma.
        for (File file : new File(Declaration.get().getEventPath()).listFiles()) {
            assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(folder, file.getName()).toPath()));
        }
        String mail = new String(Files.readAllBytes(new File(folder, "correo.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(mail.contains("Para: ana@correo.cr,luis@correo.cr"));
        assertEquals(100, ((ProgressBar) send.findViewById(R.id.progress)).getProgress());
        assertEquals(View.VISIBLE, send.findViewById(R.id.event_form).getVisibility());
        // The default is true, so this passes only if the key was written as false, not if it is
        // merely absent.
        assertFalse(App.prefs().getBoolean("pending_files", true));
    }

    @Test
    public void aFailedUploadIsShownAndStaysPending() throws Exception {
        // With the server down before the hand-over, the upload fails: a toast shows, the send
        // screen closes and pending_files stays true.
        server.stop(0);
        SendActivity send = handOver("ana@correo.cr", "");
        runService();
        assertEquals("No se pudo enviar la declaraci\u00f3n", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
        assertTrue(App.prefs().getBoolean("pending_files", false));
    }

    @Test
    public void theEventNumberClosesThePendingDeclaration() throws Exception {
        // Creates the pending declaration's folder on the server first; the unknown-event test
        // does not, and there the close is refused.
        assertTrue(new File(insurer.getRoot(), "4455/20260101_000000").mkdirs());
        HelperStartActivity router = pending();
        SendActivity send = App.next(router, SendActivity.class);
        assertEquals(View.VISIBLE, send.findViewById(R.id.event_form).getVisibility());
        // With nothing typed, the click gives the required-field error without any service run.
        App.click(send, R.id.close_event);
        assertEquals(send.getString(R.string.error_field_required), error(send, R.id.event_id));

        close(send, "EV-77");
        // Closing with EV-77 leaves a directory named after the event under the account and clears
        // the pending flag. The router, once given SendActivity's result, then opens the menu.
        assertTrue(new File(insurer.getRoot(), "4455/EV-77").isDirectory());
        assertFalse(DAM_Service.isPending(send));
        App.result(router, send);
        App.next(router, MenuActivity.class);
    }

    @Test
    public void anUploadLeftPendingGoesOnAfterARestart() throws Exception {
        // An upload cut short: PendingPath names a folder holding one file and pending_files is
        // set. On reaching the send screen, the service therefore uploads that folder's file to
        // the pending uid.
        File left = insurer.newFolder("telefono");
        Files.write(new File(left, "declaracion.txt").toPath(), "DAM".getBytes(StandardCharsets.UTF_8));
        App.prefs().edit().putString("PendingPath", left.getPath()).putBoolean("pending_files", true).commit();
        App.next(pending(), SendActivity.class);
        runService();
        assertTrue(new File(insurer.getRoot(), "4455/20260101_000000/declaracion.txt").isFile());
    }

    @Test
    public void anUnknownEventOrNoConnectionIsShown() throws Exception {
        // EV-78 and kEvin both give the same field error and keep the declaration pending. With
        // the server stopped, the error says there is no connection and the screen stays open.
        SendActivity send = App.next(pending(), SendActivity.class);
        close(send, "EV-78");
        assertEquals("El n\u00famero del evento no existe", error(send, R.id.event_id));
        close(send, "kEvin");
        assertEquals("El n\u00famero del evento no existe", error(send, R.id.event_id));
        assertTrue(DAM_Service.isPending(send));

        server.stop(0);
        close(send, "EV-78");
        assertEquals("No hay conexi\u00f3n", error(send, R.id.event_id));
        assertFalse(send.isFinishing());
        assertTrue(DAM_Service.isPending(send));
    }

    @Test
    public void theDummySendRunsOnlyWhileOnline() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new DAM_Service().startDummyDAM(app);
        runService();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last two broadcasts of the dummy run are progress 100 and then ACTION_END.
        assertEquals(100, sent.get(sent.size() - 2).getIntExtra("progreso", 0));
        assertEquals(DAM_Service.ACTION_END, sent.get(sent.size() - 1).getAction());

        sent.clear();
        // With no active network, the dummy run sends no broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new DAM_Service().startDummyDAM(app);
        runService();
        assertTrue(sent.isEmpty());
    }

    @Test
    public void theDeclarationTextNamesItsRecipients() {
        Declaration declaration = new Declaration();
        declaration.getInsured().setPlaca("BCR123");
        declaration.getInsured().setMarca("");
        // With neither email set, the text says SIN NOTIFICADOS. The empty marca gets no line, so
        // the Placa line is followed straight by a blank line. The third vehicle has no data and
        // prints SIN DATOS, and lines end with CRLF.
        String text = declaration.toString();
        assertTrue(text.contains("*** SIN NOTIFICADOS ***"));
        assertTrue(text.contains("VEHICULO ASEGURADO\r\n\r\nPlaca: ....... BCR123\r\n\r\n"));
        assertTrue(text.contains("VEHICULO DEL TERCERO\r\n\r\n*** SIN DATOS ***\r\n"));

        // Setting only email2 prints just the Correo 2 line and drops the SIN NOTIFICADOS note.
        declaration.setEmail2("luis@correo.cr");
        text = declaration.toString();
        assertTrue(text.contains("Correo 2: ... luis@correo.cr"));
        assertFalse(text.contains("Correo 1"));
        assertFalse(text.contains("SIN NOTIFICADOS"));
    }
}
