// Stand-in for the Easemob chat SDK's voice recorder (com.easemob.util.VoiceRecorder): records
// the microphone to an AMR file through android.media.MediaRecorder.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private MediaRecorder recorder;
    private File file;
    private long startTime;

    /**
     * Starts recording into directory (null: the app's "voice" folder) under a name made from
     * toChatUsername and the time; returns the file's path.
     */
    public String startRecording(String directory, String toChatUsername, Context context) throws IOException {
        if (recorder != null) {
            discardRecording();
        }
        File dir = directory != null ? new File(directory) : new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        file = new File(dir, getVoiceFileName(toChatUsername));
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            discardRecording();
            throw e;
        }
        startTime = System.currentTimeMillis();
        return file.getAbsolutePath();
    }

    private boolean stopRecorder() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop right after start fails: nothing usable was recorded
            ok = false;
        }
        recorder.release();
        recorder = null;
        return ok;
    }

    /** Stops recording and deletes the file. */
    public void discardRecording() {
        stopRecorder();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Stops recording; returns the length in whole seconds, 0 (file deleted) when too short. */
    public int stopRecoding() {
        boolean ok = stopRecorder();
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (!ok || seconds < 1 || file == null || !file.exists()) {
            if (file != null && file.exists()) {
                file.delete();
            }
            return 0;
        }
        return seconds;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    /** The name of this user's last recording, or a new name for this user. */
    public String getVoiceFileName(String username) {
        if (file != null && file.getName().startsWith(username + "_")) {
            return file.getName();
        }
        return username + "_" + System.currentTimeMillis() + ".amr";
    }
}
