/*
 * Download requests enter through download, which records the caller's callback with
 * ImageResourceManager and queues one background run per picture id; a second request for an id
 * already running only adds its callback. Each run looks up the entity, fetches line art, region
 * map and an optional pdf through the cache or the network, and writes the data file last. The run
 * reports start, percent progress and its end through the manager. The running set is the only
 * state shared between callers and the pool threads, and it is guarded by its own lock.
 */
package com.minovex.business.color.draw.ImageResource;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.business.color.draw.ImageResource.cache.ImageCache;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.data.parser.CenterParser;
import com.minovex.color.data.parser.PlanParser;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.image.url.parser.ImageUrlParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Brings a picture onto the device so it can be coloured: its line art (the entity's png, to
 * ArtifactFiles.getRegionFile), its region map (region, to ArtifactFiles.getOriginFile(id, false)),
 * its pdf source when it has one (to getOriginFile(id, true)) and its data file
 * (ArtifactFiles.colorDataFile: {"id", "regions": the first colour plan, "center": the number
 * positions}). Files come from the ImageCache when they are there, else from the server, sized
 * to the picture's size through ImageUrlParser's URL templates. The data file is written last,
 * so a picture whose data file exists is complete. Downloads run in the background, one per
 * picture at a time; ImageResourceManager tells the callbacks how they go.
 */
public class ImageResourceDownloader {

    private static final String TAG = "ImageResourceDownloader";
    /**
     * Created lazily by getInstance; volatile so the double-checked lock always sees a fully built
     * object.
     */
    private static volatile ImageResourceDownloader instance;

    /**
     * Two daemon threads: at most two pictures download at once, later ones wait in the queue, and
     * the threads never keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ImageResourceDownloader");
        t.setDaemon(true);
        return t;
    });
    /**
     * Ids whose run is queued or in progress; guarded by synchronizing on the set itself, since
     * download and the pool threads both touch it.
     */
    private final Set<String> running = new HashSet<>();

    public static ImageResourceDownloader getInstance() {
        if (instance == null) {
            synchronized (ImageResourceDownloader.class) {
                if (instance == null) {
                    instance = new ImageResourceDownloader();
                }
            }
        }
        return instance;
    }

    /** Downloads the picture known under this id in the picture database, else to the server. */
    public void download(String id) {
        download(id, null);
    }

    /**
     * The same; {@code callback} hears only this picture's download. A download of the picture
     * already running is joined instead of started again.
     */
    public void download(String id, DownloadCallback callback) {
        // Empty or null ids are ignored, and their callback is not registered.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Registered before the running check, so a caller joining a running download still hears
        // how it ends.
        ImageResourceManager.getInstance().addRequestCallback(id, callback);
        synchronized (running) {
            // add returns false when the id is already running; then only the callback registered
            // above is added.
            if (!running.add(id)) {
                return;
            }
        }
        executor.execute(() -> run(id));
    }

    /**
     * Runs on a pool thread; every outcome, including an unknown picture or any runtime exception,
     * ends in one success or one failure notice.
     */
    private void run(String id) {
        ImageResourceManager manager = ImageResourceManager.getInstance();
        // Start is announced before the lookup, so listeners hear it even when the picture turns
        // out to be unknown.
        manager.notifyStart(id);
        try {
            ImgEntity entity = findEntity(id);
            if (entity == null) {
                throw new FileNotFoundException("unknown picture " + id);
            }
            DownloadInfo info = downloadSync(entity, progress -> manager.notifyProgress(id, progress));
            Logger.debug(TAG, "downloaded " + info);
            // The id leaves the set before listeners are told, so a request made after this point
            // starts a new download instead of joining this finished one.
            synchronized (running) {
                running.remove(id);
            }
            manager.notifySuccess(info);
        } catch (Exception e) {
            Logger.error(TAG, "download of " + id + " failed: " + e);
            synchronized (running) {
                running.remove(id);
            }
            manager.notifyFailed(id, e);
        }
    }

    /**
     * The picture's entry in the picture database, else the server's (a pack's, jigsaw's,
     * challenge's or link's picture the library has not stored), which is then kept, so the
     * picture opens again from its entry; null when neither knows it. Not on the main thread.
     */
    public static ImgEntity findEntity(String id) {
        // The local database is asked first; the server is asked only when it has no entry.
        ImgEntity entity = ColorRegionHelper.getImgEntity(id);
        if (entity == null) {
            // requestImgDetail answers with a pair whose second part holds the entity.
            entity = DataRepository.getInstance().requestImgDetail(id, null).second;
            if (entity != null) {
                // Stored so the next lookup finds it locally without a network call.
                DataRepository.getInstance().getDatabase().imgDao().insertAll(Collections.singletonList(entity));
            }
        }
        return entity;
    }

    public interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * Downloads the picture on the calling thread (not the main one). Fails when the entity has
     * no line art, region map, colour plan or number positions, or a required file can't be
     * fetched; the files written before stay, the data file is not written.
     */
    public DownloadInfo downloadSync(ImgEntity entity, ProgressListener listener) throws IOException {
        String id = entity.getId();
        // Checked before any fetch, so a picture that can't be coloured causes no download at all.
        requirePlan(entity);
        // Two numbers that sizedUrl writes into the URL template, in order.
        int[] size = ColorRegionHelper.getSize(entity.getType(), entity.getSizeType(), true);
        String lineArtUrl = sizedUrl(entity.getPng(), size);
        String regionUrl = sizedUrl(entity.getRegion(), size);
        // A pdf is fetched only when the entity names one; an unresolvable pdf URL also counts as
        // no pdf.
        String pdfUrl = TextUtils.isEmpty(entity.getPdf()) ? null : sizedUrl(entity.getPdf(), size);
        if (TextUtils.isEmpty(lineArtUrl) || TextUtils.isEmpty(regionUrl)) {
            throw new FileNotFoundException("picture " + id + " has no line art or region map");
        }
        // Progress steps: without a pdf 50 then 100, with one 33, 66, 100.
        int total = pdfUrl == null ? 2 : 3;
        // One-element arrays let fetch add to the network byte total and the cache-hit count that
        // DownloadInfo returns.
        long[] bytes = new long[1];
        int[] cached = new int[1];

        File lineArt = ArtifactFiles.getRegionFile(id);
        writeFile(lineArt, fetch(lineArtUrl, bytes, cached));
        progress(listener, 1, total);
        File regionMap = ArtifactFiles.getOriginFile(id, false);
        writeFile(regionMap, fetch(regionUrl, bytes, cached));
        progress(listener, 2, total);
        File pdf = null;
        if (pdfUrl != null) {
            try {
                pdf = ArtifactFiles.getOriginFile(id, true);
                writeFile(pdf, fetch(pdfUrl, bytes, cached));
            } catch (IOException e) {
                // the pdf is only used for gradient colouring; the png source is enough
                Logger.warn(TAG, "no pdf for " + id + ": " + e);
                pdf = null;
            }
            // Reported even when the pdf failed, so progress still reaches 100 before the data
            // file is written.
            progress(listener, 3, total);
        }
        File dataFile = ArtifactFiles.colorDataFile(id);
        writeFile(dataFile, dataJson(entity).getBytes(StandardCharsets.UTF_8));
        return new DownloadInfo(id, lineArt, regionMap, pdf, dataFile, bytes[0], cached[0]);
    }

    /** The picture's data file: its id, first colour plan and number positions. */
    static String dataJson(ImgEntity entity) throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("id", entity.getId());
            // Only the first plan is kept; a plan string that isn't a JSON array raises
            // JSONException, turned into IOException below so callers see one error type.
            json.put("regions", new JSONArray(entity.getPlans()[0]));
            json.put("center", entity.getCenter());
            return json.toString();
        } catch (JSONException e) {
            throw new IOException("bad colour plan of " + entity.getId(), e);
        }
    }

    /** A picture URL as ImageUrlParser's template with both sizes filled in. */
    public static String sizedUrl(String url, int[] size) {
        // A null template means the URL could not be resolved; for line art or the region map that
        // fails the download.
        String template = ImageUrlParser.resolveUrl(url);
        if (template == null) {
            return null;
        }
        // Each replaceFirst fills the next placeholder: with size {1024, 2048} the first {size}
        // becomes 1024 and the second 2048; a template with one placeholder uses only size[0].
        return template.replaceFirst("\\{size\\}", String.valueOf(size[0]))
                .replaceFirst("\\{size\\}", String.valueOf(size[1]));
    }

    private static byte[] fetch(String url, long[] bytes, int[] cached) throws IOException {
        ImageCache cache = ImageCache.getInstance();
        byte[] data = cache.get(url);
        // A cache hit adds to cached but not to bytes, which counts network bytes only.
        if (data != null) {
            cached[0]++;
            return data;
        }
        data = fetchFromServer(url);
        bytes[0] += data.length;
        // Cached only after a full, non-empty answer, so a later download of the same URL is
        // served locally.
        cache.put(url, data);
        return data;
    }

    /** The body of a successful GET of the URL. */
    public static byte[] fetchFromServer(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = DataRepository.getInstance().getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx code or a missing body fails with the HTTP code in the message.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            byte[] data = body.bytes();
            // An empty body fails too, so no zero-byte file is ever written or cached.
            if (data.length == 0) {
                throw new IOException("empty answer for " + url);
            }
            return data;
        }
    }

    /** Writes through a temp file, so a broken write leaves no half file. */
    private static void writeFile(File file, byte[] data) throws IOException {
        // The temp file sits beside the target, so the last step is a rename within one folder.
        File tmp = new File(file.getParentFile(), file.getName() + ".part");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            // The partial temp file is removed before the error goes up.
            tmp.delete();
            throw e;
        }
        // The old file is removed first so an existing target can't block the rename; until the
        // rename succeeds, neither file exists.
        if (file.exists()) {
            file.delete();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("could not write " + file);
        }
    }

    private static void progress(ProgressListener listener, int done, int total) {
        if (listener != null) {
            // Integer division: 2 of 3 gives 66, not 67.
            listener.onProgress(done * 100 / total);
        }
    }

    /** What colouring needs besides the files: a colour plan and the number positions. */
    private static void requirePlan(ImgEntity entity) throws IOException {
        String[] plans = entity.getPlans();
        // Only plans[0] is checked, the plan dataJson writes.
        if (plans == null || plans.length == 0 || PlanParser.parse(plans[0]) == null) {
            throw new IOException("picture " + entity.getId() + " has no colour plan");
        }
        // An empty list of number positions fails the picture as well.
        if (CenterParser.parse(entity.getCenter()).isEmpty()) {
            throw new IOException("picture " + entity.getId() + " has no number positions");
        }
    }
}
