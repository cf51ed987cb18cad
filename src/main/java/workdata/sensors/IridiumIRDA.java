/*
 * Sends infrared codes through ConsumerIrManager. init keeps the manager only when the device has
 * an emitter. transmit turns a byte pattern into 16-bit words and derives the carrier frequency
 * from the second word. It then drops the first four words and all zero words, and scales the rest
 * into microsecond durations.
 */
package workdata.sensors;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class IridiumIRDA {
    private static final String TAG = "iRidium IRDA";
    private ConsumerIrManager mCIR = null;

    public final void init(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        }
        if (mCIR != null && !mCIR.hasIrEmitter()) {
            Log.w(TAG, "No IR Emitter found\n");
            mCIR = null;
        }
    }
    public final void transmit (int duration, int[] pattern){
        Log.i(TAG, "Transmit IR signal");
        // Returns silently when there is no emitter, or below API 24, where the stream calls used
        // below are not available.
        if (pattern == null || mCIR == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return;
        try {
            // An odd trailing byte is dropped by the integer division. Example: the bytes 0x34,
            // 0x12 become 0x1234 = 4660.
            int[] values = new int[pattern.length/2];
            for(int i = 0; i < values.length; i++){
                // combine low and high byte into one 16-bit value
                values[i] = (pattern[i*2] & 0xff) | ((pattern[i*2+1] & 0xff) << 8);
            }
            List<Integer> durations = Arrays.stream(values)
                    .boxed().collect(Collectors.toList());
            // Example: values[1] = 109 gives 1000000 / 26.296 = 38028 Hz.
            int frequency = (int) (1000000/(values[1]*0.241246));
            // The four header words, including the one used for the frequency, are not durations.
            // A pattern of fewer than eight bytes throws before anything is sent, and the
            // exception is only logged.
            durations.remove(0);
            durations.remove(0);
            durations.remove(0);
            durations.remove(0);
            durations.removeAll(Collections.singletonList(0));
            for (int i = 0; i < durations.size(); i++) {
                // 1000000 / frequency is the carrier period in whole microseconds. Example: 38000
                // Hz gives 26.
                durations.set(i, durations.get(i) * (1000000 / frequency));
            }
            mCIR.transmit(frequency, durations.stream().mapToInt(Integer::intValue).toArray());
            Log.d("transmit", Arrays.toString(durations.stream().mapToInt(Integer::intValue).toArray()));
        }
        catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }
}
