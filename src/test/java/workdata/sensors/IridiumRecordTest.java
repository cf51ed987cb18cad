/*
 * Checks IridiumRecord through a shadow audio source that records each AudioRecord created and the
 * thread of every read. Recording starts only while setUseSensor is true. It opens an 8000 Hz mono
 * 16-bit microphone and reads on a thread of its own, which ends after stopRecordThread. After
 * resumeRecordThread a new start records again. A microphone that can't be opened, forced here by
 * a 1 Hz FREQUENCY, leads to no reads at all.
 */
package workdata.sensors;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.welnetra.mobile.i3_proas.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import workdata.IridiumSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IridiumRecordTest {

    /**
     * Copy-on-write lists, because the reader thread appends to them while the test thread reads
     * them.
     */
    private final List<AudioRecord> microphones = new CopyOnWriteArrayList<>();
    private final List<Thread> readers = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, until a read beyond the first reads has
     * been seen. If none comes, get throws IndexOutOfBoundsException and fails the test.
     */
    private Thread firstReaderAfter(int reads) throws InterruptedException {
        for (int i = 0; i < 500 && readers.size() <= reads; i++)
            Thread.sleep(10);
        return readers.get(reads);
    }

    @Test
    public void recordsOnItsOwnThreadWhileSensorUseIsOn() throws Exception {
        AppStart.launch();
        ShadowAudioRecord.setSourceProvider(audioRecord -> {
            microphones.add(audioRecord);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    readers.add(Thread.currentThread());
                    // Claims every requested sample was read, so the reader keeps looping until it
                    // is stopped.
                    return size;
                }
            };
        });

        IridiumSettings.setUseSensor(false);
        IridiumRecord.startAudioThread();
        assertTrue(microphones.isEmpty());

        IridiumSettings.setUseSensor(true);
        IridiumRecord.startAudioThread();
        Thread reader = firstReaderAfter(0);
        assertNotSame(Thread.currentThread(), reader);
        AudioRecord microphone = microphones.get(0);
        assertEquals(8000, microphone.getSampleRate());
        assertEquals(1, microphone.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, microphone.getAudioFormat());

        IridiumRecord.stopRecordThread();
        // The timeout turns a reader that never stops into a failed assertion instead of a hung
        // test.
        reader.join(5000);
        assertFalse(reader.isAlive());
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphone.getRecordingState());

        // After a stop, the test calls resumeRecordThread before starting again.
        IridiumRecord.resumeRecordThread();
        int reads = readers.size();
        IridiumRecord.startAudioThread();
        Thread again = firstReaderAfter(reads);
        IridiumRecord.stopRecordThread();
        again.join(5000);
        assertFalse(again.isAlive());

        // A microphone that can't be opened starts no recording, not even on the last one.
        IridiumRecord.resumeRecordThread();
        // The rate is changed on the public static field and restored to 8000 below, so that later
        // code gets the usual rate.
        IridiumRecord.FREQUENCY = 1;
        reads = readers.size();
        IridiumRecord.startAudioThread();
        // Gives a reader thread time to read if one had been started.
        Thread.sleep(300);
        IridiumRecord.stopRecordThread();
        IridiumRecord.FREQUENCY = 8000;
        assertEquals(reads, readers.size());
    }
}
