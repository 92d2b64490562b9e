/*
 * start builds a fresh MediaRecorder every time and stop releases it, so the pair can be repeated.
 * setOutputFile must run before start, because the path is read only there.
 */
package com.lorrera.mp3recorder;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone into the output file as mono AAC (ADTS stream) at the given sample rate,
 * which MediaPlayer plays back whatever the file is named.
 */
public class MP3Recorder {

    private final int sampleRate;
    private String outputFile;
    private MediaRecorder recorder;

    public MP3Recorder(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /** Throws when the microphone cannot be opened, e.g. without the permission. */
    public void start() throws IOException {
        recorder = new MediaRecorder();
        // MediaRecorder requires the source, then the output format, then the encoder settings,
        // all before prepare. Out of order, these calls throw IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setOutputFile(outputFile);
        recorder.prepare();
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when nothing valid was recorded, for example when
                // it is called right after start. The finally block still releases the recorder
                // and clears the field, so a second stop does nothing.
                recorder.stop();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }
}
