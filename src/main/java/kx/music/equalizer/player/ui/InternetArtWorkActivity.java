/*
 * Searches the web for images matching the "title" extra and shows them in a three-column grid.
 * When one is tapped, it downloads and saves that image and returns its path as the activity
 * result. onCreate binds views, reads the extras and calls initRecycler, which starts
 * ImageSearchTask; the task fetches the results page with jsoup on a background thread and fills
 * imageUrls, which onPostExecute hands to the adapter. A tap runs downloadImage on a new thread,
 * which passes the bitmap to saveBitmap. On Android Q and later saveBitmap saves through
 * ActivityResultUtils; otherwise it writes a file and waits for a media scan. When the "mark"
 * extra is true, the saved image also becomes the cover for the "id" extra and a cover-update
 * broadcast is sent.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.musicplayer.support.SharedPrefs;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.adapter.ArtWorkAdapter;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.util.ActivityResultUtils;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.PlaybackPrefs;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InternetArtWorkActivity extends Activity implements View.OnClickListener, ArtWorkAdapter.OnArtWorkClickListener {

    private RecyclerView recyclerView;
    private ArtWorkAdapter artAdapter;
    private LinearLayout backLayout;
    private TextView noNetText;
    private ProgressBar progressBar;
    private TextView connectionText;

    /**
     * Filled by the two parse methods and passed by reference to the adapter and as the task's
     * result.
     */
    private List<String> imageUrls = new ArrayList<>();

    private ProgressHandler handler;
    private String query;
    private long mediaId = 0;
    /**
     * Caps only the JSON parsing path; 21 fills seven rows of the three-column grid.
     */
    private int maxResults = 21;
    // 使用浏览器 user agent 时从 json 元数据中解析图片
    private boolean useBrowserAgent = false;
    /**
     * Sent only when useBrowserAgent is true, which also switches parsing to parseJsonImages.
     */
    private String browserAgent = "Mozilla/5.0 (Windows NT 5.1; en-US) AppleWebKit/535.12 (KHTML, like Gecko) Chrome/22.0.1229.79 Safari/535.12";
    private boolean setAsCover = false;

    /**
     * query is null when the "title" extra is missing; the search task then uses String.valueOf,
     * which turns it into the text "null".
     */
    private void readIntentData() {
        Intent intent = getIntent();
        query = intent.getStringExtra("title");
        mediaId = intent.getLongExtra("id", 0);
        setAsCover = intent.getBooleanExtra("mark", false);

        Logger.d("InternetArtWorkActivity", " getData mQueryContent=" + query + " id=" + mediaId + " make=" + setAsCover);
    }

    /**
     * 解析反回来的地址
     */
    private void parseGoogleImages(Document doc) {
        //解析页面获取到 class="GpQGbf" 所在的标签，把所在标签加入到集合中
        Elements divs = doc.getElementsByClass("GpQGbf");

        // Collects img elements anywhere inside the matched divs and adds each src in document
        // order, with no cap on the count.
        Elements imgElements = divs.select("img");

        for (int i = 0; i < imgElements.size(); i++) {
            Element e = imgElements.get(i);
            String url = e.attr("src");
            imageUrls.add(url);
        }
    }

    /**
     * 解析反回来的地址
     */
    private void parseJsonImages(Document doc) {
        // Each matching div holds a JSON text whose "ou" key is read as the image URL.
        Elements links = doc.select("div.rg_meta.notranslate");

        if (links != null) {
            // Takes the smaller of the match count and maxResults, so 30 matching divs yield 21
            // URLs and 5 yield 5.
            int count = links.size() > maxResults ? maxResults : links.size();
            for (int i = 0; i < count; i++) {
                // The try sits inside the loop, so a malformed JSON text or a missing "ou" key
                // skips only that entry.
                try {
                    Element link = links.get(i);
                    String ownText = link.ownText();

                    //这个json包含了原始图片的链接 key 是"ou"
                    JSONObject jsonObject = new JSONObject(ownText);

                    String imgUrl = jsonObject.getString("ou");
                    imageUrls.add(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * GridView初始化
     */
    private void initRecycler() {
        // Stays visible until ImageSearchTask.onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        artAdapter = new ArtWorkAdapter(this, imageUrls);
        recyclerView.setAdapter(artAdapter);
        artAdapter.setOnArtWorkClickListener(this);
        // Builds a clickable link to the search URL with the URI-encoded query; LinkMovementMethod
        // is what makes the anchor respond to taps.
        connectionText.setText(Html.fromHtml(
                "<a href=\"" + searchUrl + Uri.encode(query) + "\">" + getResources().getString(R.string
                        .resource_click) + "</a> "));
        connectionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Created before runSearch so that later download threads have a handler to post to.
        handler = new ProgressHandler(this);
        runSearch();
    }


    /**
     * 找到相关的控件
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);

        noNetText = (TextView) findViewById(R.id.tv_no_net);
        noNetText.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        connectionText = (TextView) findViewById(R.id.tv_cover_connection);
        connectionText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.net_recycler_view);
    }

    private ImageSearchTask searchTask;

    /**
     * Without a network the search is skipped and noNetText shows connect_error; tapping that text
     * calls runSearch again.
     */
    private void runSearch() {
        if (isNetworkAvailable(getApplication())) {
            noNetText.setVisibility(View.GONE);
            searchTask = new ImageSearchTask(this);
            searchTask.execute();
        } else {
            noNetText.setVisibility(View.VISIBLE);
            noNetText.setText(R.string.connect_error);
        }
    }

    // The system property "image.search.url" points the search elsewhere (a stand-in on this machine).
    private String searchUrl = System.getProperty("image.search.url", "https://www.google" + ".com/search") + "?site=imghp&tbm=isch&source" +
            "=hp&q=";

    @Override
    public void onArtWorkClick(View view, int position, String imagePath) {
        progressBar.setVisibility(View.VISIBLE);
        downloadImage(imagePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_no_net:
                runSearch();
                break;
            case R.id.tv_cover_connection:
                try {
                    // Opens a fixed website in a browser through ACTION_VIEW; the Throwable catch
                    // covers cases such as no activity being able to handle it.
                    Uri uri = Uri.parse("https://www.baidu.com");//设置跳转的网站
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Throwable e) {
                    Logger.d("", "Error##" + e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_art_work);
        bindViews();
        // The order matters: initRecycler uses the views from bindViews and the query from
        // readIntentData.
        readIntentData();
        initRecycler();
    }

    /**
     * Static and holding only a WeakReference, so a pending search does not keep a closed activity
     * alive; both callbacks stop early once it is gone.
     */
    private static class ImageSearchTask extends AsyncTask<Void, Void, List<String>> {

        private WeakReference<InternetArtWorkActivity> activityRef;

        public ImageSearchTask(InternetArtWorkActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            InternetArtWorkActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            try {
                Document doc = null;
                // The query is encoded as UTF-8 form data before it is appended to searchUrl.
                String encodedQuery = URLEncoder.encode(String.valueOf(activity.query), "UTF-8");
                if (activity.useBrowserAgent) {
                    // Both branches fetch the same URL with a 15-second timeout. The user agent
                    // chosen here must match the parser chosen below.
                    doc = Jsoup.connect(activity.searchUrl + encodedQuery)
                            .userAgent(activity.browserAgent)
                            .timeout(15000).get();
                } else {
                    doc = Jsoup.connect(activity.searchUrl + encodedQuery)
                            .userAgent("Mozilla/5.0 (jsoup)").timeout(15000).get();
                }

                if (activity.useBrowserAgent) {
                    activity.parseJsonImages(doc);
                } else {
                    activity.parseGoogleImages(doc);
                }

            } catch (OutOfMemoryError e) {
                // Errors are logged and the list is still returned, possibly empty, so
                // onPostExecute shows not_found.
                Logger.d("测试", "异常--" + ImageSearchTask.class.getSimpleName() + " 内存溢出了" + e.getMessage());
            } catch (Exception e) {
                Logger.d("测试", "异常--" + ImageSearchTask.class.getSimpleName() + " " + e.getMessage());
            }
            // Returns the activity's own list, which the parse methods have just added to.
            return activity.imageUrls;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            InternetArtWorkActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A null or empty result shows not_found; either way the progress bar is hidden
            // afterwards.
            if (strings != null && strings.size() != 0) {
                activity.artAdapter.setImages(strings);
            } else {
                activity.noNetText.setVisibility(View.VISIBLE);
                activity.noNetText.setText(R.string.not_found);
            }
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread even when download threads
     * send to it; only what == 1 is handled, and it hides the progress bar.
     */
    private class ProgressHandler extends Handler {
        private WeakReference<InternetArtWorkActivity> activityRef;

        public ProgressHandler(InternetArtWorkActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InternetArtWorkActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (msg.what == 1) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 判断网络是否可用的方法
     */
    public boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager manager = ((ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE));
                NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                if (networkinfo != null) {
                    return networkinfo.isAvailable();
                }
            } catch (Throwable e) {
                Logger.d("", "Error##" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Called from the download thread, not the UI thread.
     */
    public void saveBitmap(Bitmap bitmap) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Work in onSaved is posted with runOnUiThread before it touches preferences,
            // broadcasts and finish.
            ActivityResultUtils.saveBitmap(this, bitmap, new ActivityResultUtils.ImageSaveCallback() {
                @Override
                public void onSaved(final String imagePath) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (setAsCover) {
                                // This path uses PlaybackPrefs with the "cover_thumbnail_" key,
                                // while the pre-Q path uses SharedPrefs with "cover_".
                                PlaybackPrefs.put(InternetArtWorkActivity.this, "cover_thumbnail_"
                                        + String.valueOf(mediaId), imagePath);
                                MediaUtils.setCover(InternetArtWorkActivity.this, Uri.fromFile(new File(imagePath)).toString(), mediaId);
                                //更新当前播放器各个界面的图片
                                Intent intent = new Intent("kx" +
                                        ".music.equalizer.player.pro.update.cover");
                                intent.putExtra("changeSelectedId", mediaId);
                                intent.putExtra("coverPath", imagePath);
                                sendBroadcast(intent);
                            }
                            // The result is set even when setAsCover is false, returning the path
                            // under "imagePath".
                            Intent it = new Intent();
                            it.putExtra("imagePath", imagePath);
                            setResult(Activity.RESULT_OK, it);
                            finish();
                        }
                    });
                }

                @Override
                public void onFailed() {

                }
            });
            // Sent as soon as the save is started, not after onSaved, so the bar hides while
            // saving is still in progress.
            handler.sendEmptyMessage(1);
        } else {
            // Below Q the image goes into a folder under the external storage root; mkdir creates
            // only that last folder.
            String imagePathFile = Environment.getExternalStorageDirectory().getPath() + "/musicPlay8";
            File imageDir = new File(imagePathFile);
            //如果文件名不存在就创建一个
            if (!imageDir.exists()) {
                imageDir.mkdir();
            }
            // The file name comes from the current time in milliseconds, giving img_<millis>.png.
            final String photoName = "img_" + System.currentTimeMillis() + ".png";
            final String filePath = imagePathFile + "/" + photoName;

            try {
                // The inner finally closes the stream even if compress fails. A false return is
                // turned into an IOException, so the catch hides the bar and returns before any
                // scan.
                FileOutputStream outfile = new FileOutputStream(filePath);
                try {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outfile)) {
                        throw new IOException("compress failed");
                    }
                } finally {
                    outfile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
                return;
            }

            try {
                //视图文件
                MediaScannerConnection.scanFile(getApplication(), new String[]{filePath}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                if (setAsCover) {
                                    //参数获得当前播放的歌曲id
                                    MediaUtils.setCover(getApplication(), filePath, mediaId);
                                    SharedPrefs.put(InternetArtWorkActivity.this,
                                            "cover_" + String.valueOf(mediaId),
                                            filePath);

                                    //更新当前播放器各个界面的图片
                                    Intent intent = new Intent("kx" +
                                            ".music.equalizer.player.pro.update.cover");
                                    intent.putExtra("changeSelectedId", Long.valueOf(mediaId));
                                    intent.putExtra("coverPath", filePath);
                                    sendBroadcast(intent);
                                }

                                Intent it = new Intent();
                                it.putExtra("imagePath", filePath);
                                setResult(Activity.RESULT_OK, it);
                                finish();
                            }
                        });
                // Sent right after the scan is requested, not when it completes.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tap starts its own thread, because network access is not allowed on the main thread.
     */
    public void downloadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL l = new URL(url);
                    conn = (HttpURLConnection) l.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap;
                    try {
                        // decodeStream returns null for data it cannot decode; the finally closes
                        // the stream in every case.
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // An undecodable download only hides the progress bar; nothing is saved.
                    if (bitmap == null) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    saveBitmap(bitmap);

                } catch (MalformedURLException e) {
                    // Every failure path sends message 1 so the bar shown in onArtWorkClick is
                    // hidden, and the finally always disconnects.
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                } catch (OutOfMemoryError e) {
                    handler.sendEmptyMessage(1);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

}
