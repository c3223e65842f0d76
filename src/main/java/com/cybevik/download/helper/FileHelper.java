/*
 * Collects helpers around saved media. It parses pages loaded with jsoup, reading JSON embedded in
 * script tags with JsonPath to get image and video urls, captions and availability. It also
 * fetches, scales and saves bitmaps into the cache directory, and copies, deletes, shares and
 * media-scans files in the save directory. The context given to the constructor supplies the cache
 * directory, resources, strings and the FileProvider. copyToSaveDir and deleteFiles call
 * scanMediaFile so the media store learns of the change. The parsing methods let JsonPath and
 * index errors propagate, while downloadBitmap, saveBitmap, saveThumbnail and copyToSaveDir print
 * the exception and return null or an empty string.
 */
package com.cybevik.download.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.palette.graphics.Palette;

import com.cybevik.download.model.DownloadFile;
import com.cybevik.download.model.ParsedMedia;
import com.jayway.jsonpath.JsonPath;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FileHelper {
    private Context context;




    public FileHelper(Context context) {
        this.context = context;
    }

    /**
     * Cuts everything after the first listed extension found, checking in the listed order.
     * Example: "clip.mp4?x=1" becomes "clip.mp4"; a name with none of them is returned unchanged.
     */
    public String trimAfterExtension(String source) {

        String[] extensions = {".mp4", ".mov", ".jpg", ".jpeg", ".png"};

        for (String e: extensions) {
            if (source.contains(e)) {
                return source.split(e)[0] + e;
            }
        }

        return source;
    }

    /**
     * The file must lie under a path the FileProvider with authority <package>.provider is
     * configured for, otherwise getUriForFile throws. The type comes from the extension at the end
     * of the content uri.
     */
    public void shareFile(final File file) {

        Uri videoUri = FileProvider.getUriForFile(context, FileDownloadHelper.getAppContext().getPackageName() + ".provider", file);

        String mime = getMimeType(videoUri.toString());

        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_SEND);
        // The stream is the provider's content uri; a file uri may not leave the app.
        i.putExtra(Intent.EXTRA_STREAM, videoUri);
        // NEW_TASK lets the chooser start from a non-activity context; the grant flags pass access
        // to the uri to the receiving app.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.setDataAndType(videoUri, mime);

        context.startActivity(Intent.createChooser(i, context.getString(com.cybevik.download.AppStrings.share_file)));
    }

    /**
     * Reads the first script tag whose markup contains graphql, taking the text from its first '{'
     * to its last '}' as JSON, and returns one entry per sidecar child edge. Each entry gets the
     * edge's first display_url, which must exist, and its first video_url if any. Later matching
     * scripts are ignored, and an empty list comes back when none matches.
     */
    public List<ParsedMedia> extractSidecarMedia(Document doc) {

        List<ParsedMedia> urls = new ArrayList<>();

        for (Element script : doc.getElementsByTag("script")) {
            if (script.toString().contains("graphql")) {
                String mediaResponse = script.toString();
                // A matching script with no '{' makes indexOf return -1 and substring throw.
                mediaResponse = mediaResponse.substring(mediaResponse.indexOf("{"), mediaResponse.lastIndexOf("}") + 1);

                ArrayList<Object> edges = JsonPath.parse(mediaResponse).read("$..edge_sidecar_to_children.edges.*");

                for (int c= 0; c < edges.size(); c++) {
                    ParsedMedia parsedMedia = new ParsedMedia();

                    ArrayList<Object> imgs = JsonPath.parse(edges.get(c)).read("$..display_url");
                    parsedMedia.setDisplayUrl(imgs.get(0).toString());

                    ArrayList<Object> videos = JsonPath.parse(edges.get(c)).read("$..video_url");
                    for (Object video : videos) {
                        parsedMedia.setVideoUrl(video.toString());
                        break;
                    }

                    urls.add(parsedMedia);
                }

                break;
            }
        }

        return urls;
    }

    /**
     * Parses the first script containing csrf_token after stripping every ';' and the
     * window._sharedData assignment, and returns the first caption text. With no caption it
     * returns the raw title; with no such script it returns the title with newlines turned into
     * spaces.
     */
    public String extractCaption(Document doc) {
        for (Element script : doc.getElementsByTag("script")) {
            if (script.toString().contains("csrf_token")) {
                String sharedData = script.data().replaceAll(";", "").replaceAll("window._sharedData = ", "").trim();
                ArrayList<Object> captions = JsonPath.parse(sharedData).read("$..edge_media_to_caption..text");

                if (captions.size() > 0 ) {
                    return captions.get(0).toString();
                } else {
                    return doc.title();
                }
            }
        }

        return doc.title().replaceAll("\n", " ");
    }


    public String getFileNameFromUrl(final String url) {

        try {

            URI uri = new URI(url);

            String path = uri.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);

            return trimAfterExtension(name);

        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }

    }



    /**
     * Maps the extension MimeTypeMap finds at the end of the url to a MIME type; the result is
     * null when the extension is unknown.
     */
    public String getMimeType(final String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null)
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return null;
    }

    /**
     * Case-insensitive prefix check against two fixed https hosts, with and without www; http urls
     * and other subdomains return false.
     */
    public boolean isInstagramUrl(String url) {
        return url.toLowerCase().startsWith("https://www.instagram.com") || url.toLowerCase().startsWith("https://instagram.com");
    }


    /**
     * Null or empty paths are ignored, which copyToSaveDir relies on after a failed copy. The MIME
     * type is left null for the scanner to infer, and the completion callback does nothing.
     */
    public void scanMediaFile(String path) {
        if (path == null || "".equals(path)) return;
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {}
                });
    }

    /**
     * Rounds the screen width in dp divided by lengthDp to the nearest whole number. Example: 1080
     * px at density 3 is 360 dp; lengthDp 100 gives 3.6 + 0.5 = 4.1, truncated to 4 columns.
     */
    public int getColumnCount(float lengthDp) {
        Resources r = context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density / lengthDp + 0.5);
    }

    /**
     * Same script selection and cleanup as extractCaption. Returns the first video_url found
     * anywhere in that JSON, or null when it has none or no script matches.
     */
    public String findVideoUrl(final Document doc) {
        for (Element script : doc.getElementsByTag("script")) {
            if (script.toString().contains("csrf_token")) {
                String sharedData = script.data().replaceAll(";", "");
                sharedData = sharedData.replaceAll("window._sharedData = ", "").trim();
                ArrayList<Object> videoUrls = JsonPath.parse(sharedData).read("$..video_url");
                if (videoUrls.size() > 0) {
                    return videoUrls.get(0).toString();
                }
                break;
            }
        }

        return null;
    }

    /**
     * Matches fixed page texts. With searchCaption false, a page marked "is_private":true also
     * counts as unavailable. The last check reads doc.title() rather than the full markup.
     */
    public boolean isAccountUnavailable(final Document doc, boolean searchCaption) {

        if (searchCaption) {
            if (doc.toString().contains("Sorry, this page isn't available")) {
                return true;
            } else if (doc.toString().contains("This Account is Private")) {
                return true;
            } else return doc.title().contains("Page Not Found");
        } else {
            if(doc.toString().contains("\"is_private\":true")) {
                return true;
            } else if (doc.toString().contains("Sorry, this page isn't available")) {
                return true;
            } else if (doc.toString().contains("This Account is Private")) {
                return true;
            } else return doc.title().contains("Page Not Found");
        }
    }

    /**
     * Like extractSidecarMedia but yields at most one entry, built from the first display_url and
     * first video_url anywhere in the first graphql script. For a multi-item post it therefore
     * takes the first item found in document order.
     */
    public List<ParsedMedia> extractFirstPostMedia(Document doc) {

        List<ParsedMedia> urls = new ArrayList<>();

        for (Element script : doc.getElementsByTag("script")) {
            if (script.toString().contains("graphql")) {
                String mediaResponse = script.toString();
                mediaResponse = mediaResponse.substring(mediaResponse.indexOf("{"), mediaResponse.lastIndexOf("}") + 1);

                ParsedMedia parsedMedia = new ParsedMedia();

                ArrayList<Object> imgs = JsonPath.parse(mediaResponse).read("$..display_url");
                parsedMedia.setDisplayUrl(imgs.get(0).toString());

                ArrayList<Object> videos = JsonPath.parse(mediaResponse).read("$..video_url");
                for (Object video : videos) {
                    parsedMedia.setVideoUrl(video.toString());
                    break;
                }

                urls.add(parsedMedia);

                break;
            }
        }

        return urls;
    }

    /**
     * Opens an HTTP connection and decodes the body. A null url or any exception gives null, and
     * decodeStream itself returns null for data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {

        if (url != null) {

            try {
                URL url1 = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // The stream is closed and the connection released once decoded.
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else {

            return null;

        }


    }

    /**
     * Writes a JPEG at quality 100 into cache/bitmaps under the name derived from the url,
     * replacing a file of the same name. Returns the path, or null on an IO failure.
     */
    public String saveBitmap(Bitmap bitmap, String url) {

        File path = new File(context.getCacheDir() + File.separator + "bitmaps");
        if (!path.exists()) path.mkdir();

        File bitmapFile = new File(path.getPath() + File.separator + getFileNameFromUrl(url));
        try (FileOutputStream out = new FileOutputStream(bitmapFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return bitmapFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    public String saveThumbnail(Bitmap bitmap) {

        // Scales so the longer side becomes 150 px with the aspect ratio kept, enlarging small
        // images too. Example: 600x300 gives scale min(0.25, 0.5) = 0.25 and a 150x75 thumbnail;
        // 100x50 gives 1.5 and the same size.
        float width = 150f;

        float scale = Math.min(width / bitmap.getWidth(),
                width/ bitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File path = new File(context.getCacheDir() + File.separator + "thumbnail");
        if (!path.exists()) path.mkdir();

        File bitmapFile = new File(path + File.separator + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(bitmapFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return bitmapFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the vibrant swatch's color, and the light vibrant one only when that gave 0. Returns 0 if neither yields
     * one. A null bitmap gets the fixed #FF4081.
     */
    public int extractDominantColor(Bitmap bitmap) {

        if (bitmap != null) {

            int dominantColor = 0;

            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch vibrant = palette.getVibrantSwatch();
            if (vibrant != null) {
                dominantColor = vibrant.getRgb();
            }

            if (dominantColor == 0) {
                Palette.Swatch vibrantLight = palette.getLightVibrantSwatch();
                if (vibrantLight != null) {
                    dominantColor = vibrantLight.getRgb();
                }
            }

            return dominantColor;
        }

        return Color.parseColor("#FF4081");
    }

    /**
     * Same folder as StorageConstants.saveDir; mkdir creates only the last level.
     */
    public File getAppDirectory() {
        File storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "HyperSaver");
        if(!storageDir.exists()) storageDir.mkdir();
        return storageDir;
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public Bitmap decodeBitmapFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Copies into saveDir under the source's name, overwriting any file there. Returns "" if the
     * copy fails, and a destination already created is deleted again.
     */
    public String copyToSaveDir(File sourceFile) {

        String outputFilePth = "";

        FileChannel src = null;
        FileChannel dst = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            File destFile = new File(StorageConstants.saveDir + File.separator + sourceFile.getName());
            // A false result from createNewFile for an existing file is ignored; the
            // FileOutputStream then truncates it.
            destFile.createNewFile();

            // The path is recorded before copying so the catch can delete a partly written
            // destination.
            outputFilePth = destFile.getPath();

            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);

            src = fis.getChannel();
            dst = fos.getChannel();
            src.transferTo(0, src.size(), dst);

        } catch (Throwable t) {
            t.printStackTrace();
            if (!outputFilePth.isEmpty()) {
                new File(outputFilePth).delete();
                outputFilePth = "";
            }
        } finally {
            try {
                fis.close();
            } catch (Throwable t) {
                // Nothing to do
            }
            try {
                fos.close();
            } catch (Throwable t) {
                // Nothing to do
            }
            try {
                if (src != null && src.isOpen()) {
                    src.close();
                }
            } catch (Throwable t) {
                // Nothing to do
            }
            try {
                if (dst != null && dst.isOpen()) {
                    dst.close();
                }
            } catch (Throwable t) {
                // Nothing to do
            }
            // Runs on failure too, with an empty path that scanMediaFile ignores.
            scanMediaFile(outputFilePth);
        }

        return outputFilePth;

    }


    public void deleteFiles(List<DownloadFile> itemsToDelete) {

        // Items are handled in list order; a null saved path throws and stops the loop for the
        // rest.
        for (int i = 0; i  < itemsToDelete.size(); i++) {

            // getSavedPath() is taken as a local file path. Missing files are skipped and the
            // delete result is ignored.
            File checkFile = new File(itemsToDelete.get(i).getSavedPath());

            scanMediaFile(checkFile.getPath());

            if (checkFile.exists()) {
                checkFile.delete();
            }
        }
    }

}
