/*
 * Tests for SecureData: a lock and unLock round trip, authentication that verifies only the same
 * messages, and the same authentication hash from four threads at once.
 */
package utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class SecureDataTest {

    @Test
    void lockedTextUnlocksBack() throws Exception {
        String locked = SecureData.lock("exam answers: 42");
        // The locked form must differ from the plain text, yet unlocking it must give the plain
        // text back exactly.
        assertNotEquals("exam answers: 42", locked);
        assertEquals("exam answers: 42", SecureData.unLock(locked));
    }

    @Test
    void autenticationVerifiesOnlyTheSameMessages() throws Exception {
        String hash = SecureData.getAutentication("student@x", "Sheet01");
        assertTrue(SecureData.verifyAutentication(hash, "student@x", "Sheet01"));
        // Changing only the second message must make verification fail.
        assertFalse(SecureData.verifyAutentication(hash, "student@x", "Sheet02"));
    }

    @Test
    void autenticationIsTheSameFromThreadsAtOnce() throws Exception {
        String hash = SecureData.getAutentication("student@x", "Sheet01");
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> runs = new ArrayList<>();
        // Four tasks each compute the hash 2000 times and compare it with the one made on the test
        // thread.
        for (int t = 0; t < 4; t++) {
            runs.add(pool.submit(() -> {
                boolean same = true;
                for (int i = 0; i < 2000; i++) {
                    // With &=, a single mismatch keeps the result false for the rest of the loop.
                    same &= hash.equals(SecureData.getAutentication("student@x", "Sheet01"));
                }
                return same;
            }));
        }
        for (Future<Boolean> run : runs) {
            assertTrue(run.get());
        }
        pool.shutdown();
    }
}
