/*
 * Tests IridiumIRDA.transmit with Pronto codes given as bytes, each 16-bit word low byte first.
 * What the emitter received is read from the "ConsumerIr" log. Patterns too short to hold a
 * complete header make transmit catch an index exception and log it under "iRidium IRDA", and
 * nothing is sent.
 */
package workdata.sensors;

import com.welnetra.mobile.i3_proas.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IridiumIRDATest {

    private final IridiumIRDA irda = new IridiumIRDA();

    @Before
    public void findTheEmitter() {
        // init takes the launched activity to find the IR emitter.
        irda.init(AppStart.launch().get());
    }

    @Test
    public void prontoCodeIsSentAsCarrierAndMicrosecondPulses() {
        // Pronto 0000 006D 0002 0000 0156 00AB 0015 0040, each word low byte first.
        irda.transmit(0, new int[] {0x00, 0x00, 0x6D, 0x00, 0x02, 0x00, 0x00, 0x00,
                0x56, 0x01, 0xAB, 0x00, 0x15, 0x00, 0x40, 0x00});
        // 006D gives 38028 Hz, a period of 26 us: 0x156 * 26, 0xAB * 26, 0x15 * 26, 0x40 * 26.
        assertEquals("38028 8892 4446 546 1664", ShadowLog.getLogsForTag("ConsumerIr").get(0).msg);
    }

    @Test
    public void tooShortPatternIsCaughtAndNothingIsSent() {
        irda.transmit(0, new int[] {0x00, 0x00, 0x6D});
        irda.transmit(0, new int[] {0x00, 0x00, 0x6D, 0x00, 0x02, 0x00});
        assertTrue(ShadowLog.getLogsForTag("ConsumerIr").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("iRidium IRDA");
        // The two caught exception messages sit at positions 1 and 3 of this tag's log, one per
        // failed transmit.
        assertEquals("Index 1 out of bounds for length 1", logs.get(1).msg);
        assertEquals("Index 0 out of bounds for length 0", logs.get(3).msg);
    }
}
