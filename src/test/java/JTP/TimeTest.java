/*
 * Tests the countdown arithmetic of TimeStore and the two-clock GameTimer, writing startTime and
 * stopTime directly with Game.set so that elapsed times are exact.
 */
package JTP;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The countdown arithmetic of TimeStore and GameTimer. */
class TimeTest {
    @Test
    void timeStoreCountsDownWithoutThePausesAndRoundsSecondsUp() throws Exception {
        TimeStore t = new TimeStore();
        t.setTimeLimit(61);
        assertEquals("1 : 01", t.toString());
        t.start();
        t.stop();
        Game.set(t, "startTime", 1000L);
        Game.set(t, "stopTime", 1999L);
        // 1999 − 1000 = 999 ms elapsed, leaving 60001 of 61000 ms, which displays rounded up to 61
        // s.
        assertEquals("1 : 01", t.toString(), "60.001 s left show as 61");
        Thread.sleep(50);
        t.resume();
        // The 50 ms slept while stopped is not counted, so about 60001 ms remain; the 20 ms delta
        // absorbs timing jitter.
        assertEquals(60001, t.timeLeft(), 20);
        t.stop();
        Game.set(t, "stopTime", (long) Game.get(t, "startTime") + 999);
        t.incrementAccumulatedTime();
        assertEquals(61, t.getAccumulatedTimeSeconds());
        Game.set(t, "startTime", System.currentTimeMillis() - 70000);
        Game.set(t, "stopTime", 0L);
        // Starting 70 s ago overruns the 61 s limit, and the result stays at 0 rather than going
        // negative.
        assertEquals(0, t.timeLeft());
        t.stop();
        t.incrementAccumulatedTime();
        assertEquals(61, t.getAccumulatedTimeSeconds(), "an overrun takes nothing off the total");
        assertThrows(IllegalArgumentException.class, () -> t.setTimeLimit(-1));
    }

    @Test
    void gameTimerSwitchesBetweenTwoClocks() {
        GameTimer timer = new GameTimer("snd/beep.wav", null, null);
        assertFalse(timer.isActive());
        timer.setTimeLimit(30);
        assertTrue(timer.isActive());
        timer.start();
        timer.stop();
        timer.swapActiveTimer();
        assertFalse(timer.hasStarted(), "player 2's clock has not run");
        // The second clock still holds the full 30 s limit.
        assertEquals(30000, timer.timeLeft());
        timer.reset(1);
        assertEquals("0 : 30", timer.toString(0));
        // Only clock indices 0 and 1 are accepted.
        assertThrows(IllegalArgumentException.class, () -> timer.timeLeft(2));
        assertThrows(IllegalArgumentException.class, () -> timer.reset(2));
        timer.stopAll();
    }
}
