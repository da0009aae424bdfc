/*
 * Plays one audio file, named by the FILE_NAME argument, inside a frameless dialog with rewind,
 * play, stop and fast-forward buttons and a seek bar measured in percent of the track. Playback
 * starts as soon as the view is built. Every path that ends playback releases the MediaPlayer and
 * sets the field to null, so a null player means nothing is loaded. A handler polls the player
 * about once a second to move the seek bar, and button presses and seek-bar touches turn the bar's
 * percent back into milliseconds from the stored duration. When the fragment is destroyed it
 * reports RESULT_OK under AUDIO_REQUEST to its target fragment, if one is set.
 */
package com.cylevel.smartwatch.guiengine.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cylevel.R;
import com.cylevel.smartwatch.guiengine.utils.FontUtils;
import com.cylevel.utilities.SWLog;

public class AudioDialog extends DialogFragment implements
        View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Request code sent with the result in onDestroy, so the target fragment can tell this
     * dialog's callback apart from others.
     */
    public static final int AUDIO_REQUEST = 42000;
    /**
     * Current player, or null after stop, completion or destroy; every handler checks this before
     * touching it.
     */
    private MediaPlayer m_u_mediaPlayer = null;
    /**
     * Track length in milliseconds from getDuration, used to map the seek bar's 0 to 100 range
     * onto positions; it stays 0 until a file has been prepared.
     */
    private int m_i_audioFileLength = 0;
    private SeekBar seekBar = null;
    /**
     * Path or URI string handed to setDataSource; it stays null if the FILE_NAME argument is
     * missing.
     */
    private String fileName = null;
    /**
     * Posts the once-a-second seek bar refresh on the thread that created the fragment.
     */
    private final Handler handler = new Handler();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme is read by super.onCreateDialog, so setStyle has to run before it to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.ThemeLightDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.audio_dialog, container, false);
        try {
            // get argument:
            Bundle args = getArguments();
            if (args != null && args.containsKey("FILE_NAME")) {
                fileName = args.getString("FILE_NAME");
            }

            layout.findViewById(R.id.audio_rewind_button)
                    .setOnClickListener(this);
            layout.findViewById(R.id.audio_play_button)
                    .setOnClickListener(this);
            layout.findViewById(R.id.audio_stop_button)
                    .setOnClickListener(this);
            layout.findViewById(R.id.audio_ff_button)
                    .setOnClickListener(this);
            seekBar = (SeekBar) layout
                    .findViewById(R.id.audio_dialog_seekbar);

            seekBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    try {
                        if (m_u_mediaPlayer != null) {
                            if (m_u_mediaPlayer.isPlaying()) {
                                // The position is recomputed from the bar's progress at the time
                                // of the touch. For example, a 245,000 ms track gives 245,000 /
                                // 100 = 2,450 ms per step, so progress 40 seeks to 98,000 ms.
                                // Seeking happens only while the player is playing.
                                int playPositionInMillisecconds = (m_i_audioFileLength / 100)
                                        * seekBar.getProgress();
                                m_u_mediaPlayer.seekTo(playPositionInMillisecconds);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.e("AudioDialog : seekBar onTouch : Exception->"
                                + e.getMessage());
                    }
                    // Returning false leaves the event to the SeekBar, so it still moves its own
                    // thumb.
                    return false;
                }
            });

            // Starts playback straight away; it needs seekBar assigned above because it resets and
            // enables the bar.
            playAudio();
            FontUtils.setRobotoFont(getActivity(), layout);
        } catch (Exception e) {
            SWLog.e("AudioDialog : onCreateView : Exception->" + e.getMessage());
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        try {
            // Stop is called only on a playing player, but release runs in every state, so the
            // player's resources are freed before the fragment goes away.
            if (m_u_mediaPlayer != null) {
                if (m_u_mediaPlayer.isPlaying()) {
                    m_u_mediaPlayer.stop();
                }
                m_u_mediaPlayer.release();
                m_u_mediaPlayer = null;
            }
            // Notifies the target with an empty Intent; the result is RESULT_OK however the dialog
            // was closed.
            Fragment targetFrag = getTargetFragment();
            if (targetFrag != null) {
                Intent data = new Intent();
                targetFrag.onActivityResult(AUDIO_REQUEST, Activity.RESULT_OK,
                        data);
            }
        } catch (Exception e) {
            SWLog.e("AudioDialog : onDestroy : Exception->" + e.getMessage());
        }
        // super.onDestroy runs outside the try, so it is reached even when cleanup throws.
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.audio_rewind_button: {
                    // rewind audio.
                    if (m_u_mediaPlayer != null
                            && m_u_mediaPlayer.isPlaying()) {
                        // Rewind and fast-forward jump ten percentage points from the bar's
                        // current progress. With a 120,000 ms track (1,200 ms per step) and
                        // progress 30, rewind seeks to 1,200 × 20 = 24,000 ms and fast-forward to
                        // 1,200 × 40 = 48,000 ms.
                        int playPositionInMillisecconds = (m_i_audioFileLength / 100)
                                * (seekBar.getProgress() - 10);
                        m_u_mediaPlayer
                                .seekTo(playPositionInMillisecconds);
                    }
                    break;
                }
                case R.id.audio_play_button: {
                    // play/restart audio. will release old object too.
                    if (m_u_mediaPlayer != null) {
                        if (m_u_mediaPlayer.isPlaying()) {
                            m_u_mediaPlayer.stop();
                        }
                        m_u_mediaPlayer.release();
                        m_u_mediaPlayer = null;
                    }
                    seekBar.setProgress(0);
                    seekBar.setClickable(true);
                    playAudio();
                    break;
                }
                case R.id.audio_stop_button: {
                    // stop audio playback.
                    if (m_u_mediaPlayer != null
                            && m_u_mediaPlayer.isPlaying()) {
                        // Stop acts only while playing. Once the player is released and the bar
                        // disabled, only the play button brings sound back in this dialog.
                        m_u_mediaPlayer.stop();
                        m_u_mediaPlayer.release();
                        m_u_mediaPlayer = null;
                        seekBar.setProgress(0);
                        seekBar.setClickable(false);
                        seekBar.setEnabled(false);
                    }
                    break;
                }
                case R.id.audio_ff_button: {
                    if (m_u_mediaPlayer != null
                            && m_u_mediaPlayer.isPlaying()) {
                        // Same arithmetic as rewind, with ten points added instead of taken away.
                        int playPositionInMillisecconds = (m_i_audioFileLength / 100)
                                * (seekBar.getProgress() + 10);
                        m_u_mediaPlayer
                                .seekTo(playPositionInMillisecconds);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // Runs after every button press and restarts the refresh loop when a player is still
            // playing; each such call posts another delayed refresh.
            updateSeekProgress();
        } catch (Exception e) {
            SWLog.e("AudioDialog : onClick : Exception->" + e.getMessage());
        }
    }

    /**
     * Play Audio. Reset seekBar's progress to zero. To be safe, all previous
     * audio must be stopped completely, and object must be released before
     * re-using it.
     */
    private void playAudio() {
        try {
            // A new player is created on every call, so any previous one must already be released,
            // as the play button does before calling.
            m_u_mediaPlayer = new MediaPlayer();
            SWLog.i("AudioDialog : playAudio : fileName->" + fileName);
            if (m_u_mediaPlayer != null) {
                m_u_mediaPlayer
                        .setDataSource(fileName);
                // prepare is synchronous and blocks the calling thread, here the UI thread, until
                // the source is ready. Any failure lands in the catch below, and playback does not
                // start.
                m_u_mediaPlayer.prepare(); // might take long! (for buffering,
                                           // etc)
                m_u_mediaPlayer
                        .setOnBufferingUpdateListener(this);
                m_u_mediaPlayer
                        .setOnCompletionListener(this);
                // Duration must be read after prepare; it feeds the percent-to-millisecond
                // conversion used by the seek handlers.
                m_i_audioFileLength = m_u_mediaPlayer.getDuration();
                seekBar.setProgress(0);
                m_u_mediaPlayer.start();
                // Re-enables the bar, undoing the disable done by stop or completion.
                seekBar.setEnabled(true);
                seekBar.setClickable(true);
                // Starts the once-a-second refresh loop.
                updateSeekProgress();
            } else {
                SWLog.e("AudioDialog : playAudio : Could not start playing audio file. m_u_mediaPlayer is null");
            }
        } catch (Exception e) {
            SWLog.e("AudioDialog : playAudio : Exception->" + e.getMessage());
        }
    }

    /**
     * Updates {@link #seekBar} progress
     */
    private void updateSeekProgress() {
        try {
            // The loop reschedules itself only while the player exists and is playing, so it stops
            // on its own after stop, completion or destroy.
            if (m_u_mediaPlayer != null) {
                if (m_u_mediaPlayer.isPlaying()) {
                    // Progress is the played fraction scaled to 0 to 100: 30,000 ms into a 120,000
                    // ms track gives 0.25 × 100 = 25. Float division is used because integer
                    // division would give 0 until the very end.
                    int p = (int) (((float) m_u_mediaPlayer
                            .getCurrentPosition() / (float) m_i_audioFileLength) * 100f);
                    seekBar.setProgress(p);
                    // update seekProgress every second.
                    handler.postDelayed(seekProgressRunnable, 1000);
                }
            }
        } catch (Exception e) {
            SWLog.e("AudioDialog : updateSeekProgress : Exception->"
                    + e.getMessage());
        }
    }

    /**
     * {@link Runnable} to run in {@link #updateSeekProgress()} for every second
     * to update seek progress
     */
    private final Runnable seekProgressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                updateSeekProgress();
            } catch (Exception e) {
                SWLog.e("AudioDialog : Runnable : Exception->"
                        + e.getMessage());
            }
        }

    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // At the end of the track the player is released and the bar is reset and disabled, as
            // with the stop button, so a finished track can be replayed only with play.
            if (m_u_mediaPlayer != null) {
                m_u_mediaPlayer.release();
                m_u_mediaPlayer = null;
            }
            seekBar.setProgress(0);
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
        } catch (Exception e) {
            SWLog.e("AudioDialog : onCompletion : Exception->"
                    + e.getMessage());
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        try {
            // The buffering percent is shown as the bar's secondary progress, on the same 0 to 100
            // scale as playback.
            seekBar.setSecondaryProgress(percent);
        } catch (Exception e) {
            SWLog.e("AudioDialog : onBufferingUpdate : Exception->"
                    + e.getMessage());
        }
    }

}
