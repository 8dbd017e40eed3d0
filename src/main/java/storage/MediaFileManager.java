package storage;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lib.video.core.ui.fragment.PinCodeFragment;
import listener.OperationListener;
import listener.ProgressListener;
import media.MediaType;
import media.OperationType;
import videomedia.MediaInfo;

/**
 * Encrypts the files of private videos with the PIN, and decrypts them back. An encrypted file
 * holds a salt, an IV and the AES-GCM cipher text, so a wrong PIN fails the tag check.
 */
public class MediaFileManager {
    private static final int SALT = 16;
    private static final int IV = 12;
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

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

    /**
     * Encrypts the video at path into the private folder with the private videos' PIN, off the
     * main thread; the listener hears, on the main thread, the encrypted file.
     */
    public static void encrypt(Application app, MediaType type, String uriString, String path, long size,
                               ProgressListener progress, OperationListener listener) {
        File target = new File(new File(app.getFilesDir(), "private"), new File(path).getName() + "_" + System.nanoTime() + ".enc");
        run(OperationType.ENCRYPT, target.getPath(), progress, listener,
                () -> encrypt(new File(path), target, PinCodeFragment.getStoredPin(app)));
    }

    /** Decrypts a private video's file (lastCopyPath) back to its path, as encrypt does. */
    public static void decrypt(Application app, MediaType type, String title, String displayName, long size, int width,
                               int height, String path, String lastCopyPath, ProgressListener progress,
                               OperationListener listener) {
        run(OperationType.DECRYPT, path, progress, listener,
                () -> decrypt(new File(lastCopyPath), new File(path), PinCodeFragment.getStoredPin(app)));
    }

    /**
     * Gives the video's file the new name, keeping its folder and extension, and its row in the
     * video database the new title and path; the listener hears it on the calling thread.
     */
    public static void rename(Context context, MediaType type, long id, String folderPath, String newName, String title,
                              String extension, OperationListener listener) {
        MediaDatabase database = MediaDatabase.getInstance(context);
        MediaInfo video = database.videoDao().getVideo(id);
        File renamed = new File(folderPath, extension == null ? newName : newName + "." + extension);
        if (video == null || renamed.exists() || !new File(video.getPath()).renameTo(renamed)) {
            listener.onFailed(OperationType.RENAME, new IOException("can't rename " + title), null, null);
            return;
        }
        video.setTitle(newName);
        video.setPath(renamed.getPath());
        database.videoDao().update(video);
        listener.onSuccess(OperationType.RENAME, Collections.singletonList(video));
    }

    private interface FileWork {
        void run() throws IOException, GeneralSecurityException;
    }

    private static void run(OperationType type, String made, ProgressListener progress, OperationListener listener, FileWork work) {
        Handler main = new Handler(Looper.getMainLooper());
        IO.execute(() -> {
            try {
                work.run();
                MediaInfo file = new MediaInfo();
                file.setPath(made);
                main.post(() -> {
                    progress.onProgress(100);
                    listener.onSuccess(type, Collections.singletonList(file));
                });
            } catch (IOException | GeneralSecurityException e) {
                main.post(() -> listener.onFailed(type, e, null, null));
            }
        });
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
