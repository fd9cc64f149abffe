/*
 * Shows at most two photos for one car region, adds new ones from the camera or the system picker,
 * and deletes one on long press. onCreate builds the file-name prefix id_photo from the "id" and
 * "car_id" extras and resolves the album directory from Declaration.get().getEventPath(). onResume
 * calls load, which lists that directory and shows the files whose names contain the prefix. A new
 * image goes through onActivityResult, then savephoto, which scales it with
 * resizeImageForImageView, writes a JPEG into the album and hands it to mediaScan; the next load
 * then shows it.
 */
package tv.cylalor.dam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import models.Declaration;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Each of these is both a request code for startActivityForResult and a position in the
     * DialogSelection item list, so the item order must stay in step with these values.
     */
    private static int TAKE_PICTURE = 0;
    private static int SELECT_PICTURE = 1;

    /**
     * Built by the dialog handler just before it is launched; code holds the matching request
     * code.
     */
    private Intent ImageIntent;
    private File albumDir;
    private int code = 0;
    private String TitleActivity;
    /**
     * Becomes "<id string>_<vehicle string>_". It is used as the start of saved file names, and
     * load matches it as a substring of file names.
     */
    private String id_photo = null;
    private ImageView photo1;
    /**
     * Absolute path of the photo shown in photo1; set only by load, and read by the view and
     * delete handlers.
     */
    private String photo1Url;
    private ImageView photo2;
    private String photo2Url;
    private View photo1Container;
    private View photo2Container;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both extras are string resource ids; if one is missing, R.string.title_activity_gallery
        // is resolved in its place.
        id_photo = getResources().getString(getIntent().getIntExtra("id", R.string.title_activity_gallery)) + "_";
        TitleActivity = getResources().getString(getIntent().getIntExtra("title", R.string.title_activity_gallery));

        // A car_id other than 0 or 1, for example the default used when the extra is missing,
        // leaves both id_photo and the title without a vehicle part.
        switch (getIntent().getIntExtra("car_id", R.string.title_activity_gallery)) {
            case 0: {
                id_photo += getResources().getString(R.string.vehicle_insured) + "_";
                TitleActivity = getResources().getString(R.string.vehicle_insured) + " - " + TitleActivity;
                break;
            }

            case 1: {
                id_photo += getResources().getString(R.string.vehicle_third) + "_";
                TitleActivity = getResources().getString(R.string.vehicle_third) + " - " + TitleActivity;
                break;
            }
        }

        getSupportActionBar().setTitle(TitleActivity);
        // getAlbumStorageDir also assigns albumDir itself and creates the directory if absent.
        albumDir = getAlbumStorageDir();

        // Only wires listeners; photos are first loaded by onResume, which runs after onCreate.
        eventListener();
    }

    private void eventListener() {
        getPhoto1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The card is shown only by load, which sets photo1Url at the same moment, so the
                // path refers to the file currently on screen.
                File file = new File(photo1Url);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
            }
        });

        getPhoto1().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(GalleryActivity.this).setCancelable(true).setMessage("Desea borrar la foto seleccionada?")
                        .setPositiveButton("BORRAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // After the file is removed, load rebuilds the cards; if no
                                // matching file remains, load opens the selection dialog.
                                new File(photo1Url).delete();
                                load();
                            }
                        })
                        .setNegativeButton("CANCELAR", null)
                        .show();
                // Returning true consumes the long press, so the plain click viewer does not also
                // open.
                return true;
            }
        });

        getPhoto2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(photo2Url);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                startActivity(intent);
            }
        });

        getPhoto2().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(GalleryActivity.this).setCancelable(true).setMessage("Desea borrar la foto seleccionada?")
                        .setPositiveButton("BORRAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                new File(photo2Url).delete();
                                load();
                            }
                        })
                        .setNegativeButton("CANCELAR", null)
                        .show();
                return true;
            }
        });

        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSelection().show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted. On a cancelled capture temp.jpg is normally absent, f stays
        // the directory, decodeFile returns null, isFile() is false and nothing is saved.
        if (requestCode == TAKE_PICTURE) {
            try {
                File f = new File(albumDir.getPath());
                // The camera writes temp.jpg into the event directory. If no such file is found, f
                // remains the directory, which is not deleted.
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }

                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                // Decodes at half width and half height to save memory; for example, a 4000x3000
                // capture becomes 2000x1500 before resizeImageForImageView brings it to 960x720.
                btmapOptions.inSampleSize = 2;
                Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions);

                // The bitmap is already in memory, so the temp file can be removed first; the
                // photo is saved only if that deletion succeeds.
                if (f.isFile() && f.delete()) {
                    savephoto(bm);
                }
            }

            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "No se pudo guardar la foto", Toast.LENGTH_LONG).show();
            }
        }

        // When the picker is cancelled, data is null; the NullPointerException is caught below and
        // nothing is saved.
        if (requestCode == SELECT_PICTURE) {
            try {
                Uri selectedImage = data.getData();
                InputStream is = getContentResolver().openInputStream(selectedImage);

                if (is != null) {
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // decodeStream returns null for content it cannot decode; savephoto then fails
                    // inside the resize and shows its error toast.
                    Bitmap bitmap = BitmapFactory.decodeStream(bis);
                    bis.close();
                    savephoto(bitmap);
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void savephoto(Bitmap imagen) {
        try {
            // The timestamp has one-second resolution, so two saves within the same second produce
            // the same name, and the second overwrites the first.
            String uid = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File file = new File(albumDir.getPath(), id_photo + uid + ".jpg");
            // Resized before the file is opened, so an image that failed to decode leaves no file.
            Bitmap resized = resizeImageForImageView(imagen);
            FileOutputStream out = new FileOutputStream(file);

            // JPEG at quality 85, written into the album directory that load scans.
            resized.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();

            // Registers the new file with the media store so that other apps can list it.
            mediaScan(file);
        }

        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "No se pudo guardar la foto", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scales the longer side to exactly 960 and the other side by the same ratio, truncating
     * toward zero; smaller images are scaled up as well. For example, 2000x1500 gives a factor of
     * 0.75 and a result of 960x720, 300x600 gives 480x960, and any square gives 960x960. A null
     * bitmap throws at getWidth.
     */
    public Bitmap resizeImageForImageView(Bitmap bitmap) {
        int longerSide = 960;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth = -1;
        int newHeight = -1;

        if (originalHeight > originalWidth) {
            newHeight = longerSide;
            float multFactor = ((float) originalWidth) / ((float) originalHeight);
            newWidth = (int) (newHeight * multFactor);
        }

        else if (originalWidth > originalHeight) {
            newWidth = longerSide;
            float multFactor = ((float) originalHeight) / ((float) originalWidth);
            newHeight = (int) (newWidth * multFactor);
        }

        else if (originalHeight == originalWidth) {
            newHeight = longerSide;
            newWidth = longerSide;
        }

        // filter=false uses nearest-neighbour sampling, with no smoothing.
        return (Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false));
    }

    /**
     * Assigns the field itself as well as returning it; the result of mkdirs is ignored, so a
     * directory that cannot be created surfaces later as a failed listFiles or write.
     */
    public File getAlbumStorageDir() {
        albumDir = new File(Declaration.get().getEventPath());
        if (!albumDir.exists()) {
            albumDir.mkdirs();
        }

        return albumDir;
    }

    private Dialog DialogSelection() {
        // Index 0 must stay the camera and index 1 the picker, matching TAKE_PICTURE and
        // SELECT_PICTURE.
        final CharSequence[] items = {"Tomar Foto", "Galería" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Seleccionar Imagen:");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == TAKE_PICTURE) {
                    // The camera is told to write to temp.jpg in the album directory, which is the
                    // name onActivityResult searches for.
                    ImageIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    ImageIntent.putExtra("return-data", true);
                    File f = new File(albumDir.getPath(), "temp.jpg");
                    ImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    code = TAKE_PICTURE;
                    mediaScan(f);
                }

                if (item == SELECT_PICTURE) {
                    ImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    code = SELECT_PICTURE;
                }

                startActivityForResult(ImageIntent, code);
            }
        });

        return builder.create();
    }

    public void mediaScan(File file) {
        // The callback only logs the path and the resulting content URI.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.v("MediaScanWork", "file " + path + " was scanned successfully: " + uri);
            }
        });
    }

    /**
     * Files are taken in the order listFiles returns them, which is not sorted, so which two
     * photos appear is not defined when more than two match. With none, the selection dialog
     * opens; with one, the add button is shown; with two or more, it is hidden.
     */
    public void load() {
        int cont = 0;
        ArrayList<String> photoPaths = new ArrayList<String>();
        for (File temp : albumDir.listFiles()) {
            if (temp.getName().contains(id_photo)) {
                // Inserting at index cont equals appending, because cont always equals the list
                // size.
                photoPaths.add(cont, temp.getAbsolutePath());
                cont++;
            }
        }

        // Both cards are hidden first, so the card of a photo that was just deleted disappears.
        getPhoto1Container().setVisibility(View.GONE);
        getPhoto2Container().setVisibility(View.GONE);
        if (cont > 0) {
            getPhoto1Container().setVisibility(View.VISIBLE);
            getPhoto1().setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(0), new BitmapFactory.Options()));
            photo1Url = photoPaths.get(0);

            if (cont > 1) {
                getPhoto2Container().setVisibility(View.VISIBLE);
                getPhoto2().setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(1), new BitmapFactory.Options()));
                photo2Url = photoPaths.get(1);
                getFab().hide();

            } else {
                getFab().show();
            }
        }

        else {
            // Because onResume calls load, this dialog reopens on every return to an empty region,
            // including after a cancelled camera or picker.
            DialogSelection().show();
        }
    }

    /**
     * Android delivers onActivityResult before onResume, so a photo saved there is already on disk
     * when this reload lists the directory.
     */
    @Override protected void onResume() {
        super.onResume();
        load();
    }

    /**
     * The view getters look up each view once and cache it in its field.
     */
    private View getPhoto1Container() {
        if (photo1Container == null) {
            photo1Container = findViewById(R.id.photo1_card);
        }

        return photo1Container;
    }

    private View getPhoto2Container() {
        if (photo2Container == null) {
            photo2Container = findViewById(R.id.photo2_card);
        }

        return photo2Container;
    }

    private ImageView getPhoto1() {
        if (photo1 == null) {
            photo1 = findViewById(R.id.photo1);
        }

        return photo1;
    }

    private ImageView getPhoto2() {
        if (photo2 == null) {
            photo2 = findViewById(R.id.photo2);
        }

        return photo2;
    }

    private FloatingActionButton getFab() {
        if (fab == null) {
            fab = findViewById(R.id.fab_add_pic);
        }

        return fab;
    }
}
