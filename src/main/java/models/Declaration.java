/*
 * Holds the one accident declaration being built: place, time, the two vehicles, written account,
 * recording flags, notification emails and the conditions checked by isValid(). A synchronized
 * static get() hands every screen the same instance. reset() drops it, so the next get() starts a
 * new declaration with a new timestamped folder on external storage. toString() turns the whole
 * thing into a CRLF text report, putting placeholder lines where parts are empty.
 */
package models;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Declaration {
    private double latitude, longitude;
    private String email1, email2, written, recordLabel;
    private Calendar dateTime, start, end;
    private boolean hasWounded, inTime, canMove, theyAgree, hasRecord;
    private Boolean shownGPSDisableAlert = false;
    private Vehicle insured, third;
    /**
     * The shared instance behind get() and reset().
     */
    private static Declaration sDeclaration;
    private String eventPath, uid;


    public Declaration() {
        // dateTime and start refer to the same Calendar object, so changes to its fields show
        // through both until setDateTime() replaces dateTime.
        dateTime = start = Calendar.getInstance();
        insured = new Vehicle();
        third = new Vehicle();
        // Calling getEventPath() here fixes uid and the folder path for this instance's lifetime.
        // mkdirs() also creates the DAM parent folder when needed.
        File folder = new File(getEventPath());
        if(!folder.exists()) {
            folder.mkdirs();
        }
        hasRecord = false;
    }

    /**
     * Creates the instance lazily. Being synchronized, two threads racing on the first call cannot
     * build two instances with different folders.
     */
    public static synchronized Declaration get() {
        if(sDeclaration == null) {
            sDeclaration = new Declaration();
        }
        return sDeclaration;
    }

    /**
     * Screens still holding the old reference keep using it; only later get() calls see a new
     * instance.
     */
    public static synchronized void reset() {
        sDeclaration = null;
    }

    public String getUid() {
        // Built on first use from the current local time as yyyyMMdd_HHmmss, which is eight date
        // digits, an underscore and six time digits, then kept.
        if (uid == null || uid == "") {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            uid = dateFormat.format(new Date());
        }
        return uid;
    }

    public String getEventPath() {
        if (eventPath == null || eventPath == "") {
            // Resolves to the external storage root, then DAM, then DAM_ plus the uid, with a
            // trailing separator, so callers can append a file name directly.
            eventPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    "DAM" + File.separator + "DAM_" + getUid() + File.separator;
        }
        return eventPath;
    }

    public boolean isValid() {
        // True only when nobody is wounded and inTime, canMove and theyAgree are all true. All
        // four start false, so a fresh declaration stays invalid until those three setters are
        // called with true.
        if (  hasWounded
           || !inTime
           || !canMove
           || !theyAgree) {
            return false;
        } else {
            return true;
        }
    }

    public void setHasWounded(boolean hasWounded) {
        this.hasWounded = hasWounded;
    }

    public void setInTime(boolean inTime) {
        this.inTime = inTime;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setTheyAgree(boolean theyAgree) {
        this.theyAgree = theyAgree;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean hasPlace() {
        // A coordinate of exactly 0 counts as unset, so a point on the equator or the prime
        // meridian also reports no place.
        return latitude != 0 && longitude != 0;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getWritten() {
        return written;
    }

    public void setWritten(String written) {
        this.written = written;
    }

    public boolean isHasRecord() {
        return hasRecord;
    }

    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    public String getRecordLabel() {
        return recordLabel;
    }

    public void setRecordLabel(String recordLabel) {
        this.recordLabel = recordLabel;
    }

    public Boolean getShownGPSDisableAlert() {
        return shownGPSDisableAlert;
    }

    public void setShownGPSDisableAlert(Boolean shownGPSDisableAlert) {
        this.shownGPSDisableAlert = shownGPSDisableAlert;
    }

    public Calendar getDateTime() {
        return dateTime;
    }

    public void setDateTime(Calendar dateTime) {
        this.dateTime = dateTime;
    }

    public Vehicle getInsured() {
        // Never returns null; a missing vehicle is created on demand.
        if(insured == null) {
            insured = new Vehicle();
        }
        return insured;
    }

    public Vehicle getThird() {
        if(third == null) {
            third = new Vehicle();
        }
        return third;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String NEW_LINE = "\r\n";
        // Date, time and day names follow the device locale, and every line ends in CRLF.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM, yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

        result.append("DECLARACION DE ACCIDENTE MENOR (DAM) DE LA REPUBLICA DE COSTA RICA").append(NEW_LINE);
        result.append(NEW_LINE);
        // dateTime must be non-null here. insured and third are read as fields, not through the
        // lazy getters.
        result.append("Fecha: .......... ").append(dateFormat.format(dateTime.getTime())).append(NEW_LINE);
        result.append("Hora: ........... ").append(timeFormat.format(dateTime.getTime())).append(NEW_LINE);
        result.append("Localización: ... ").append(latitude).append(", ").append(longitude).append(NEW_LINE);
        result.append(NEW_LINE);
        result.append("VEHICULO ASEGURADO").append(NEW_LINE);
        result.append(NEW_LINE);
        result.append(insured.toString()).append(NEW_LINE);
        result.append(NEW_LINE);
        result.append("VEHICULO DEL TERCERO").append(NEW_LINE);
        result.append(NEW_LINE);
        result.append(third.toString()).append(NEW_LINE);
        result.append(NEW_LINE);
        result.append("Relato escrito: ").append(written == null ? "" : written).append(NEW_LINE);
        result.append(NEW_LINE);
        result.append("NOTIFICADOS").append(NEW_LINE);
        result.append(NEW_LINE);
        if (email1 != null && !email1.isEmpty()) {
            result.append("Correo 1: ... ").append(email1).append(NEW_LINE);
        }
        if (email2 !=  null && !email2.isEmpty()) {
            result.append("Correo 2: ... ").append(email2).append(NEW_LINE);
        }
        // The placeholder appears only when both addresses are null or empty; otherwise each
        // address that is present gets its own line.
        if((email1 == null || email1.isEmpty()) && (email2 == null || email2.isEmpty())) {
            result.append("*** SIN NOTIFICADOS ***").append(NEW_LINE);
        }
        result.append(NEW_LINE);
        result.append("*** FIN DEL ARCHIVO ***").append(NEW_LINE);
        return result.toString();
    }

    /**
     * Inner, not static, so each Vehicle is tied to an enclosing Declaration. Its six fields start
     * null.
     */
    public class Vehicle {
        private String placa, marca, modelo, anio, conductor, licencia;

        public String getPlaca() {
            return placa;
        }

        public void setPlaca(String placa) {
            this.placa = placa;
        }

        public String getMarca() {
            return marca;
        }

        public void setMarca(String marca) {
            this.marca = marca;
        }

        public String getModelo() {
            return modelo;
        }

        public void setModelo(String modelo) {
            this.modelo = modelo;
        }

        public String getAnio() {
            return anio;
        }

        public void setAnio(String anio) {
            this.anio = anio;
        }

        public String getConductor() {
            return conductor;
        }

        public void setConductor(String conductor) {
            this.conductor = conductor;
        }

        public String getLicencia() {
            return licencia;
        }

        public void setLicencia(String licencia) {
            this.licencia = licencia;
        }

        @Override
        public String toString() {

            StringBuilder result = new StringBuilder();
            String NEW_LINE = "\r\n";

            // Only non-null, non-empty fields are printed, each on its own CRLF line and in a
            // fixed order.
            if(placa != null && !placa.isEmpty()){
                result.append("Placa: ....... ").append(placa).append(NEW_LINE);
            }
            if(marca != null && !marca.isEmpty()){
                result.append("Marca: ....... ").append(marca).append(NEW_LINE);
            }
            if(modelo != null && !modelo.isEmpty()){
                result.append("Modelo: ...... ").append(modelo).append(NEW_LINE);
            }
            if(anio != null && !anio.isEmpty()){
                result.append("Año: ......... ").append(anio).append(NEW_LINE);
            }
            if(conductor != null && !conductor.isEmpty()){
                result.append("Conductor: ... ").append(conductor).append(NEW_LINE);
            }
            if(licencia != null && !licencia.isEmpty()){
                result.append("Licencia: .... ").append(licencia).append(NEW_LINE);
            }
            // When no field was printed, the result is just the placeholder, with no trailing line
            // break.
            if (result.toString().equals("")){
                result.append("*** SIN DATOS ***");
            }
            return result.toString();
        }
    }
}
