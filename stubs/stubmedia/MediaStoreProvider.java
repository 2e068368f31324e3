package stubmedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the device's media library: Android's MediaStore provider (authority "media").
 * It answers queries on the images, video and audio collections (content://media/<volume>/images|video|audio/media[/id])
 * from the image, video and audio files in one folder and its sub-folders; each sub-folder is a bucket. Selections and
 * sort orders run as SQL over a table rebuilt from the folder at each query. Video and audio lengths and frame sizes
 * are read from MP4-family files (other formats report 0); image sizes and orientation from the file.
 * insert() adds an empty file to the folder (a camera then writes into it through openFile()).
 *
 * Folder: setFolder(File), else the system property "stubmedia.folder", else external storage.
 * Under Robolectric: {@code Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).setFolder(dir)}.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int TYPE_AUDIO = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
    private static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private static final List<String> IMAGE_EXT = java.util.Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXT = java.util.Arrays.asList("mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "wmv", "mov", "mkv", "webm");
    private static final List<String> AUDIO_EXT = java.util.Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");
    private static final List<String> ISO_EXT = java.util.Arrays.asList("mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "mov", "m4a");

    private File folder;
    private SQLiteDatabase db;
    /** Ids stay with their file across scans and are never reused. */
    private final Map<String, Long> ids = new HashMap<String, Long>();
    /** Rows by path, kept while the file's date and length stay the same. */
    private final Map<String, ContentValues> rows = new HashMap<String, ContentValues>();
    /** The folder's files (path, length, date) when the table was last built. */
    private String scanned;

    @Override
    public boolean onCreate() {
        String dir = System.getProperty("stubmedia.folder");
        folder = dir != null ? new File(dir) : Environment.getExternalStorageDirectory();
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.MediaColumns.DATA + " TEXT, " + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.TITLE + " TEXT, " + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " INTEGER, " + MediaStore.MediaColumns.SIZE + " INTEGER, "
                + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, " + MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER, "
                + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER, " + MediaStore.MediaColumns.BUCKET_ID + " INTEGER, "
                + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, " + MediaStore.MediaColumns.ORIENTATION + " INTEGER, "
                + MediaStore.MediaColumns.WIDTH + " INTEGER, " + MediaStore.MediaColumns.HEIGHT + " INTEGER, "
                + MediaStore.MediaColumns.DURATION + " INTEGER, " + MediaStore.Audio.AudioColumns.ALBUM + " TEXT, "
                + MediaStore.Audio.AudioColumns.ALBUM_ID + " INTEGER, " + MediaStore.Audio.AudioColumns.ARTIST + " TEXT, "
                + MediaStore.Audio.AudioColumns.IS_MUSIC + " INTEGER, " + MediaStore.Audio.AudioColumns.IS_RINGTONE + " INTEGER, "
                + MediaStore.Audio.AudioColumns.IS_ALARM + " INTEGER, " + MediaStore.Audio.AudioColumns.IS_NOTIFICATION + " INTEGER)");
        return true;
    }

    /** The folder whose files make up the library. */
    public MediaStoreProvider setFolder(File folder) {
        synchronized (this) {
            this.folder = folder;
        }
        return this;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int type = typeOf(uri);
        // For a URI that is not an images, video or audio media URI this returns null, where
        // Android's provider throws.
        if (type == 0) {
            return null;
        }
        scan();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        qb.appendWhere(MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + type);
        String id = itemId(uri);
        if (id != null) {
            qb.appendWhere(" AND " + MediaStore.MediaColumns._ID + " = ");
            qb.appendWhereEscapeString(id);
        }
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int type = typeOf(uri);
        if (type == 0 || itemId(uri) != null) {
            return null;
        }
        // RELATIVE_PATH, IS_PENDING and every value except DATA and DISPLAY_NAME are ignored, and
        // a bare name lands in the folder's root, where Android files a new item under its
        // RELATIVE_PATH or the collection's standard directory.
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = path != null ? new File(path) : new File(folder, name != null ? name : "media_" + System.currentTimeMillis());
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        scan();
        Long id = ids.get(file.getAbsolutePath());
        if (id == null) {
            return null;
        }
        Uri collection = Uri.parse("content://" + uri.getAuthority() + "/" + uri.getPathSegments().get(0) + "/"
                + uri.getPathSegments().get(1) + "/media");
        getContext().getContentResolver().notifyChange(collection, null);
        return ContentUris.withAppendedId(collection, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null || itemId(uri) == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // For a collection URI this returns null, where Android's provider returns a directory
        // type such as vnd.android.cursor.dir/image.
        if (itemId(uri) == null) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        String mime = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mime = cursor.getString(0);
            }
            cursor.close();
        }
        return mime;
    }

    /** Rows follow the folder's files; they are not deleted or changed through the provider. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Android's MediaStore removes the matching rows and their files; this returns 0 and
        // removes nothing.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** images, video or audio from {@code <volume>/<kind>/media[/id]}; 0 for anything else. */
    private static int typeOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"media".equals(segments.get(2))) {
            return 0;
        }
        switch (segments.get(1)) {
            case "images":
                return TYPE_IMAGE;
            case "video":
                return TYPE_VIDEO;
            case "audio":
                return TYPE_AUDIO;
            default:
                return 0;
        }
    }

    private static String itemId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? segments.get(3) : null;
    }

    /** Rebuilds the table from the folder's media files when they changed. */
    private void scan() {
        List<File> files = new ArrayList<File>();
        collect(folder, files);
        Collections.sort(files);
        StringBuilder state = new StringBuilder();
        for (File file : files) {
            state.append(file.getAbsolutePath()).append(':').append(file.length()).append(':').append(file.lastModified()).append('\n');
        }
        if (state.toString().equals(scanned)) {
            return;
        }
        scanned = state.toString();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (File file : files) {
                String path = file.getAbsolutePath();
                ContentValues row = rows.get(path);
                if (row == null || row.getAsLong(MediaStore.MediaColumns.SIZE) != file.length()
                        || row.getAsLong(MediaStore.MediaColumns.DATE_TAKEN) != file.lastModified()) {
                    row = describe(file);
                    rows.put(path, row);
                }
                db.insert(TABLE, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else if (typeOfFile(child) != 0) {
                out.add(child);
            }
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static int typeOfFile(File file) {
        String ext = extension(file);
        if (IMAGE_EXT.contains(ext)) {
            return TYPE_IMAGE;
        }
        if (VIDEO_EXT.contains(ext)) {
            return TYPE_VIDEO;
        }
        return AUDIO_EXT.contains(ext) ? TYPE_AUDIO : 0;
    }

    /** Whether the file starts with an ISO media "ftyp" box, as MP4-family files do. */
    private static boolean isIsoMedia(File file) {
        byte[] head = new byte[8];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            return in.read(head) == 8 && "ftyp".equals(new String(head, 4, 4, "US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }

    /** One library row for a file, as the media scanner would describe it. */
    private ContentValues describe(File file) {
        String path = file.getAbsolutePath();
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        int type = typeOfFile(file);
        String ext = extension(file);
        String name = file.getName();
        String title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        File parent = file.getParentFile();
        long bucketId = parent.getAbsolutePath().toLowerCase(Locale.US).hashCode();

        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.TITLE, title);
        String kind = type == TYPE_IMAGE ? "image" : type == TYPE_VIDEO ? "video" : "audio";
        // The subtype is the extension with only jpg and mp3 renamed, so mov gives video/mov and
        // mkv gives video/mkv, where Android reports video/quicktime and video/x-matroska.
        row.put(MediaStore.MediaColumns.MIME_TYPE, kind + "/" + ("jpg".equals(ext) ? "jpeg" : "mp3".equals(ext) ? "mpeg" : ext));
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // DATE_ADDED and DATE_MODIFIED are the modification time in seconds and DATE_TAKEN the
        // same time in milliseconds; Android sets DATE_ADDED when the item is first added and
        // takes DATE_TAKEN from image or video metadata.
        row.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        row.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        int orientation = 0;
        int width = 0;
        int height = 0;
        long duration = 0;
        if (type == TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
            try {
                orientation = new ExifInterface(path).getRotationDegrees();
            } catch (IOException e) {
                orientation = 0;
            }
        } else if (ISO_EXT.contains(ext) && isIsoMedia(file)) {
            try {
                IsoFile iso = new IsoFile(path);
                MovieBox movie = iso.getMovieBox();
                if (movie != null && movie.getMovieHeaderBox() != null) {
                    duration = movie.getMovieHeaderBox().getDuration() * 1000 / movie.getMovieHeaderBox().getTimescale();
                    for (TrackBox track : movie.getBoxes(TrackBox.class)) {
                        width = Math.max(width, (int) track.getTrackHeaderBox().getWidth());
                        height = Math.max(height, (int) track.getTrackHeaderBox().getHeight());
                    }
                }
                iso.close();
            } catch (Exception e) {
                duration = 0;
            }
        }
        row.put(MediaStore.MediaColumns.ORIENTATION, orientation);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.MediaColumns.DURATION, duration);
        if (type == TYPE_AUDIO) {
            // Android reads album and artist from the file's tags and sets IS_RINGTONE, IS_ALARM
            // and IS_NOTIFICATION for files in the standard Ringtones, Alarms and Notifications
            // folders; here the album is the folder, the artist is unknown and every file counts
            // as music.
            row.put(MediaStore.Audio.AudioColumns.ALBUM, parent.getName());
            row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, bucketId);
            row.put(MediaStore.Audio.AudioColumns.ARTIST, MediaStore.UNKNOWN_STRING);
            row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
            row.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, 0);
            row.put(MediaStore.Audio.AudioColumns.IS_ALARM, 0);
            row.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, 0);
        }
        return row;
    }
}
