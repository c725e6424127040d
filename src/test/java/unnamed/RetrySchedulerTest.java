/*
 * Checks how RetryScheduler leaves its paused state, either by cancel followed by playback
 * stopping or by the 700 ms timeout with no playback change. Both paths end idle with key 127 then
 * 126 sent through the recorded key sender, and only the timeout path counts a timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RetrySchedulerTest {
    /**
     * Every key the scheduler sends is appended here, and every timeout callback bumps timeouts.
     */
    private final ArrayList<Integer> keys = new ArrayList<>();
    private int timeouts;
    private final RetryScheduler scheduler = new RetryScheduler(new Handler(Looper.getMainLooper()), keys::add, () -> timeouts++);

    /**
     * Sets up a pause in flight by hand: state PAUSED, timeout armed for 700 ms, key 127 sent.
     */
    private void pause() {
        scheduler.state = RetryScheduler.State.PAUSED;
        scheduler.handler.postDelayed(scheduler.timeoutRunnable, 700L);
        scheduler.keySender.accept(127);
    }

    @Test
    public void cancelledPauseResumesPlaybackWhenThePauseLands() {
        pause();
        scheduler.cancel();
        assertEquals(RetryScheduler.State.CANCELED_PAUSE, scheduler.state);
        // Even a full second later no timeout is counted, so cancel stopped the timeout from
        // reporting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, timeouts);
        // Playback stopping is the pause landing; in CANCELED_PAUSE that sends 126 and returns to
        // IDLE.
        scheduler.onPlaybackChanged(false);
        assertEquals(RetryScheduler.State.IDLE, scheduler.state);
        assertEquals(Arrays.asList(127, 126), keys);
    }

    @Test
    public void unheardPauseTimesOutResumesAndReports() {
        pause();
        // At 699 ms nothing has fired; the next millisecond reaches the 700 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
        assertEquals(0, timeouts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, timeouts);
        assertEquals(RetryScheduler.State.IDLE, scheduler.state);
        assertEquals(Arrays.asList(127, 126), keys);
    }
}
