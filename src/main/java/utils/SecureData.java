/*
 * Reversibly scrambles bytes and strings. lock applies a seeded swap shuffle with partial
 * reversal, a chained complement-XOR transform, Deflater compression and another partial reversal,
 * and unLock undoes them in reverse order. The string forms add UTF-8 and Base64. getPlain and
 * getSecure return their input unchanged on any exception. The authentication methods digest the
 * messages, lock the digest and compare the Base64 text. The shared Random and MessageDigest are
 * used only inside synchronized methods.
 */
package utils;

import flowchart.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class SecureData {

    /**
     * Reseeds the shared Random, so the same size and seed always give the same index list. The
     * size is capped at 1024, and maxValue must be positive or nextInt throws.
     */
    private static synchronized int[] getlist(int size, long seed, int maxValue) {
        size = size > 1024 ? 1024 : size;
        rnd.setSeed(seed);
        int lst[] = new int[size];
        for (int i = 0; i < lst.length; i++) {
            lst[i] = rnd.nextInt(maxValue);
        }
        return lst;
    }

    /**
     * Works in place on the caller's array. The seed is the signed byte sum, which swaps and
     * invert leave unchanged, so unShuffle can recompute it from shuffled data. Only the first
     * min(n/2 + 1, 1024) positions are swapped, for example positions 0 to 2 when n is 4; an empty
     * array gives a bound of zero, which throws.
     */
    public static byte[] shuffle(byte[] data) {
        long sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        int index[] = getlist(data.length / 2 + 1, sum, data.length);
        for (int i = 0; i < index.length; i++) {
            byte temp = data[i];
            data[i] = data[index[i]];
            data[index[i]] = temp;
        }
        return invert(data);
    }

    public static byte[] unShuffle(byte[] data) {
        long sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        data = invert(data);
        int index[] = getlist(data.length / 2 + 1, sum, data.length);
        // Each swap is its own inverse, so replaying them from last to first restores the order.
        for (int i = index.length - 1; i >= 0; i--) {
            byte temp = data[i];
            data[i] = data[index[i]];
            data[index[i]] = temp;
        }
        return data;
    }

    public static byte[] invert(byte[] data) {
        // Swaps even positions below n/2 with their mirrors; for n = 8, 0↔7 and 2↔5. The pairs are
        // disjoint, so a second call restores the array.
        for (int i = 0; i < data.length / 2; i += 2) {
            byte temp = data[i];
            data[i] = data[(data.length - 1) - i];
            data[(data.length - 1) - i] = temp;
        }
        return data;
    }

    /**
     * Each output byte is the complement of a byte XOR its predecessor: {0x0F, 0x03} gives {0xF0,
     * 0xF3}. An empty array throws at index 0.
     */
    public static byte[] encrypt(byte[] data) {
        byte tmp[] = new byte[data.length];
        tmp[0] = (byte) (~data[0] & 0xFF);
        for (int i = 1; i < tmp.length; i++) {
            tmp[i] = (byte) ~(data[i - 1] ^ data[i]);
        }
        tmp[0] = (byte) (~data[0] & 0xFF);
        return tmp;
    }

    public static byte[] decrypt(byte[] data) {
        byte tmp[] = new byte[data.length];
        tmp[0] = (byte) (~data[0] & 0xFF);
        for (int i = 1; i < tmp.length; i++) {
            // Uses the byte just recovered, so it must run left to right: 0xF3 after 0x0F gives
            // ~(0x0F ^ 0xF3) = 0x03.
            tmp[i] = (byte) ~(tmp[i - 1] ^ data[i]);
        }
        return tmp;
    }

    public static byte[] compress(byte[] data) throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        // Calling finish before the loop makes deflate emit the whole stream, so finished
        // eventually turns true.
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer); // returns the number of compressed bytes written to buffer
            out.write(buffer, 0, count);
        }
        deflater.end();

        out.flush();
        out.close();

        return out.toByteArray();
    }

    public static byte[] expand(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // Stops when no output comes, for truncated input or input needing a dictionary,
            // returning what was inflated so far.
            if (count <= 0) {
                break;
            }
            out.write(buffer, 0, count);
        }
        inflater.end();
        out.flush();
        out.close();
        return out.toByteArray();
    }

    /**
     * unLock must undo these steps in exactly the reverse order; shuffle changes the caller's
     * array.
     */
    public static byte[] lock(byte[] data) throws Exception {
        data = shuffle(data);
        data = encrypt(data);
        data = compress(data);
        data = invert(data);
        return data;
    }

    public static byte[] unLock(byte[] data) throws Exception {
        // Copied first because invert works in place and would change the caller's array.
        data = Arrays.copyOf(data, data.length);
        data = invert(data);
        data = expand(data);
        data = decrypt(data);
        data = unShuffle(data);
        return data;
    }

    public static String lock(String data) throws Exception {
        byte txt[] = lock(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeBytes(txt);
    }

    public static String unLock(String data) throws Exception {
        byte txt[] = Base64.decode(data);
        return new String(unLock(txt), StandardCharsets.UTF_8);
    }

    /**
     * Text that is not valid locked Base64 comes back unchanged.
     */
    public static String getPlain(String data) {
        try {
            byte txt[] = Base64.decode(data);
            return new String(unLock(txt), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return data;
        }
    }

    public static String getSecure(String data) {
        try {
            byte txt[] = lock(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeBytes(txt);
        } catch (Exception e) {
            return data;
        }
    }

    /**
     * Messages are hashed with no separator, so ("ab", "c") and ("a", "bc") give the same result;
     * a null message throws.
     */
    public static synchronized String getAutentication(String... messages) throws Exception {
        messageDigest.reset();
        for (String msg : messages) {
            messageDigest.update(msg.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = messageDigest.digest();
        data = lock(data);
        return Base64.encodeBytes(data);
    }

    public static synchronized boolean verifyAutentication(String hashToVerify, String... message) throws Exception {
        messageDigest.reset();
        for (String msg : message) {
            messageDigest.update(msg.getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = messageDigest.digest();
        data = lock(data);
        return Base64.encodeBytes(data).equals(hashToVerify);
    }
    /**
     * Must be declared above the static block: static initializers run in text order, and the
     * getPlain call there reaches getlist.
     */
    private static Random rnd = new Random();
    /**
     * Stays null if the lookup below fails, and then both authentication methods throw
     * NullPointerException.
     */
    private static MessageDigest messageDigest;
    private static final long serialVersionUID = 202011020700L;

    static {
        try {
            // The algorithm name is stored locked and unlocked at class load.
            messageDigest = MessageDigest.getInstance(getPlain("ppz78wCtH6QGWwJ4"));
        } catch (Exception ex) {
            Logger.getLogger(SecureData.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
