/*
 * Checks the sizes, priority and idle timeout that ThreadPoolConfig takes on, and the error it
 * raises when given a null ThreadConfig.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import camera.ThreadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolConfigTest {

    @Test
    public void usesAllProcessorsButTwoWithAFloorOfFour() {
        ThreadConfig threadConfig = new ThreadConfig();
        ThreadPoolConfig config = new ThreadPoolConfig(threadConfig);
        // The expected core count is the processor count minus two, but never below four: 8
        // processors give 6, and 4 processors give 4.
        assertEquals(Math.max(4, Runtime.getRuntime().availableProcessors() - 2), config.coreThreads);
        assertEquals(config.coreThreads, config.maxThreads);
        assertEquals(-3, config.threadPriority);
        assertEquals(-1, config.idleTimeoutSeconds);
    }

    @Test
    public void aNullThreadConfigThrowsNamingIt() {
        // The assertion below requires the exception message to name the threadConfig parameter.
        NullPointerException error = assertThrows(NullPointerException.class, () -> new ThreadPoolConfig(null));
        assertTrue(error.getMessage().contains("threadConfig"));
    }
}
