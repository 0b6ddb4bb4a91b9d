package app.throttle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ThrottleGateTest {

    // the caller's own check, told the permits left when the last one is released
    static class RecordingGate extends ThrottleGate {
        final List<Long> checked = new ArrayList<>();

        @Override
        public boolean checkState(long permits) {
            checked.add(permits);
            return true;
        }
    }

    @Test
    public void failureClosesTheGateAndItTripsWhenThePermitsDrain() {
        RecordingGate gate = new RecordingGate();
        assertTrue(gate.tryAcquire());
        assertTrue(gate.tryAcquire());
        gate.release();
        assertEquals(2, gate.getPermits());

        gate.markFailure(60_000);
        assertFalse(gate.isAvailable());
        assertFalse(gate.tryAcquire());
        assertFalse(gate.isTripped());
        assertTrue(gate.checked.isEmpty());

        gate.release();
        assertTrue(gate.isTripped());
        assertEquals(1, gate.checked.size());
        assertEquals(0L, (long) gate.checked.get(0));
    }

    @Test
    public void aLaterFailureAfterTheIntervalForcesTheRelease() {
        RecordingGate gate = new RecordingGate();
        assertTrue(gate.tryAcquire());
        gate.markFailure(0);
        assertEquals(1, gate.getPermits());
        assertFalse(gate.isTripped());

        gate.markFailure(60_000); // the interval has not passed
        assertEquals(1, gate.getPermits());

        gate.markFailure(0);
        assertEquals(-1002, gate.getPermits());
        assertTrue(gate.isTripped());
        assertEquals(-1002L, (long) gate.checked.get(0));
    }
}
