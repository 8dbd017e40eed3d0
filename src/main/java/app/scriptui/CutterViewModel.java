package app.scriptui;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Cuts a time range out of a song into a new file on a worker thread. Progress runs from 0 to 100;
 * saved turns true when the file is written and false when the song can't be cut. PCM WAV songs
 * are cut here; other formats need an audio engine and are reported as failures.
 */
public class CutterViewModel extends ScriptViewModel {
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saved = new MutableLiveData<>();
    private String target;

    public CutterViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getProgress() {
        return progress;
    }

    public LiveData<Boolean> getSaved() {
        return saved;
    }

    /**
     * Writes the part of source from startMs to endMs to path; a partial or failed file is
     * deleted.
     */
    public void cut(String source, int startMs, int endMs, String path) {
        target = path;
        CompletableJob job = JobKt.Job((Job) null);
        setJob(job);
        progress.setValue(0);
        new Thread(() -> {
            boolean done;
            try {
                cutWav(new File(source), new File(path), startMs, endMs, job);
                done = job.isActive();
            } catch (IOException e) {
                done = false;
            }
            if (!done) {
                new File(path).delete();
            }
            job.complete();
            saved.postValue(done);
        }, "cutter").start();
    }

    /**
     * The screen closes before the file at path is written: the cut goes on to its end instead of
     * being cancelled with this model.
     */
    public void save(String path) {
        if (path != null && path.equals(target)) {
            setJob(null);
        }
    }

    /**
     * Copies the sample frames from startMs to endMs of a PCM WAV file into a new WAV file with
     * the same format chunk, stopping when the job is cancelled.
     */
    private void cutWav(File source, File out, int startMs, int endMs, Job job) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(source, "r")) {
            byte[] id = new byte[4];
            in.readFully(id);
            boolean riff = "RIFF".equals(new String(id, StandardCharsets.US_ASCII));
            in.skipBytes(4);
            in.readFully(id);
            if (!riff || !"WAVE".equals(new String(id, StandardCharsets.US_ASCII))) {
                throw new IOException("not a WAV file");
            }
            byte[] format = null;
            long dataStart = -1;
            long dataSize = 0;
            while (dataStart < 0 && in.getFilePointer() + 8 <= in.length()) {
                in.readFully(id);
                String chunk = new String(id, StandardCharsets.US_ASCII);
                long size = Integer.toUnsignedLong(Integer.reverseBytes(in.readInt()));
                if ("fmt ".equals(chunk) && size >= 16 && size < 1024) {
                    format = new byte[(int) size];
                    in.readFully(format);
                    in.skipBytes((int) (size & 1));
                } else if ("data".equals(chunk)) {
                    dataStart = in.getFilePointer();
                    dataSize = Math.min(size, in.length() - dataStart);
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            ByteBuffer fmt = format == null ? null : ByteBuffer.wrap(format).order(ByteOrder.LITTLE_ENDIAN);
            // Format tag 1 is plain PCM, the only one whose frames can be copied as they are.
            if (fmt == null || fmt.getShort(0) != 1 || dataStart < 0 || fmt.getShort(12) <= 0) {
                throw new IOException("not a PCM WAV file");
            }
            long byteRate = Integer.toUnsignedLong(fmt.getInt(8));
            int frame = fmt.getShort(12);
            long from = Math.min(dataSize, Math.max(startMs, 0) * byteRate / 1000 / frame * frame);
            long to = Math.min(dataSize / frame * frame, endMs * byteRate / 1000 / frame * frame);
            if (to <= from) {
                throw new IOException("empty range");
            }
            long length = to - from;
            try (RandomAccessFile output = new RandomAccessFile(out, "rw")) {
                output.setLength(0);
                ByteBuffer head = ByteBuffer.allocate(20 + format.length + 8).order(ByteOrder.LITTLE_ENDIAN);
                head.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (12 + format.length + 8 + length))
                        .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                        .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(format.length).put(format)
                        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) length);
                output.write(head.array());
                in.seek(dataStart + from);
                byte[] buffer = new byte[64 * 1024];
                for (long copied = 0; copied < length && job.isActive(); ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - copied));
                    if (n < 0) {
                        throw new IOException("file ends early");
                    }
                    output.write(buffer, 0, n);
                    copied += n;
                    progress.postValue((int) (copied * 100 / length));
                }
            }
        }
    }
}
