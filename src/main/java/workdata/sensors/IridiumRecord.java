/*
 * Captures microphone audio as 16-bit mono PCM at 8000 Hz on a background thread while the sensor
 * setting is on. startAudioThread creates the AudioRecord with the minimum buffer size. It then
 * starts a thread that reads into a shared buffer until mWork turns false, and then stops
 * recording.
 */
package workdata.sensors;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import workdata.IridiumSettings;

public class IridiumRecord {

    static int FREQUENCY = 8000;

    private static AudioRecord audioRecord;
    private static int bufferSize;

    private static boolean mChk = true;
    /**
     * This is volatile so the record thread sees writes from stopRecordThread, and it starts as
     * true.
     */
    private static volatile boolean mWork = true;
    private static short[] data = null;

    public static void startAudioThread(){
        if (!IridiumSettings.getUseSensor())
            return;
        try {
            bufferSize = AudioRecord.getMinBufferSize(
                    FREQUENCY, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, FREQUENCY,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // Without the microphone permission the record is made but not initialized.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                throw new IllegalStateException("AudioRecord not initialized");
        } catch (Exception e) {
            Log.v("iRidium", "AudioRecord exception");
            return;
        }

        // getMinBufferSize returns bytes but this array holds shorts, so it is twice that size in
        // bytes; each read requests bufferSize shorts.
        data = new short[bufferSize];
        Thread recordThread = new Thread(){
            public void run(){
                audioRecord.startRecording();
                while(mWork){
                    try{
                        audioRecord.read(data, 0, bufferSize);
                    }
                    catch (Exception e){
                        Log.v("iRidium", "Bump exception");
                    }
                    if(mChk){
                    }
                }
                audioRecord.stop();
            }
        };
        recordThread.start();
    }

    public static void stopRecordThread(){
        // The loop ends after the current read, and the thread then stops the AudioRecord.
        // resumeRecordThread only sets the flag again and starts no thread.
        mWork = false;
    }
    public static void resumeRecordThread(){
        mWork = true;
    }
}
