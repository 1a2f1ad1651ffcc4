/*
 * Downloads the segments listed in an m3u playlist in parallel and joins them into one .mp4 file
 * in the public Downloads directory. The constructor fixes the destination from the title.
 * doInBackground reads the playlist with downloadM3u and queues one job per entry on a six-thread
 * pool. Each job runs downloadFile, which reads a whole segment into a pooled buffer and hands it
 * to write. write appends segments in index order, so the file follows playlist order whichever
 * thread finishes first. Progress, failure and completion go to the optional DownloadListener, and
 * onPostExecute drops the pooled buffers.
 */
package app.download;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DownloadTask extends BackgroundTask<Object, Object, Object> {

    private int mId;

    private Context mContext;

    public interface DownloadListener {

        void onDownloadingStart();

        void onDownloadingProgress(int current, int total);

        void onDownloadingFinish(Uri uri , String title, String url);

        void onDownloadingCancel(String url);

        void onDownloadingFailed(String errorMsg, String url);

        void onRemoveProgressNotification();
    }

    private static final String TAG = "DownloadTask2";

    /**
     * Each worker job checks this when it starts; the first job to see it true resets it to false
     * and cancels the task.
     */
    public static boolean stopDownloading = false;

    private String mM3u8;
    /**
     * Last exception recorded by any worker job; when reporting a failure, doInBackground uses it
     * in place of its own caught exception.
     */
    private Exception mThreadException;
    private String title;
    private File mDstFile;
    /**
     * Number of playlist entries; it stays zero until the playlist is read, and until then
     * showDownloadProgress uses its fallback branch.
     */
    private int mUrlCount;
    private int mDownloadedCount;
    /**
     * Counts bytes fetched so far, including segments still waiting their turn inside write.
     */
    private long mDownloadedSize = 0;
    /**
     * One stream shared by all workers; write appends to it while holding the stream's own
     * monitor.
     */
    private FileOutputStream mOutput;
    /**
     * Time of the last progress report, used to allow at most one report per second.
     */
    private long mDownloadProgressUpdated;
    private PendingIntent mPi;

    public DownloadListener downloadingListener;

    public DownloadTask(Context mContext,int id, String m3u8, String title){
        Log.e(TAG, "DownloadTask: id == " + id );
        Log.e(TAG, "DownloadTask: m3u8 == " + m3u8 );
        Log.e(TAG, "DownloadTask: title == " + title );
        List<String> strList=new ArrayList<>();
        strList.add("aaa");
        strList.add("bbb");
        strList.add("ccc");
        strList.add("ddd");
        strList.add("eee");

        Gson gson =new Gson();
        String strJson = gson.toJson(strList,strList.getClass());
        Log.e(TAG, "DownloadTask: strJson == " + strJson );

        List<String> strList2 =gson.fromJson(strJson,new TypeToken<ArrayList<String>>() {}.getType());
        Log.e(TAG, "DownloadTask: strList2 == " + strList2 );


        this.title = title;
        this.mId = id;
        this.mM3u8 = m3u8;
        this.mContext = mContext;
        // Only the path is computed here; getDstFile creates the parent directory but not the file
        // itself.
        mDstFile = getDstFile(title);
        Log.e(TAG, "DownloadTask2: mDstFile == " + mDstFile.getAbsolutePath() );
    }

    /**
     * Pool of segment buffers: downloadFile takes one when available and write returns it after
     * use, so a buffer grown for a large segment is reused by later segments.
     */
    private Queue<byte[]> mBuffers = new ConcurrentLinkedQueue<>();

    // Replaces characters that are not allowed in file names
    public static String convertFilename(String s) {
        // Each of . / : * ? | < > becomes an underscore; for example "a.b:c?" becomes "a_b_c_".
        return s.replaceAll("[./:\\*\\?\\|<>]", "_");
    }

    /**
     * Returns the playlist's non-empty lines that do not start with '#', in file order, as raw
     * entries that the caller resolves against the playlist URL. An interrupt between lines ends
     * the read with InterruptedException.
     */
    public static ArrayList<String> downloadM3u(String url) throws IOException, InterruptedException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "utf-8"));
        ArrayList<String> ret = new ArrayList<>();
        for (String str; (str = reader.readLine()) != null;) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (str.startsWith("#")) {
                continue;
            }
            if (str.length()<=0) {
                continue;
            }

            ret.add(str);
        }
        Log.e(TAG, "downloadM3u: URLs List == " + ret );
        return ret;
    }


    /**
     * Index of the next segment allowed to append; it is volatile so that the polling loop in
     * write sees increments made by other threads.
     */
    private volatile int mWriteIdx = 0;

    // Segments are appended in playlist order, so wait until all preceding ones are written
    public void write(int idx, byte[] buf, int len) throws IOException, InterruptedException {
        // The size is counted before waiting, so progress includes data already fetched but not
        // yet written.
        synchronized (this) { mDownloadedSize+=len; }

        // Polls every 125 ms until this segment's turn comes; an interrupt makes sleep throw and
        // ends the wait.
        while (mWriteIdx != idx) {
            Thread.sleep(125);
        }
        synchronized (mOutput) {
            mOutput.write(buf, 0, len);
            // Incremented only after the bytes are written and under the same lock, which lets the
            // segment with the next index proceed.
            mWriteIdx++;
        }
        mBuffers.add(buf);
    }

    /**
     * Reads the whole segment at url into memory and passes it to write at position idx; the
     * stream is closed in finally whether reading succeeds or not.
     */
    private int downloadFile(int idx, String url) throws IOException, InterruptedException {

        InputStream src = null;
        try {
            Log.e(TAG, "downloadFile -- url:" + url);
            src = new URL(url).openStream();
            byte[] buf = mBuffers.poll();
            if (buf == null) {
                buf = new byte[300 * 1024];
            }

            int offset = 0;
            while (true) {
                // Reads into the unused tail of the buffer; offset counts the bytes held so far.
                int fetch = src.read(buf, offset, buf.length - offset);
                if (fetch < 0) {
                    break;
                }
                offset += fetch;
                // The buffer grows only when it is exactly full; for example, a full 307200-byte
                // buffer becomes 460800 bytes and keeps the bytes already read.
                if ((buf.length - offset) != 0) {
                    continue;
                }
                int oldSize = buf.length;
                int newSize = buf.length * 3 / 2;
                Log.d(TAG, "Grow buf " + oldSize + " => " + newSize);
                byte[] tmp = new byte[newSize];
                System.arraycopy(buf, 0, tmp, 0, offset);
                buf = tmp;
            }
            if (offset > buf.length) {
                throw new IOException("The length of the acquired data was abnormal");
            }


            // Counted before write returns, so the progress percentage includes segments fetched
            // but not yet appended.
            synchronized (this) { mDownloadedCount++; }
            write(idx, buf, offset);
            showDownloadProgress();

        }
        finally {
            if (src != null) {
                src.close();
            }
        }

        return 0;
    }

    /**
     * Builds the sanitized title plus ".mp4" in the public Downloads directory and creates that
     * directory if it is missing; for example, the title "clip.1" gives clip_1.mp4.
     */
    public static File getDstFile(String title) {
        Log.e(TAG, "getDstFile: title == " + title );
        String fileName = convertFilename(title);
        File parent = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        parent.mkdirs();
        return new File(parent, fileName + ".mp4");
    }

    @Override
    public Object doInBackground(Object... params) {

        boolean success = false;

        // This first call runs before the playlist is read, so mUrlCount is zero and progress is
        // reported against the fallback total of 100.
        showDownloadProgress();

        long time = System.currentTimeMillis();
        ExecutorService svc = Executors.newFixedThreadPool(6);
        Exception error = null;
        try {
            // Any earlier file with this name is removed and replaced by a fresh, empty stream.
            mDstFile.delete();
            mOutput = new FileOutputStream(mDstFile);

            List<String> urls = downloadM3u(mM3u8);
            mUrlCount = urls.size();
            try {

                int idx = 0;
                for (String url : urls) {
                    // Each job captures its own index, and that index, not the order of
                    // completion, decides the segment's place in the output.
                    final int fileIdx = idx;
                    svc.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (stopDownloading){
                                    stopDownloading = false;
                                    mThreadException = new Exception("My Exception");
                                    cancel(true);
                                }
                                // A relative entry resolves to a URL in the playlist's directory;
                                // absolute entries stay as they are.
                                String src = new URI(mM3u8).resolve(url).toString();
                                downloadFile(fileIdx, src);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mThreadException = e;
                                cancel(true);
                            }
                        }
                    });
                    idx++;
                }
            } finally {
                Log.e(TAG, "doInBackground: svc.shutdown()" );
                // Stops accepting new jobs; jobs already queued still run.
                svc.shutdown();
            }

            // Blocks, checking every 500 ms, until every queued job has ended.
            while (!svc.awaitTermination(500, TimeUnit.MILLISECONDS)) {
            }
            Log.e(TAG, "Download time: " + (System.currentTimeMillis() - time)/1000 + "sec");

            // Success only when no worker cancelled the task; a worker's failure is reported.
            success = !isCancelled();
            if (success) {
                showSuccessNotification();
            } else if (mThreadException != null) {
                showErrorNotification(mThreadException);
            }
        } catch (Exception e) {

            // The caught exception is kept as cause, so the check below can tell whether a
            // worker's exception replaced it.
            Exception cause = e;
            error = cause;

            if (mThreadException != null) {
                error = mThreadException;
            }

            mDstFile.delete();
            // Interrupts the running jobs, which also ends any job waiting for its turn in write.
            svc.shutdownNow();
            error.printStackTrace();
            // A worker's failure is reported too; only a cancel from outside stays silent.
            if (!isCancelled() || error != cause) {
                showErrorNotification(error);
            }

        }finally {

            if (downloadingListener!=null){
                downloadingListener.onRemoveProgressNotification();
            }
            if (mOutput != null) {
                try {
                    mOutput.close();
                    mOutput = null;
                    // The partial file is removed whenever the download did not end successfully.
                    if (!success) {
                        mDstFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null unless an exception was caught above; in that case, the exception that was reported
        // is returned.
        return error;
    }

    @Override
    public void onPostExecute(Object o) {

        Log.d(TAG, "bufferes size:" + mBuffers.size());
        // Releases the pooled buffers once the task has ended.
        mBuffers.clear();

        super.onPostExecute(o);
    }


    public void setListener(DownloadListener downloadingListener){
        this.downloadingListener = downloadingListener;
    }

    /**
     * Once the segment count is known, reports fetched versus total segments; before that, it
     * reports against a total of 100.
     */
    public void showDownloadProgress() {
        long now = System.currentTimeMillis();
        if (now - mDownloadProgressUpdated > 1000) {
            mDownloadProgressUpdated = now;
            String cntStr;
            if (mUrlCount > 0) {
                // For example, 7 of 20 segments and 52428800 bytes give "50MB (35%) " followed by
                // the file name.
                cntStr = String.format(Locale.ENGLISH, "%dMB (%d%%) %s",
                        mDownloadedSize / 1024 / 1024,
                        mDownloadedCount * 100 / mUrlCount,
                        mDstFile.getName());
                if (downloadingListener!=null){
                    downloadingListener.onDownloadingProgress(mDownloadedCount,mUrlCount);
                }
            } else {
                cntStr = mDstFile.getName();
                if (downloadingListener!=null){
                    downloadingListener.onDownloadingProgress(mDownloadedCount,100);
                }
            }
        }
    }

    /**
     * Passes only the exception's message and the playlist URL; without a listener, nothing
     * happens.
     */
    public void showErrorNotification(Exception e) {
        if (downloadingListener!=null){
            downloadingListener.onDownloadingFailed(e.getMessage(), mM3u8);
        }

    }

    public void showSuccessNotification() {

        StringBuilder provider= new StringBuilder();

        // The FileProvider authority is the package name, so the provider declared for this app
        // must use that same authority.
        provider.append(mContext.getPackageName());


        Log.e(TAG, "showSuccessNotification: provider == " + provider );
        Uri videoUri;

            // From Android N onward, the file is shared through a FileProvider content Uri; older
            // versions get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = FileProvider.getUriForFile(mContext, provider.toString(), mDstFile);
            } else {
                videoUri = Uri.fromFile(mDstFile);
            }


        if (downloadingListener!=null){
            downloadingListener.onDownloadingFinish(videoUri,title, mM3u8);
        }
    }
}
