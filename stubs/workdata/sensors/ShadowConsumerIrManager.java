/*
 * Unlike a real device, hasIrEmitter always reports true here, and transmit only logs the
 * frequency followed by each duration, space-separated.
 */
package workdata.sensors;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's IR emitter, which Robolectric lacks: a Robolectric shadow of
 * ConsumerIrManager that needs no system service, has an emitter and logs (tag ConsumerIr) the
 * carrier frequency and the pattern it is handed. robolectric.properties applies it to every run.
 */
@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    private static final String TAG = "ConsumerIr";

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return true;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        StringBuilder text = new StringBuilder().append(carrierFrequency);
        for (int duration : pattern)
            text.append(' ').append(duration);
        Log.i(TAG, text.toString());
    }
}
