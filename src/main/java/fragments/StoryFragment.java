/*
 * Records one voice note from the microphone, plays it back, and keeps a written account in an
 * edit box, all stored on the shared Declaration singleton. Taps flip paired flags:
 * mStartRecording and mStartPlaying say what the next tap will do, and isRecording and isPlaying
 * say what is running now. validate() reads the running flags to stop the user leaving
 * mid-session. A finished recording stores its duration label and hasRecord on the Declaration,
 * then hides the record button and shows a card for playback or deletion. next() also looks in the
 * event folder for the audio file.
 */
package fragments;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import models.Declaration;

import tv.cylalor.dam.MainActivity;
import tv.cylalor.dam.R;

import utils.Validation;

public class StoryFragment extends Fragment implements Validation {

    private static final String LOG_TAG = "AudioRecordTest";
    private Declaration declaration;

    private ImageView fab, playButton;
    private View deleteRecord, recordCard;
    private TextView time;
    /**
     * Start instant of the current recording. It is set when recording begins and read when it
     * stops to build the duration label.
     */
    private Calendar timer;
    private View rootView;
    private EditText storyText;

    /**
     * Static, so every instance shares it. Each constructor call overwrites it with audio.mp3
     * inside the current event folder.
     */
    private static String mFileName;

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    /**
     * True means the next tap starts; each handler flips it after acting. The isX pair below tells
     * validate() whether a session is running.
     */
    private boolean mStartRecording = true;
    private boolean mStartPlaying = true;
    private boolean isPlaying = false;
    private boolean isRecording = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_story, container, false);

        // The listeners and load() go through the lazy view getters, which search rootView, so
        // both calls must come after the inflate.
        eventListener();

        load();
        return rootView;
    }

    /**
     * Runs before any view exists and only fixes the audio path. getDeclaration() also caches the
     * Declaration that audioexists() later reads.
     */
    public StoryFragment() {
        mFileName = getDeclaration().getEventPath() + "audio.mp3";
    }

    private void eventListener() {
        getPlayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A start shows the pause icon and a stop shows the play icon. The flag flips
                // last, so after a start the next tap stops.
                onPlay(mStartPlaying);
                isPlaying = mStartPlaying;
                if (mStartPlaying) {
                    getPlayButton().setImageDrawable(getResources().getDrawable(R.drawable.pause_circle_outline));
                } else {
                    getPlayButton().setImageDrawable(getResources().getDrawable(R.drawable.mdi_play));
                }
                mStartPlaying = !mStartPlaying;
            }
        });

        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecord(mStartRecording);
                isRecording = mStartRecording;
                // A start stamps timer. A stop formats the elapsed time, marks the Declaration as
                // having a record, and swaps the fab for the record card, so a second recording
                // needs a delete first.
                if (mStartRecording) {
                    timer = Calendar.getInstance();
                    getFab().setImageDrawable(getResources().getDrawable(R.drawable.mdi_pause));
                } else {
                    Calendar current = Calendar.getInstance();
                    // Elapsed milliseconds are formatted as a UTC clock time. For example, 65,000 ms
                    // shows "01:05". Hours are not shown, so 3,665,000 ms also shows "01:05".
                    Date difference = new Date(current.getTimeInMillis() - timer.getTimeInMillis());
                    DateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    getDeclaration().setRecordLabel(formatter.format(difference));
                    getTime().setText(getDeclaration().getRecordLabel());
                    getFab().setImageDrawable(getResources().getDrawable(R.drawable.mdi_microphone));
                    getDeclaration().setHasRecord(true);
                    getRecordCard().setVisibility(View.VISIBLE);
                    getFab().setVisibility(View.GONE);
                }
                mStartRecording = !mStartRecording;
            }
        });

        getDeleteRecord().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // audio.mp3 is deleted too, so audioexists() no longer counts it as the account.
                new File(mFileName).delete();
                getDeclaration().setHasRecord(false);
                getRecordCard().setVisibility(View.GONE);
                // mStartRecording is already true after the earlier stop, so the next tap on the
                // restored fab starts a new recording.
                getFab().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Frees the microphone or the player when the screen goes while one is running.
        if (mRecorder != null) stopRecording();
        if (mPlayer != null) stopPlaying();
        super.onDestroy();
    }

    @Override
    public void next(MainActivity activity) {
        // save() runs first so the typed text reaches the Declaration before the checks. The move
        // is refused when the text is empty and no audio.mp3 entry exists in the event folder.
        save();
        if(validate()){
            if(getStoryText().getText().toString().isEmpty() && !audioexists()){
                Snackbar.make(getLayout(), "No hay ningún relato. Realice uno para continuar", getResources().getInteger(R.integer.snackbar_delay)).show();
            } else {
                activity.showNext();
            }
        }
    }

    @Override
    public boolean back(MainActivity activity) {
        save();
        // When playing or recording, validate() has already shown its message, and false tells the
        // caller the screen stayed.
        if (validate()) {
            activity.showBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean validate() {
        // Playback is checked first, so if both were active only that message shows. The result is
        // true only when neither is running.
        if (isPlaying) {
            Snackbar.make(getLayout(), "Debe detener la reproducción.", Snackbar.LENGTH_SHORT).show();
        } else if (isRecording) {
            Snackbar.make(getLayout(), "Debe detener la grabación.", Snackbar.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void save (){
        // Text is stored only when nothing is running, so a tap on next or back mid-session leaves
        // the Declaration's text unchanged.
        if(validate()) {
            Declaration.get().setWritten(getStoryText().getText().toString());
        }
    }

    @Override
    public void load (){
        setStoryText(Declaration.get().getWritten());
        // With a record, the label is restored and the fab hidden, and the card stays as laid out.
        // Without one, the card is hidden and the fab stays.
        if(getDeclaration().isHasRecord()) {
            getTime().setText(getDeclaration().getRecordLabel());
            getFab().setVisibility(View.GONE);
        } else {
            getRecordCard().setVisibility(View.GONE);
        }
    }

    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }


    /**
     * The recorder is released and dropped. The next recording builds a fresh one. stop() throws
     * when nothing was recorded; that output file is not valid and is deleted.
     */
    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "stop() failed");
            new File(mFileName).delete();
        }
        mRecorder.release();
        mRecorder = null;
    }


    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private void startPlaying() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When the clip ends mStartPlaying is false, so this runs onPlay(false). That
                // releases the player, clears isPlaying, restores the play icon and flips the flag
                // back to true.
                onPlay(mStartPlaying);
                isPlaying = mStartPlaying;
                if (mStartPlaying) {
                    getPlayButton().setImageDrawable(getResources().getDrawable(R.drawable.pause_circle_outline));
                } else {
                    getPlayButton().setImageDrawable(getResources().getDrawable(R.drawable.mdi_play));
                }
                mStartPlaying = !mStartPlaying;
            }
        });
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void stopPlaying() {
        // Released without stop(). Clearing the field lets onDestroy() skip a second release.
        mPlayer.release();
        mPlayer = null;
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the file and encoder before
        // prepare(). The file is named audio.mp3 but holds AMR narrowband audio in an MPEG-4
        // container.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // An IOException from prepare is logged, and start() is skipped.
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    public void setStoryText(String value) {
        getStoryText().setText(value);
    }

    /**
     * Each view getter finds its view once in rootView and caches it, so none can be called before
     * onCreateView() has inflated rootView.
     */
    public EditText getStoryText() {
        if (storyText == null) {
            storyText = rootView.findViewById(R.id.story);
        }
        return storyText;
    }

    /**
     * Lists the event folder and looks for an entry named exactly audio.mp3, stopping at the first
     * match.
     */
    private boolean audioexists() {
        boolean hasAudio = false;
        File folder = new File(declaration.getEventPath());
        File[] listOfFiles = folder.listFiles();
        for (File file: listOfFiles) {
            if(file.getName().equals("audio.mp3")) {
                hasAudio = true;
                break;
            }
        }
        return hasAudio;
    }

    private ImageView getFab() {
        if (fab == null) {
            fab = rootView.findViewById(R.id.fab);
        }
        return fab;
    }

    private ImageView getPlayButton() {
        if (playButton == null) {
            playButton = rootView.findViewById(R.id.playButton);
        }
        return playButton;
    }

    private TextView getTime() {
        if (time == null) {
            time = rootView.findViewById(R.id.timer);
        }
        return time;
    }

    public View getRecordCard() {
        if (recordCard == null) {
            recordCard = rootView.findViewById(R.id.record_card);
        }
        return recordCard;
    }

    public View getDeleteRecord() {
        if (deleteRecord == null) {
            deleteRecord = rootView.findViewById(R.id.delete_record);
        }
        return deleteRecord;
    }

    public Declaration getDeclaration() {
        if (declaration == null) {
            declaration = Declaration.get();
        }
        return declaration;
    }

    public View getLayout() {
        return rootView.findViewById(R.id.layout);
    }
}
