/*
 * Runs on a background worker thread the jobs that other code starts with intents: uploading
 * pending files and then a report e-mail, closing an event on the server, or a simulated upload.
 * onHandleIntent first reloads the account number and uid from the DAMPref preferences, then calls
 * the handler that matches the intent action. Each real handler talks to SOAP methods through
 * WSManager. Results reach the UI only as broadcasts: ACTION_PROGRESS with a progreso percentage
 * and then ACTION_END or ACTION_FAIL, or for closing, CLOSE_EVENT_TRUE or CLOSE_EVENT_FALSE with a
 * message. Success also clears flags in the same preferences, and isPending reads one of them
 * back.
 */
package utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;

import com.google.common.io.Files;

import java.io.File;
import java.net.ConnectException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DAM_Service extends IntentService {
    /**
     * Private actions that route start intents to a handler; they are only compared inside
     * onHandleIntent.
     */
    private static final String ACTION_SEND_DAM = "dam.action.SEND_INFO";
    private static final String ACTION_CLOSE_DAM = "dam.action.CLOSE_DAM";
    private static final String ACTION_SEND_DUMMY = "dam.action.SEND_DUMMY";

    /**
     * Public broadcast actions for receivers that follow an upload: progress carries an int extra
     * named progreso, while end and fail carry no extras.
     */
    public static final String ACTION_PROGRESS = "dam.action.PROGRESS";
    public static final String ACTION_END = "dam.action.END";
    public static final String ACTION_FAIL = "dam.action.FAIL";

    /**
     * Broadcast actions for the result of closing an event; only the false one carries a message
     * extra.
     */
    public static final String CLOSE_EVENT_FALSE = "dam.action.CLOSE_EVENT_FALSE";
    public static final String CLOSE_EVENT_TRUE= "dam.action.CLOSE_EVENT_TRUE";

    private static final String mTAG = "DAM_SERVICE";
    /**
     * Set at the start of each onHandleIntent and sent as accountNumber and consecutive in every
     * request; both fall back to temp when unset.
     */
    String ACCOUNT_NUMBER;
    String UID_FOLDER;

    /**
     * IntentService handles queued intents one at a time on a single worker thread, named with
     * this string.
     */
    public DAM_Service() {
        super("DAM_Service");
    }

    /**
     * Nothing but the action goes in the intent; the handler reads the folder path and recipients
     * from preferences when it runs.
     */
    public void startActionSendDAM(Context context) {
        Intent intent = new Intent(context, DAM_Service.class);
        intent.setAction(ACTION_SEND_DAM);
        context.startService(intent);
    }

    /**
     * The event id travels as the EventId extra and is read back in handle_Close_DAM.
     */
    public static void startActionCloseDAM(Context context, String EventId) {
        Intent intent = new Intent(context, DAM_Service.class);
        intent.setAction(ACTION_CLOSE_DAM);
        intent.putExtra("EventId", EventId);
        context.startService(intent);
    }

    /**
     * The simulated upload sends the same progress and end broadcasts as a real one but makes no
     * service call.
     */
    public void startDummyDAM(Context context) {
        Intent intent = new Intent(context, DAM_Service.class);
        intent.setAction(ACTION_SEND_DUMMY);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Read again for each intent, so a change to the preferences between jobs is picked up
            // by the next one.
            ACCOUNT_NUMBER = getSharedPreferences("DAMPref", Context.MODE_PRIVATE).getString("account_number", "temp");
            UID_FOLDER= getSharedPreferences("DAMPref", Context.MODE_PRIVATE).getString("uid","temp");
            // An intent with an unknown or null action runs no handler and sends no broadcast.
            if (ACTION_SEND_DAM.equals(intent.getAction())) {
                handle_Send_DAM_Report();
            }
            if (ACTION_CLOSE_DAM.equals(intent.getAction())) {
                handle_Close_DAM(intent);
            }
            if (ACTION_SEND_DUMMY.equals(intent.getAction())) {
                handle_Send_DUMMY();
            }
        }
    }


    /**
     * Uploads the pending files and sends the report e-mail.
     */
    private void handle_Send_DAM_Report() {
        try {
            int i=0;
            // A missing PendingPath gives null, and new File(null) throws NullPointerException,
            // which lands in the catch and broadcasts ACTION_FAIL; a path that is not a folder
            // makes listFiles return null and fails the same way.
            String mPath = getSharedPreferences("DAMPref", Context.MODE_PRIVATE).getString("PendingPath",null);
            String correo= getSharedPreferences("DAMPref", Context.MODE_PRIVATE).getString("emails","no emails");

                 // Path of pending files
                    File f=new File(mPath);
                    for (File temp: f.listFiles()) {
                        // Each file is read whole and Base64 encoded before its request is built,
                        // so its bytes and the longer encoded text are in memory together.
                        String base_str = Base64.encodeToString(Files.toByteArray(temp), Base64.DEFAULT);
                        WSManager conex = new WSManager("SavesFileDAM",WSManager.LEXUS_SERVICES);
                        SoapObject request = conex.getSoapObject();
                        request.addProperty("Base64", base_str);
                        request.addProperty("FileName", temp.getName());
                        request.addProperty("accountNumber", ACCOUNT_NUMBER);
                        request.addProperty("consecutive", UID_FOLDER);
                        request.addProperty("Connection","close");
                        // The call blocks until the server answers; an IOException or parse error
                        // stops the loop, skips the e-mail and leaves pending_files set.
                        SoapPrimitive resultado = conex.getSoapPrimitive(request);
                        Log.v(mTAG, resultado.toString() + " Archivo" + temp.getName() + " Listo");
                        //Progress Bar Notifier
                        i=i+(100/f.listFiles().length);
                        // The step just added uses integer division: 3 files give 33, 66 and 99, 7
                        // files reach 98, and more than 100 files add 0 each, so the explicit 100
                        // after the loop is what completes the bar.
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(ACTION_PROGRESS);
                        bcIntent.putExtra("progreso", i);
                        sendBroadcast(bcIntent);

                    }
                    Intent bcIntent = new Intent();
                    bcIntent.setAction(ACTION_PROGRESS);
                    bcIntent.putExtra("progreso", 100);
                    sendBroadcast(bcIntent);

                /*Enviar correo con la documentación adjunta*/

                WSManager conex=new WSManager("SendMailDAM",WSManager.LEXUS_SERVICES);
                // The mail request carries the same account number and uid as the uploads;
                // recipients come from the emails preference, which defaults to the literal text
                // no emails.
                SoapObject request=conex.getSoapObject();
                request.addProperty("accountNumber", ACCOUNT_NUMBER);
                request.addProperty("consecutive", UID_FOLDER);
                request.addProperty("from","sender@mail.example");
                request.addProperty("to",correo);
                request.addProperty("subject","(DAM)-Reporte Declaración de Accidente Menor");
                request.addProperty("priority",1);
                request.addProperty("body","Por este medio, usted está recibiendo la documentación creada mediante la Aplicación Móvil DAM, en la cual se ha agregado este correo como destinatario.\n" +
                        " \n" +
                        "Este correo electrónico, su contenido y anexos son CONFIDENCIALES, pueden contener información PRIVILEGIADA para uso exclusivo de su destinatario. Si ha recibido este correo por error, por favor no copie o distribuya su contenido, ni realice acción alguna relacionada con el mismo. En su lugar, bórrelo de su sistema. ");
                SoapPrimitive resultado=conex.getSoapPrimitive(request);
                Log.v(mTAG,resultado.toString()+" - Correo Listo");
                Log.v(mTAG,"correos "+correo);
                //Enviar la señal de fin de servicio
                Intent bcIntent1 = new Intent();
                bcIntent1.setAction(ACTION_END);
                sendBroadcast(bcIntent1);
                // pending_files is cleared only after the mail call returns, so any earlier
                // failure keeps the files marked pending.
                SharedPreferences.Editor editor= getSharedPreferences("DAMPref", Context.MODE_PRIVATE).edit();
                editor.putBoolean("pending_files",false);
                editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
            // The files stay pending; the waiting screen learns the send failed.
            sendBroadcast(new Intent(ACTION_FAIL));
        }
    }
    /**
     * Calls RenameFolder with the account number, uid and EventId, and turns the reply text into a
     * close broadcast.
     */
    private void handle_Close_DAM(Intent mIntent) {
        Intent bcIntent = new Intent();
        try {
            WSManager conex = new WSManager("RenameFolder",WSManager.LEXUS_SERVICES);
            SoapObject request = conex.getSoapObject();
            request.addProperty("accountNumber", ACCOUNT_NUMBER);
            request.addProperty("consecutive", UID_FOLDER);
            request.addProperty("EventId", mIntent.getStringExtra("EventId"));
            SoapPrimitive resultado = conex.getSoapPrimitive(request);
            Log.v(mTAG, resultado.toString());
            // Only the exact reply OK counts as success and clears isPending; any other text, even
            // a different letter case, is reported as a missing event number.
            if(resultado.toString().equals("OK")) {
                SharedPreferences.Editor editor= getSharedPreferences("DAMPref", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isPending",false);
                editor.apply();
                bcIntent.setAction(CLOSE_EVENT_TRUE);
            }else{
                bcIntent.setAction(CLOSE_EVENT_FALSE);
                bcIntent.putExtra("message","El número del evento no existe");
            }
        } catch (ConnectException ce) {
            ce.printStackTrace();
            bcIntent.setAction(CLOSE_EVENT_FALSE);
            bcIntent.putExtra("message","No hay conexión");
        }catch (Exception ex){
            ex.printStackTrace();
            bcIntent.setAction(CLOSE_EVENT_FALSE);
            bcIntent.putExtra("message","Error al renombrar evento");
        }
        // One close broadcast goes out per call, whichever branch ran.
        sendBroadcast(bcIntent);
    }

    /**
     * Counts through 30 items with no service call, checking connectivity before each one.
     */
    private void handle_Send_DUMMY() {
        try {
            int i=0;
            String correo= getSharedPreferences("DAMPref", Context.MODE_PRIVATE).getString("emails","no emails");

                // Thirty steps of 3 reach 90 after about 6 seconds of sleeps; the broadcast after
                // the loop jumps to 100.
                for(int cont=0; cont<30; ) {
                    if (isOnline(getApplicationContext())) {
                        i=i+3;
                        Thread.sleep(200);
                        //Progress Bar Notifier

                        Intent bcIntent = new Intent();
                        bcIntent.setAction(ACTION_PROGRESS);
                        bcIntent.putExtra("progreso", i);
                        sendBroadcast(bcIntent);
                        Log.v(mTAG, " IMAGEN " + cont + " Listo");
                        cont++;
                    }else{
                        // Going offline mid-run ends the job with no END or FAIL broadcast and
                        // leaves pending_files unchanged, so a waiting receiver gets no further
                        // progress.
                        Log.v(mTAG, "Servicio terminado");
                        stopSelf();
                        return;
                    }
                }
            Intent bcIntent = new Intent();
            bcIntent.setAction(ACTION_PROGRESS);
            bcIntent.putExtra("progreso", 100);
            sendBroadcast(bcIntent);
            Log.v(mTAG,"correos "+correo);
            //Enviar la señal de fin de servicio
            Intent bcIntent1 = new Intent();
            bcIntent1.setAction(ACTION_END);
            sendBroadcast(bcIntent1);
            SharedPreferences.Editor editor= getSharedPreferences("DAMPref", Context.MODE_PRIVATE).edit();
            editor.putBoolean("pending_files",false);
            editor.apply();
        } catch (Exception e) {
            // Exceptions here, such as an interrupted sleep, are only printed and no broadcast
            // follows.
            e.printStackTrace();
        }

    }

    /**
     * Online only when an active network exists and is both available and connected; a null active
     * network counts as offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected()){
            return true;
        }else{
            Log.v(mTAG, "Internet Connection Not Present");
            return false;
        }
    }

    /**
     * Reads isPending, which handle_Close_DAM sets to false after an OK reply; pending_files is a
     * separate key.
     */
    public static boolean isPending(Context mcxt){
        return mcxt.getSharedPreferences("DAMPref", Context.MODE_PRIVATE).getBoolean("isPending",false);
    }
}
