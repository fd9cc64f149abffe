/*
 * Tests the wizard's story step, step 4, where the user gives a written account or records audio,
 * started and stopped with the fab. icon reads which drawable resource an ImageView shows, so icon
 * changes are checked as R.drawable ids. recorded leaves a finished recording for the playback and
 * delete tests. Robolectric's media shadows take the place of the real recorder and player.
 */
package tv.cylalor.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

import fragments.SendFragment;
import fragments.StoryFragment;
import models.Declaration;

/** The written and recorded account. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The first fab click starts recording, shown by the pause icon; the second click stops it.
     */
    static MainActivity recorded() throws Exception {
        MainActivity main = App.wizard(4);
        App.click(main, R.id.fab);
        assertEquals(R.drawable.mdi_pause, icon(main, R.id.fab));
        App.click(main, R.id.fab);
        return main;
    }

    @Test
    public void theWrittenAccountIsSavedAndNeeded() throws Exception {
        MainActivity main = App.wizard(4);
        // With no text and no recording, Next shows the snackbar and stays on the story step. Once
        // text is typed, Next saves it as the written account and reaches the send step.
        App.click(main, R.id.next);
        assertEquals("No hay ning\u00fan relato. Realice uno para continuar", App.snackbar(main));
        assertTrue(WizardTest.step(main) instanceof StoryFragment);

        App.type(main, R.id.story, "Me golpearon por detr\u00e1s");
        App.click(main, R.id.next);
        assertEquals("Me golpearon por detr\u00e1s", Declaration.get().getWritten());
        assertTrue(WizardTest.step(main) instanceof SendFragment);
    }

    @Test
    public void recordingBlocksTheStepsUntilStopped() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // This zone is UTC+5:30, so a length formatted as local clock time would not read 00:0x;
        // the timer must not depend on the zone. The old zone is restored before the assert, so a
        // failure cannot leak into other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MainActivity main = App.wizard(4);
        App.click(main, R.id.fab);
        // While recording, both Next and Back are refused and the story step stays.
        App.click(main, R.id.next);
        assertEquals("Debe detener la grabaci\u00f3n.", App.snackbar(main));
        App.click(main, R.id.back);
        assertTrue(WizardTest.step(main) instanceof StoryFragment);

        App.click(main, R.id.fab);
        String length = ((TextView) main.findViewById(R.id.timer)).getText().toString();
        TimeZone.setDefault(zone);
        assertTrue(length, length.matches("00:0\\d"));
        // After stopping, the record card replaces the fab and the declaration is marked as having
        // a record.
        assertEquals(View.VISIBLE, main.findViewById(R.id.record_card).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        assertTrue(Declaration.get().isHasRecord());
    }

    @Test
    public void playingShowsPauseAndBlocksNextUntilTheEnd() throws Exception {
        MainActivity main = recorded();
        // Gives the shadow player a 2000 ms length under eventPath + audio.mp3, which must match
        // the source the fragment hands to the player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Declaration.get().getEventPath() + "audio.mp3"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        App.click(main, R.id.playButton);
        assertEquals(R.drawable.pause_circle_outline, icon(main, R.id.playButton));
        App.click(main, R.id.next);
        assertEquals("Debe detener la reproducci\u00f3n.", App.snackbar(main));

        // Idling three seconds passes the 2 s length, so playback completes and the icon returns
        // to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.mdi_play, icon(main, R.id.playButton));
    }

    @Test
    public void deletingTheRecordBringsTheMicrophoneBack() throws Exception {
        MainActivity main = recorded();
        // Creates the file so that deleting the record has one to remove. Afterwards the
        // microphone fab is back, and Next again asks for a story.
        assertTrue(new File(Declaration.get().getEventPath(), "audio.mp3").createNewFile());
        App.click(main, R.id.delete_record);
        assertEquals(View.GONE, main.findViewById(R.id.record_card).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertEquals(R.drawable.mdi_microphone, icon(main, R.id.fab));
        App.click(main, R.id.next);
        assertEquals("No hay ning\u00fan relato. Realice uno para continuar", App.snackbar(main));
    }

    @Test
    public void closingTheScreenFreesTheMicrophone() throws Exception {
        MainActivity main = App.wizard(4);
        App.click(main, R.id.fab);
        // The recorder is private, so reflection reads it. Destroying the activity while recording
        // must leave the recorder released.
        Field field = StoryFragment.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(WizardTest.step(main));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
