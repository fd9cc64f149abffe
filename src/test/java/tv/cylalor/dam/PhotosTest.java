/*
 * Robolectric tests of the wizard's photo step, at position 3, and of GalleryActivity. Helpers
 * make JPEG bytes, list event-folder files by prefix, install a stub media-store provider and open
 * a category's gallery. Another feeds a result back followed by onResume. The tests cover the
 * camera intent and scaling so the longer side is 960. They also cover date-and-time file names,
 * hiding the add button at two photos, deletion by long press, the third vehicle's per-part names,
 * and Next waiting for a photo.
 */
package tv.cylalor.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import fragments.PhotosFragment;
import fragments.StoryFragment;
import models.Declaration;

/** Photo categories, the car diagram and the gallery of one part. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Only the size matters; the pixels are a blank bitmap compressed at quality 90.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File[] photos(String prefix) {
        // listFiles returns null when the event folder is not a directory, so callers assume it
        // exists.
        return new File(Declaration.get().getEventPath()).listFiles((dir, name) -> name.startsWith(prefix));
    }

    /** The picker's result coming back, then the gallery resumed, as after any other screen. */
    static void returned(GalleryActivity gallery, int resultCode, Intent data) {
        // Reuses the intent that was started for a result, so the result matches that request.
        Intent request = shadowOf(gallery).getNextStartedActivityForResult().intent;
        shadowOf(gallery).receiveResult(request, resultCode, data);
        // onResume follows the result, as the system does after another screen returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(gallery);
        App.idle();
    }

    /** The device's media store: it takes the camera's file and gives it a content Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Every call answers with the same content Uri in EXTRA_STREAM, whatever the method or
            // path.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * onCreate returns true so the provider loads; the other operations answer null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static GalleryActivity placas(String... existing) throws Exception {
        // Registered under MediaStore.AUTHORITY so media-store calls reach the stub above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = App.wizard(3);
        // Empty files named like photos, created before the gallery opens so it counts them as
        // existing.
        for (String name : existing) assertTrue(new File(Declaration.get().getEventPath(), name).createNewFile());
        App.click(main, R.id.btn_placas);
        return App.next(main, GalleryActivity.class);
    }

    static void pickFromGallery(GalleryActivity gallery, int width, int height) {
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(image, new ByteArrayInputStream(jpeg(width, height)));
        // Item 1 of the picker list is the gallery; item 0 is the camera.
        App.pick(1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(gallery).peekNextStartedActivityForResult().intent.getData());
        returned(gallery, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void aCategoryOpensItsGalleryWithThePicker() throws Exception {
        GalleryActivity gallery = placas();
        assertEquals("Placas", gallery.getSupportActionBar().getTitle());
        App.pick(0);
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    }

    @Test
    public void aCameraPhotoIsSavedScaledTo960() throws Exception {
        GalleryActivity gallery = placas();
        App.pick(0);
        // The camera result is stood in by writing temp.jpg into the event folder before the OK
        // result.
        File temp = new File(Declaration.get().getEventPath(), "temp.jpg");
        FileOutputStream out = new FileOutputStream(temp);
        out.write(jpeg(4000, 3000));
        out.close();
        returned(gallery, Activity.RESULT_OK, null);

        // After saving, the temporary file must be gone.
        assertFalse(temp.exists());
        File[] saved = photos("Placas_");
        assertEquals(1, saved.length);
        // The name is the category prefix, eight digits, an underscore, six digits and ".jpg".
        assertTrue(saved[0].getName().matches("Placas_\\d{8}_\\d{6}\\.jpg"));
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        // 4000 x 3000 scaled by 960 / 4000 = 0.24 gives 960 x 720.
        assertEquals(960, photo.getWidth());
        assertEquals(720, photo.getHeight());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.photo1_card).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.photo2_card).getVisibility());
    }

    @Test
    public void aCameraCancelledOnTheFirstPhotoKeepsTheFolder() throws Exception {
        GalleryActivity gallery = placas();
        File folder = new File(Declaration.get().getEventPath());
        // Waits for the map file first, so it is not written back after the folder is emptied.
        App.await(() -> new File(folder, "mapa.jpg").exists());
        App.pick(0);
        // With the folder emptied, a cancelled first photo must still leave the directory itself.
        for (File file : folder.listFiles()) assertTrue(file.delete());
        returned(gallery, Activity.RESULT_CANCELED, null);
        assertTrue(folder.isDirectory());
    }

    @Test
    public void aPickedImageIsSavedAndTwoHideTheAddButton() throws Exception {
        // One photo already exists, so the picked image makes two.
        GalleryActivity gallery = placas("Placas_20260101_000000.jpg");
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.fab_add_pic).getVisibility());
        App.click(gallery, R.id.fab_add_pic);
        pickFromGallery(gallery, 600, 800);

        assertEquals(2, photos("Placas_").length);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.photo2_card).getVisibility());
        // assertNotEquals accepts either GONE or INVISIBLE for the hidden button.
        assertNotEquals(View.VISIBLE, gallery.findViewById(R.id.fab_add_pic).getVisibility());
    }

    @Test
    public void aLongPressDeletesThePhoto() throws Exception {
        GalleryActivity gallery = placas();
        pickFromGallery(gallery, 600, 800);
        assertEquals(1, photos("Placas_").length);

        gallery.findViewById(R.id.photo1).performLongClick();
        App.idle();
        // The positive answer confirms the deletion.
        App.answer(App.OK); // BORRAR
        assertEquals(0, photos("Placas_").length);
        assertEquals(View.GONE, gallery.findViewById(R.id.photo1_card).getVisibility());
    }

    @Test
    public void aDamagedPartOfTheThirdVehicleHasItsOwnPhotos() throws Exception {
        MainActivity main = App.wizard(3);
        App.click(main, R.id.btn_danos);
        // Item 1 of the vehicle list chooses the third party.
        App.pick(1); // Tercero
        CarActivity car = App.next(main, CarActivity.class);
        assertEquals("Tercero - Da\u00f1os", car.getSupportActionBar().getTitle());
        App.click(car, R.id.left_car);
        GalleryActivity gallery = App.next(car, GalleryActivity.class);
        assertEquals("Tercero - Costado izquierdo", gallery.getSupportActionBar().getTitle());

        pickFromGallery(gallery, 800, 600);
        // The file prefix joins the car part and the vehicle.
        assertEquals(1, photos("CostadoIzquierdo_Tercero_").length);
    }

    @Test
    public void nextWaitsForAPhoto() throws Exception {
        MainActivity main = App.wizard(3);
        App.click(main, R.id.next);
        assertEquals("No hay ninguna imagen. Realice una para continuar", App.snackbar(main));
        assertTrue(WizardTest.step(main) instanceof PhotosFragment);

        // Any file with a category prefix counts, even an empty one.
        assertTrue(new File(Declaration.get().getEventPath(), "Senales_20260101_000000.jpg").createNewFile());
        App.click(main, R.id.next);
        assertTrue(WizardTest.step(main) instanceof StoryFragment);
    }

    @Test
    public void theLongerSideBecomes960() {
        GalleryActivity gallery = new GalleryActivity();
        // 300 x 400 scales by 960 / 400 = 2.4 to 720 x 960, and 2000 x 1500 by 0.48 to 960 x 720.
        // 50 x 50 scales up by 19.2 to 960 x 960.
        Bitmap portrait = gallery.resizeImageForImageView(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        assertEquals(720, portrait.getWidth());
        assertEquals(960, portrait.getHeight());
        Bitmap landscape = gallery.resizeImageForImageView(Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888));
        assertEquals(960, landscape.getWidth());
        assertEquals(720, landscape.getHeight());
        Bitmap square = gallery.resizeImageForImageView(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        assertEquals(960, square.getWidth());
        assertEquals(960, square.getHeight());
    }
}
