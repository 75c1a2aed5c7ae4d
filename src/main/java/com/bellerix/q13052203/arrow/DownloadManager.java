/*
 * Runs HTTP downloads of named files into a directory on external storage on a five-thread pool,
 * resuming from a byte offset with a Range request, and reports events to listeners on the main
 * thread. startTask builds a DownloadTask and records it in the tasks table by name; stopTask and
 * pauseAll set the task's paused flag, which the running loop checks after each buffer. Each task
 * posts numbered events through notifyListener: 1 start, 2 progress, 3 finish, 4 error, 5 pause.
 * Finish and error remove the entry on the main thread, a pause removes it on the pool thread, and
 * onAllDone follows any event that finds the table empty.
 */
package com.bellerix.q13052203.arrow;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.bellerix.q13052203.utils.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager
{
    private Context context;

    /**
     * Running tasks by name; a Hashtable, since pool threads and the main thread both remove
     * entries. An entry lives from startTask until finish, error, pause or stopTask.
     */
    private Hashtable<String, TaskInfo> tasks = new Hashtable<String, TaskInfo>();

    /**
     * Reassigned on each new startTask and read by every task when it runs to place its file.
     */
    private File downloadDir = null;

    /**
     * Bound to the main looper, so every listener callback runs on the main thread.
     */
    private Handler handler = null;

    /**
     * Fallback used when a task was started without its own listener.
     */
    Listener listener = null;

    private ExecutorService executor = null;

    public DownloadManager(Context context, Listener listener)
    {
        // Five downloads run at once at most; further tasks wait in the executor queue.
        this.executor = Executors.newFixedThreadPool(5);
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
    }

    /**
     * True while the table holds three tasks or fewer, so a caller that checks before each start
     * keeps it at four; paused tasks no longer count because they remove themselves.
     */
    public boolean hasCapacity()
    {
        if (this.tasks.size() <= 3)
        {
            return true;
        }
        return false;
    }

    /**
     * Starts a new download, or, when a task of this name is still in the table, clears its paused
     * flag and returns true without a new request. Returns false when external storage is not
     * mounted, when GameDownLoadDir exists as a plain file, or when the entry is gone by the time
     * it is read. startPos is the byte offset to resume from, such as a position reported by
     * onPause.
     */
    public boolean startTask(String name, String url, Listener listener, long startPos)
    {
        if (this.tasks.containsKey(name))
        {
            TaskInfo taskinfo = this.tasks.get(name);
            if (taskinfo != null)
            {
                taskinfo.task.resume();
                return true;
            }
            return false;
        }
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED))
        {

            return false;
        }
        this.downloadDir = new File(String.valueOf(Environment.getExternalStorageDirectory()) +
                File.separator + "GameDownLoadDir");

        if (!this.downloadDir.exists())
        {
            // If mkdir fails, the task's file open throws later and the task posts an error event.
            this.downloadDir.mkdir();
        }
        else if ((this.downloadDir.exists()) && (!this.downloadDir.isDirectory()))
        {
            return false;
        }
        DownloadTask task = new DownloadTask(name, url, listener, startPos);

        this.executor.execute(task);
        this.tasks.put(name, new TaskInfo(name, url, null, task));
        return true;
    }

    /**
     * Flags the task to pause and drops its entry at once; the running loop still posts a pause
     * event when it next checks the flag, after writing its current buffer.
     */
    public void stopTask(String name)
    {
        if (this.tasks.containsKey(name))
        {
            TaskInfo taskinfo = this.tasks.get(name);
            if (taskinfo != null)
            {
                taskinfo.task.pause();
                this.tasks.remove(name);
            }
        }
    }

    /**
     * Only flags each task; entries stay until each running loop sees its flag and removes itself.
     */
    public void pauseAll()
    {
        // Over a copy of the names: a pool thread that pauses removes its own entry meanwhile.
        Iterator<String> i = new ArrayList<String>(this.tasks.keySet()).iterator();
        while (i.hasNext())
        {
            String key = i.next();
            TaskInfo taskinfo = this.tasks.get(key);
            if (taskinfo != null)
            {
                taskinfo.task.pause();
            }
        }
    }

    // Posts the event to the main thread; the task's own listener takes precedence over the shared one.
    private void notifyListener(final Listener listener, final int code, final String name, final int
            progress, final long size)
    {
        synchronized (this.handler)
        {
            this.handler.post(new Runnable()
            {
                public void run()
                {
                    // A code outside 1 to 5 calls no event handler but still reaches the onAllDone
                    // check below.
                    switch (code)
                    {
                        case 1:
                            if (listener != null)
                            {
                                listener.onStart(name);
                            }
                            else if (DownloadManager.this.listener != null)
                            {
                                DownloadManager.this.listener.onStart(name);
                            }
                            break;
                        case 2:
                            if (listener != null)
                            {
                                listener.onProgress(name, progress, size);
                            }
                            else if (DownloadManager.this.listener != null)
                            {
                                DownloadManager.this.listener.onProgress(name, progress, size);
                            }
                            break;
                        case 3:
                            if (listener != null)
                            {
                                listener.onFinish(name);
                            }
                            else if (DownloadManager.this.listener != null)
                            {
                                DownloadManager.this.listener.onFinish(name);
                            }
                            // Finish and error events drop the task from the table; a paused
                            // task has already removed itself.
                            DownloadManager.this.tasks.remove(name);
                            break;
                        case 4:
                            if (listener != null)
                            {
                                listener.onError(name);
                            }
                            else if (DownloadManager.this.listener != null)
                            {
                                DownloadManager.this.listener.onError(name);
                            }
                            DownloadManager.this.tasks.remove(name);
                            break;
                        case 5:
                            if (listener != null)
                            {
                                listener.onPause(name, size);
                            }
                            else if (DownloadManager.this.listener != null)
                            {
                                DownloadManager.this.listener.onPause(name, size);
                            }
                            break;
                    }
                    // Checked after every event, pause included, so pausing the last running task
                    // also brings onAllDone.
                    if (DownloadManager.this.tasks.size() == 0)
                    {
                        if (listener != null)
                        {
                            listener.onAllDone();
                        }
                        else if (DownloadManager.this.listener != null)
                        {
                            DownloadManager.this.listener.onAllDone();
                        }
                    }
                }
            });
        }
    }

    public interface Listener
    {
        void onStart(String name);

        void onProgress(String name, int progress, long position);

        void onFinish(String name);

        void onError(String name);

        void onPause(String name, long position);

        void onAllDone();
    }

    /**
     * Table entry pairing a name and url with the task whose flag startTask and stopTask set;
     * startTask passes null for thread.
     */
    static class TaskInfo
    {
        public String name = null;
        public String url = null;
        public Thread thread = null;
        public DownloadManager.DownloadTask task = null;

        public TaskInfo(String name, String url, Thread thread, DownloadManager.DownloadTask task)
        {
            this.name = name;
            this.url = url;
            this.thread = thread;
            this.task = task;
        }
    }

    /**
     * One download run: it connects, writes into the named file from startPos and checks paused
     * after each buffer; resuming after a pause takes a new task with the saved offset.
     */
    class DownloadTask implements Runnable
    {
        private String name = null;
        private String url = null;
        private DownloadManager.Listener listener = null;
        private long startPos = 0L;
        private File file = null;
        /**
         * Full size from the first connection, -1 when the server sends none; also the divisor for
         * the percent passed to onProgress.
         */
        private long contentLength = 0L;
        /**
         * Absolute file offset reached so far, starting at startPos; sent with progress and pause
         * events.
         */
        private long downloaded = 0L;
        private boolean paused = false;
        /**
         * Guards paused between the thread that calls pause or resume and the pool thread running
         * the loop.
         */
        private Object lock = new Object();

        public DownloadTask(String name, String url, DownloadManager.Listener listener, long startPos)
        {
            this.name = name;
            this.url = url;
            this.listener = listener;
            this.startPos = startPos;
        }

        public void pause()
        {
            synchronized (this.lock)
            {
                this.paused = true;
            }
        }

        public void resume()
        {
            synchronized (this.lock)
            {
                this.paused = false;
            }
        }

        public void run()
        {
            // Background priority keeps download threads below the UI.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            notifyListener(this.listener, 1, this.name, 0, 0L);

            // The file name is the task name after MyApplication.stripAppsPrefix; a file that
            // already exists marks this run as a resume.
            String filename = MyApplication.stripAppsPrefix(this.name);
            this.file = new File(DownloadManager.this.downloadDir, filename);

            InputStream inputStream = null;
            boolean resume = false;

            if (this.file.exists())
            {
                resume = true;
            }
            BufferedRandomAccessFile output = null;
            try
            {
                URL cl = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) cl.openConnection();
                // A first connection is opened only to read the length; -1 when the server sends
                // none, and then the range stays open, the file is not preallocated and no
                // progress is posted.
                this.contentLength = ((long) conn.getContentLength());
                conn.disconnect();
                conn = (HttpURLConnection) cl.openConnection();
                conn.setReadTimeout(180000);
                conn.setRequestMethod("GET");

                // For a 1,000,000-byte file resumed at 300,000 this asks for bytes=300000-999999;
                // with an unknown length it asks for bytes=300000- and so the rest of the file.
                String property = "bytes=" + this.startPos + "-" + (this.contentLength > 0L ? String.valueOf(this.contentLength - 1L) : "");

                conn.setRequestProperty("Range", property);
                conn.connect();

                inputStream = conn.getInputStream();
                // A server that ignores the range sends the whole file, which is written from 0.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                {
                    this.startPos = 0L;
                }

                output = new BufferedRandomAccessFile(this.file, "rwd");
                // A fresh download with a known length sizes the file to the full length first; a
                // resumed one keeps the existing file and only seeks to startPos.
                if (!resume && this.contentLength > 0L)
                {
                    output.setLength(this.contentLength);
                }
                output.seek(this.startPos);

                // The int cast wraps for lengths over 2 GB; an unknown or zero length posts no
                // progress.
                int iTotalSize = (int) this.contentLength;
                this.downloaded = this.startPos;
                int iLastSize = 0;

                byte[] buffer = new byte[5120];
                int read;
                while ((read = inputStream.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);

                    iLastSize += read;
                    this.downloaded += read;

                    // iLastSize counts bytes since the last post, so progress goes out about every
                    // 5 percent: for 1,000,000 bytes a post needs more than 4, that is ten
                    // 5120-byte reads, 51,200 bytes. The posted percent is overall, so resuming at
                    // 300,000 the first post reports 35 at 351,200 bytes.
                    int iNowProgress = iTotalSize > 0 ? (int) (iLastSize * 100L / iTotalSize) : 0;

                    if (iNowProgress >4)
                    {
                        int progress = (int) (this.downloaded * 100 / this.contentLength);
                        DownloadManager.this.notifyListener(this.listener, 2, this.name, progress, this.downloaded);
                        iLastSize = 0;
                    }
                    synchronized (this.lock)
                    {
                        if (this.paused)
                        {
                            // On pause the task removes itself and posts code 5, reaching the
                            // listener's onPause with the bytes so far so the position can be
                            // saved.
                            DownloadManager.this.tasks.remove(this.name);
                            DownloadManager.this.notifyListener(this.listener, 5, this.name, 0, this.downloaded);
                            return;
                        }
                    }
                }
                synchronized (this.lock)
                {
                    // If the flag was set after the final buffer's check, neither a finish nor a
                    // pause event is posted.
                    if (!this.paused)
                    {
                        // Reaching end of stream posts code 3, which the listener receives as
                        // onFinish.
                        notifyListener(this.listener, 3, this.name, 0, 0L);
                    }
                }
            } catch (Exception e)
            {
                // Any failure, such as a bad URL, a failed connection, an HTTP error raised by
                // getInputStream or a file error, lands here and posts code 4.
                e.printStackTrace();
                notifyListener(this.listener, 4, this.name, 0, 0L);
            } finally
            {
                try
                {
                    // Runs after finish, pause and error alike; a close failure posts one more
                    // error event, so a task can report both onFinish and onError.
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                    if (output != null)
                    {
                        output.close();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                    DownloadManager.this.notifyListener(this.listener, 4, this.name, 0, 0L);
                }
            }
        }
    }
}
