/*
 * Singleton that downloads HLS playlists for offline playback. init starts a fixed thread pool,
 * reloads the JSON task list and resubmits each unfinished task, and enqueue adds new tasks or
 * resumes paused ones. Each task runs download on a pool thread: it fetches the playlist
 * (following the first variant of a master list), maps every segment and URI attribute to a
 * numbered local file, fetches the files still missing, then writes the rewritten playlist. Task
 * state changes under the manager's lock, is persisted by save and is reported through dispatch. A
 * per-task run counter and a cancelled flag let pause or delete retire a download already in
 * flight.
 */
package com.gushi.downloader_m3u8;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * m3u8 视频的离线下载：取远端播放列表（主列表时取第一个码流），把分片和 URI="..." 指向的文件
 * （密钥、初始化分片）下到本地，再写一份指向本地文件的播放列表，播放器可直接从磁盘播放。
 * 任务列表存在 files/m3u8_tasks.json；未完成的任务在下次 init 时继续下载（已下的分片不重下）。
 * 失败的任务移出列表（文件保留，重新入队时续下）。回调都在主线程。
 */
public class DownloadManager {

  private static final DownloadManager instance = new DownloadManager();
  /**
   * Captures the quoted value of a URI attribute inside a tag line.
   */
  private static final Pattern URI_ATTR = Pattern.compile("URI=\"([^\"]+)\"");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * tasks is guarded by the manager's monitor. listeners is copy-on-write so main-thread dispatch
   * can iterate over it while other threads add or remove.
   */
  private final List<DownloadTask> tasks = new ArrayList<>();
  private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
  private Handler mainHandler;
  private final OkHttpClient client = new OkHttpClient();
  private ExecutorService executor;
  private File store;

  public static DownloadManager getInstance() {
    return instance;
  }

  /** maxRunning：同时下载的任务数。 */
  public synchronized void init(Context context, int maxRunning) {
    // init must run before any other method, since mainHandler, executor and store stay null until
    // then. Calling init again stops the previous pool's threads, clears tasks and listeners, and
    // reloads from disk.
    if (executor != null) executor.shutdownNow();
    mainHandler = new Handler(Looper.getMainLooper());
    executor = Executors.newFixedThreadPool(Math.max(1, maxRunning));
    store = new File(context.getFilesDir(), "m3u8_tasks.json");
    tasks.clear();
    listeners.clear();
    load();
    // Tasks saved as waiting, running or paused are all resubmitted, so a task paused before the
    // app closed resumes on the next init.
    for (DownloadTask t : tasks) {
      if (t.state != DownloadTask.FINISHED) submit(t);
    }
  }

  public void addListener(DownloadListener listener) {
    if (!listeners.contains(listener)) listeners.add(listener);
  }

  public void removeListener(DownloadListener listener) {
    listeners.remove(listener);
  }

  /** 同一 taskId 已在列表中（等待、下载中或已完成）时不重复下载；暂停的任务继续下载。 */
  public synchronized void enqueue(DownloadRequest request) {
    DownloadTask task = find(request.taskId);
    // An existing task that is waiting, running or finished is left alone. A paused one is
    // resubmitted with its original data, so a different url or directory in the new request has
    // no effect.
    if (task != null && task.state != DownloadTask.PAUSED) return;
    if (task == null) {
      task = new DownloadTask(request.taskId, request.type, request.url, request.name,
          request.directory, request.fileName);
      tasks.add(task);
      // onNewTaskAdd fires only for new tasks, and before the enqueue event that submit sends.
      dispatch(0, task, null);
    }
    submit(task);
  }

  public synchronized boolean isTaskExist(String taskId) {
    return find(taskId) != null;
  }

  public synchronized boolean isTaskRunning(String taskId) {
    DownloadTask t = find(taskId);
    return t != null && (t.state == DownloadTask.WAITING || t.state == DownloadTask.RUNNING);
  }

  public synchronized boolean isTaskFinished(String taskId) {
    DownloadTask t = find(taskId);
    return t != null && t.state == DownloadTask.FINISHED;
  }

  /** 已下载完成的任务（缓存列表），按加入的先后。 */
  public synchronized ArrayList<DownloadTask> getTaskList() {
    ArrayList<DownloadTask> list = new ArrayList<>();
    for (DownloadTask t : tasks) {
      if (t.state == DownloadTask.FINISHED) list.add(t);
    }
    return list;
  }

  /** 停止所有未完成的任务，记为暂停。 */
  public synchronized void cancelAll() {
    for (DownloadTask t : tasks) {
      if (t.state == DownloadTask.WAITING || t.state == DownloadTask.RUNNING) {
        // stop only sets a flag and aborts the current HTTP call. The worker then sees the flag
        // and returns without touching state, which is why PAUSED is set here.
        stop(t);
        t.state = DownloadTask.PAUSED;
        dispatch(4, t, null);
      }
    }
    save();
  }

  /** 移除任务并在后台删除其播放列表和分片。 */
  public synchronized void deleteTasks(ArrayList<DownloadTask> list) {
    // Copied so later changes to the caller's list don't affect the background deletion.
    final List<DownloadTask> removed = new ArrayList<>(list);
    for (DownloadTask t : removed) {
      stop(t);
      tasks.remove(t);
    }
    save();
    // Deletion runs off the calling thread in this order: playlist, segment folder, then the
    // directory itself, which File.delete removes only when it is empty.
    new Thread(new Runnable() {
      @Override
      public void run() {
        for (DownloadTask t : removed) {
          new File(t.directory, t.fileName).delete();
          delete(t.segmentDir());
          new File(t.directory).delete();
        }
      }
    }).start();
  }

  private DownloadTask find(String taskId) {
    for (DownloadTask t : tasks) {
      if (t.taskId.equals(taskId)) return t;
    }
    return null;
  }

  private void submit(final DownloadTask task) {
    // Clearing cancelled and bumping runs ties the new pool job to this submission, and a job
    // queued earlier exits at its first check. For example, pausing at runs 1 and enqueuing again
    // sets runs 2, so the old job carrying run 1 returns.
    task.cancelled = false;
    task.state = DownloadTask.WAITING;
    final int run = ++task.runs;
    // Saved as WAITING so the task is resubmitted on the next init even if the process ends before
    // the job starts.
    save();
    dispatch(1, task, null);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        download(task, run);
      }
    });
  }

  private void stop(DownloadTask t) {
    t.cancelled = true;
    // Read into a local because a worker thread's get may replace t.call at any moment.
    Call call = t.call;
    if (call != null) call.cancel();
  }

  /** run：提交时的序号；任务被暂停后又重新入队时，旧的一次不再执行。 */
  private void download(DownloadTask t, int run) {
    // The check and the switch to RUNNING happen under the lock, so they can't interleave with
    // cancelAll or deleteTasks.
    synchronized (this) {
      if (t.cancelled || run != t.runs) return;
      t.state = DownloadTask.RUNNING;
      dispatch(2, t, null);
    }
    try {
      String url = t.url;
      String[] lines = fetchText(t, url).split("\r?\n");
      // Only the first #EXT-X-STREAM-INF entry is followed. The next non-blank, non-comment line
      // is resolved against the master list's URL, and its playlist replaces lines. url then
      // points at the media playlist, so later relative references resolve against it.
      for (int i = 0; i < lines.length; i++) {
        if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
          for (int j = i + 1; j < lines.length; j++) {
            String ref = lines[j].trim();
            if (ref.isEmpty() || ref.startsWith("#")) continue;
            url = resolve(url, ref);
            lines = fetchText(t, url).split("\r?\n");
            break;
          }
          break;
        }
      }
      // 本地播放列表的各行，以及要下载的 {远端地址, 本地相对路径}
      File segDir = t.segmentDir();
      List<String> out = new ArrayList<>();
      List<String[]> jobs = new ArrayList<>();
      // Each URI in a tag and each plain line becomes a job. Tag lines are kept and blank lines
      // are dropped.
      for (String line : lines) {
        String l = line.trim();
        if (l.isEmpty()) continue;
        if (l.startsWith("#")) {
          Matcher m = URI_ATTR.matcher(l);
          if (m.find()) {
            // Only the quoted value is replaced and the rest of the tag is kept; for task "abc", a
            // first job URI="key.bin" becomes URI="abc_ts/0.bin".
            l = l.substring(0, m.start(1)) + localName(jobs, resolve(url, m.group(1)), segDir)
                + l.substring(m.end(1));
          }
          out.add(l);
        } else {
          out.add(localName(jobs, resolve(url, l), segDir));
        }
      }
      segDir.mkdirs();
      long size = 0;
      // Files with nonzero length are kept from an earlier run. fetchFile's rename means any
      // present file is complete, and that is what lets a resumed download skip finished segments.
      for (int i = 0; i < jobs.size(); i++) {
        // Checked before each file, so a pause or re-enqueue takes effect at the next file
        // boundary; the catch block's same check then swallows this exception.
        if (t.cancelled || run != t.runs) throw new IOException("Canceled");
        File file = new File(t.directory, jobs.get(i)[1]);
        if (file.length() == 0) fetchFile(t, jobs.get(i)[0], file);
        size += file.length();
        t.fileSize = size;
        // Progress counts files, not bytes; the 3rd of 12 jobs gives 0.25.
        t.progress = (i + 1f) / jobs.size();
        dispatch(3, t, null);
      }
      StringBuilder sb = new StringBuilder();
      for (String l : out) sb.append(l).append('\n');
      // Written only after every file is present. Its paths are relative to directory, matching
      // the job paths.
      File playlist = new File(t.directory, t.fileName);
      try (OutputStream os = new FileOutputStream(playlist)) {
        os.write(sb.toString().getBytes(UTF_8));
      }
      synchronized (this) {
        // A pause or re-enqueue that arrived during the write wins, and the task keeps the state
        // that call set.
        if (t.cancelled || run != t.runs) return;
        // The total size includes the playlist file itself.
        t.fileSize = size + playlist.length();
        t.progress = 1f;
        t.state = DownloadTask.FINISHED;
        save();
      }
      dispatch(5, t, null);
    } catch (IOException e) {
      synchronized (this) {
        // 暂停或删除时已由 cancelAll / deleteTasks 处理
        if (t.cancelled || run != t.runs) return;
        // A failed task is dropped from the list and from the saved file, so isTaskExist turns
        // false and a later enqueue creates it fresh.
        tasks.remove(t);
        save();
      }
      dispatch(6, t, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
    }
  }

  /**
   * A local name is the segment folder's name plus the job's index, plus the remote extension when
   * its dot lies within the last five characters, otherwise .ts. For example, a fifth job for
   * ".../seg12.m4s" gives "abc_ts/4.m4s", while a path ending "/play" gives "abc_ts/4.ts".
   */
  private static String localName(List<String[]> jobs, String remote, File segDir) {
    String path = HttpUrl.parse(remote).encodedPath();
    String last = path.substring(path.lastIndexOf('/') + 1);
    int dot = last.lastIndexOf('.');
    String ext = dot >= 0 && last.length() - dot <= 5 ? last.substring(dot) : ".ts";
    String name = segDir.getName() + "/" + jobs.size() + ext;
    jobs.add(new String[]{remote, name});
    return name;
  }

  /**
   * An unparseable base or reference becomes an IOException, which fails the task.
   */
  private static String resolve(String base, String ref) throws IOException {
    HttpUrl url = HttpUrl.parse(base);
    HttpUrl resolved = url == null ? null : url.resolve(ref);
    if (resolved == null) throw new IOException("Bad url: " + ref);
    return resolved.toString();
  }

  private Response get(DownloadTask t, String url) throws IOException {
    Call call = client.newCall(new Request.Builder().url(url).build());
    // The call is stored before it runs so stop can cancel it from another thread. The cancelled
    // check right after covers a stop that ran before the store.
    t.call = call;
    if (t.cancelled) call.cancel();
    Response response = call.execute();
    // A non-2xx response is closed and turned into an IOException, which fails the task.
    if (!response.isSuccessful()) {
      response.close();
      throw new IOException("HTTP " + response.code() + ": " + url);
    }
    return response;
  }

  private String fetchText(DownloadTask t, String url) throws IOException {
    try (Response response = get(t, url)) {
      return response.body().string();
    }
  }

  /** 先写到 .tmp，完整后改名，所以已存在的文件都是完整的。 */
  private void fetchFile(DownloadTask t, String url, File file) throws IOException {
    // A leftover .tmp from an interrupted run is overwritten, since FileOutputStream truncates the
    // file.
    File tmp = new File(file.getPath() + ".tmp");
    try (Response response = get(t, url); InputStream in = response.body().byteStream();
         OutputStream os = new FileOutputStream(tmp)) {
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
    }
    if (!tmp.renameTo(file)) throw new IOException("Cannot write " + file);
  }

  /** what：0 新任务 1 入队 2 开始 3 进度 4 暂停 5 完成 6 失败。 */
  private void dispatch(final int what, final DownloadTask t, final String err) {
    // listeners is read when the posted runnable runs, so a listener added after the post still
    // gets the event.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        for (DownloadListener l : listeners) {
          switch (what) {
            case 0: l.onNewTaskAdd(t); break;
            case 1: l.onTaskEnqueue(t); break;
            case 2: l.onTaskStart(t); break;
            case 3: l.onTaskProgress(t); break;
            case 4: l.onTaskPaused(t); break;
            case 5: l.onTaskFinish(t); break;
            default: l.onTaskFailed(t, err); break;
          }
        }
      }
    });
  }

  /**
   * The whole list is rewritten on each call. Errors are printed and otherwise ignored.
   */
  private synchronized void save() {
    try {
      JSONArray array = new JSONArray();
      for (DownloadTask t : tasks) {
        array.put(new JSONObject().put("id", t.taskId).put("type", t.type).put("url", t.url)
            .put("name", t.name).put("dir", t.directory).put("file", t.fileName)
            .put("state", t.state).put("size", t.fileSize).put("progress", (double) t.progress));
      }
      try (OutputStream os = new FileOutputStream(store)) {
        os.write(array.toString().getBytes(UTF_8));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void load() {
    if (!store.exists()) return;
    try (InputStream in = new FileInputStream(store)) {
      // The whole file is read into one array sized from its length.
      byte[] data = new byte[(int) store.length()];
      int off = 0;
      while (off < data.length) off += in.read(data, off, data.length - off);
      JSONArray array = new JSONArray(new String(data, UTF_8));
      for (int i = 0; i < array.length(); i++) {
        JSONObject o = array.getJSONObject(i);
        // id, url, dir and file are required, so an entry missing one throws and stops loading
        // there; entries before it stay loaded.
        DownloadTask t = new DownloadTask(o.getString("id"), o.optInt("type"), o.getString("url"),
            o.optString("name"), o.getString("dir"), o.getString("file"));
        t.state = o.optInt("state");
        t.fileSize = o.optLong("size");
        t.progress = (float) o.optDouble("progress");
        tasks.add(t);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Depth-first: children go before their directory, because File.delete fails on a non-empty
   * directory.
   */
  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File c : children) delete(c);
    }
    file.delete();
  }
}
