package utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SecureDataTest {

    @Test
    void lockedTextUnlocksBack() throws Exception {
        String locked = SecureData.lock("exam answers: 42");
        assertNotEquals("exam answers: 42", locked);
        assertEquals("exam answers: 42", SecureData.unLock(locked));
    }

    @Test
    void autenticationVerifiesOnlyTheSameMessages() throws Exception {
        String hash = SecureData.getAutentication("student@x", "Sheet01");
        assertTrue(SecureData.verifyAutentication(hash, "student@x", "Sheet01"));
        assertFalse(SecureData.verifyAutentication(hash, "student@x", "Sheet02"));
    }
}
