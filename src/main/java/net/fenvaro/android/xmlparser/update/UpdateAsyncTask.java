/*
 * Downloads a named JSON update list in the background, caches it as files/update/updateList, and
 * hands the parsed UpdateResult to a listener on the main thread. doInBackground compares the
 * server's last-modified header with the time stored in shared preferences. A changed time or a
 * missing cache file triggers a download, which is saved along with the new time before parsing;
 * otherwise the cached file is parsed. Parsing uses a lenient Gson with the nested adapters that
 * turn JSON null into an empty string or 0. Any failure yields null, and the listener receives
 * that null too.
 */
package net.fenvaro.android.xmlparser.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

@Keep
final class UpdateAsyncTask extends AsyncTask<String, Integer, UpdateResult> {
    /**
     * Weak so a pending task does not keep the listener alive; if the listener has been collected,
     * the result is dropped.
     */
    private WeakReference<OnUpdateListener> mOnUpdateListenerRef;

    private File mUpdateListFile;
    private SharedPreferences mPreferences;

    public interface OnUpdateListener {
        void onUpdated(UpdateResult updateResult);
    }

    static class StringAdapter extends TypeAdapter<String> {

        /**
         * JSON null and any read error both come back as an empty string, so String fields present
         * in the JSON are never null after parsing.
         */
        @Override
        public String read(JsonReader in) {
            try {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return "";
                }

                return in.nextString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * Null is written as JSON null, and write errors are printed and swallowed.
         */
        @Override
        public void write(JsonWriter out, String value) {
            try {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                out.value(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Integers are read through nextString, so both 5 and "5" give 5. A non-numeric value or null
     * gives 0.
     * Writing always emits a string.
     */
    static class IntegerAdapter extends TypeAdapter<Integer> {
        @Override
        public Integer read(JsonReader in) throws IOException {
            try {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return 0;
                }
                return Integer.parseInt(in.nextString());
            } catch (NumberFormatException e) {
            }
            return 0;
        }

        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            out.value(String.valueOf(value));
        }

    }

    public UpdateAsyncTask(Context context, OnUpdateListener listener) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        mOnUpdateListenerRef = new WeakReference<>(listener);

        // Only this one directory is created under the app's files dir; the cache file inside it
        // is written later by saveJsonToFile.
        File updateFileDir = new File(context.getFilesDir(), "update");
        if (!updateFileDir.exists()) {
            updateFileDir.mkdir();
        }

        mUpdateListFile = new File(updateFileDir, "updateList");
    }

    /**
     * Writes the body first and stores lastModified only after the write succeeds, so the stored
     * time never runs ahead of the cached file; returns false on an IO error.
     */
    private boolean saveJsonToFile(String jsonStr, long lastModified) {
        try {
            FileWriter fileWriter = new FileWriter(mUpdateListFile);
            fileWriter.write(jsonStr);
            fileWriter.close();

            mPreferences.edit().putLong("update_list_last_modified", lastModified).apply();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected UpdateResult doInBackground(String... params) {
        UpdateResult updateResult = null;
        HttpURLConnection connection = null;

        try {
            // params[0] names the remote list file.
            // The system property "update.server" points the list at another server.
            String url = System.getProperty("update.server", "https://updates.example/") + "updatelistV2/" + params[0] + ".json";
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // A connect or read taking over 5 seconds throws a SocketTimeoutException, which the
            // IOException catch turns into a null result.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.addRequestProperty("Content-Type", "application/json; utf-8");
            connection.addRequestProperty("Cache-Control", "max-stale=0");
            connection.addRequestProperty("Accept", "application/json");
            connection.setDoInput(true);

            // Without a stored time, the current time is the default, and the header lookup below
            // falls back to that same value when last-modified is absent.
            long defLastModified = mPreferences.getLong("update_list_last_modified", System.currentTimeMillis());
            // Reading a header makes the connection send the request, so the server is contacted
            // even when the cached file ends up being used.
            long lastModified = connection.getHeaderFieldDate("last-modified", defLastModified);

            // Example: stored 1000 and header 1000 with the file present reads the cache, while
            // header 2000 downloads again. On the first run there is no file, so it downloads. A
            // non-200 reply skips parsing and leaves updateResult null.
            if (!mUpdateListFile.exists() || defLastModified != lastModified) {
                // update

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    if (is != null) {
                        Reader reader = new InputStreamReader(is, "UTF-8");
                        BufferedReader bfReader = new BufferedReader(reader);
                        StringBuilder sb = new StringBuilder();
                        String s;
                        // readLine drops the line breaks, so the body is stored as one line.
                        while ((s = bfReader.readLine()) != null) {
                            sb.append(s);
                        }

                        // An empty body returns null before anything is saved, so the cache and
                        // its stored time stay as they were.
                        if(TextUtils.isEmpty(sb.toString())){
                            connection.disconnect();
                            return null;
                        }

                        boolean saved = saveJsonToFile(sb.toString(), lastModified);
                        Gson gson = new GsonBuilder()
                                .setLenient()
                                .registerTypeAdapter(String.class, new StringAdapter())
                                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                                .create();

                        // When saving failed, the same text is parsed from memory, so a download
                        // still gives a result.
                        if (saved) {
                            try (FileReader fileReader = new FileReader(mUpdateListFile)) {
                                updateResult = gson.fromJson(fileReader, new TypeToken<UpdateResult>() {
                                }.getType());
                            }
                        } else {
                            updateResult = gson.fromJson(sb.toString(), new TypeToken<UpdateResult>() {
                            }.getType());
                        }

                        if(updateResult == null){
                            connection.disconnect();
                            return null;
                        }

                    }
                }
            } else {
                // no update

                Gson gson = new GsonBuilder()
                        .setLenient()
                        .registerTypeAdapter(String.class, new StringAdapter())
                        .registerTypeAdapter(Integer.class, new IntegerAdapter())
                        .create();

                // A cache file that fails to parse throws JsonParseException, which the catch
                // below turns into a null result.
                try (FileReader fileReader = new FileReader(mUpdateListFile)) {
                    updateResult = gson.fromJson(fileReader, new TypeToken<UpdateResult>() {
                    }.getType());
                }

                if(updateResult == null){
                    connection.disconnect();
                    return null;
                }
                return updateResult;
            }
        } catch (IOException | JsonParseException ignored) {
            if (connection != null) {
                connection.disconnect();
            }

            ignored.printStackTrace();
            return null;
        }
        connection.disconnect();

        return updateResult;
    }

    @Override
    protected void onPostExecute(UpdateResult result) {
        super.onPostExecute(result);

        // The listener is called with null results as well, so it must handle null.
        if (mOnUpdateListenerRef != null && mOnUpdateListenerRef.get() != null) {
            mOnUpdateListenerRef.get().onUpdated(result);
        }
    }
}
