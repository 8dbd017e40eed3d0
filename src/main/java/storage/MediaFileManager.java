package storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the files of private videos with the PIN, and decrypts them back. An encrypted file
 * holds a salt, an IV and the AES-GCM cipher text, so a wrong PIN fails the tag check.
 */
public class MediaFileManager {
    private static final int SALT = 16;
    private static final int IV = 12;

    /** Writes the encrypted copy of source to target and deletes source. */
    public static void encrypt(File source, File target, String pin) throws IOException, GeneralSecurityException {
        byte[] salt = new byte[SALT];
        byte[] iv = new byte[IV];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); FileOutputStream file = new FileOutputStream(target)) {
            file.write(salt);
            file.write(iv);
            try (OutputStream out = new CipherOutputStream(file, cipher(Cipher.ENCRYPT_MODE, pin, salt, iv))) {
                copy(in, out);
            }
        }
        if (!source.delete()) {
            throw new IOException("can't delete " + source);
        }
    }

    /**
     * Writes the decrypted copy of source to target and deletes source; with a wrong PIN it
     * throws and leaves both as they were.
     */
    public static void decrypt(File source, File target, String pin) throws IOException, GeneralSecurityException {
        File part = new File(target.getPath() + ".part");
        target.getParentFile().mkdirs();
        try (FileInputStream file = new FileInputStream(source)) {
            byte[] salt = readFully(file, SALT);
            byte[] iv = readFully(file, IV);
            try (InputStream in = new CipherInputStream(file, cipher(Cipher.DECRYPT_MODE, pin, salt, iv));
                 OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(target) || !source.delete()) {
            throw new IOException("can't move " + source);
        }
    }

    private static Cipher cipher(int mode, String pin, byte[] salt, byte[] iv) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] key = factory.generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        int read = 0;
        while (read < size) {
            int n = in.read(bytes, read, size - read);
            if (n < 0) {
                throw new IOException("file too short");
            }
            read += n;
        }
        return bytes;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
