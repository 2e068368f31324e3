/*
 * Turns MediaStore rows into the editor's image and video media items, and fills in video rotation
 * and size with FFmpegMediaMetadataRetriever. queryMediaItem reads a content URI into a
 * MediaStoreEntry. buildImageItem or buildVideoItem then expands that entry with a second
 * MediaStore query, keyed by id or by file path, and each returns null when the entry or its file
 * URI is null. updateRotations works on a list of already built items, probes each file in turn
 * and drops the ones whose data source cannot be set. The cursor helpers build per-row content
 * URIs from the _ID column.
 */
package com.prirara.video.editor.effect.gallery.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.nordavia.lib.media.DMMediaItemRes;
import org.nordavia.lib.service.DMImageMediaItem;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class GalleryMediaUtils {

	/**
	 * The cursor must be on a row and include _ID; an id of "42" on the images base gives that
	 * base URI with "/42" appended.
	 */
	private static Uri buildItemUri(Cursor c, Uri baseUri) {
        int idColumnIndex = c.getColumnIndex(MediaStore.MediaColumns._ID);
        String id = c.getString(idColumnIndex);
        Uri imageUri = Uri.withAppendedPath(baseUri, id);
        return imageUri;
    }
	
	public static Uri imageUri(Cursor c) {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return buildItemUri(c, baseUri);
    }
	
	/**
	 * The cursor's projection must contain the DURATION column, and the value is read as an int.
	 */
	public static int getDuration(Cursor c) {
        int duration = c.getInt(c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
        return duration;
    }

    public static Uri videoUri(Cursor c) {
        Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return buildItemUri(c, baseUri);
    }
    
    /**
     * One retriever serves every item and is released in the finally block. Each element is cast
     * to BMVideoMediaItem before the null check. An element of another type therefore throws
     * ClassCastException, which the outer catch absorbs, so the loop ends and the failed items are
     * not removed.
     */
    public static void updateRotations(Context context,List<DMMediaItemRes> mmirList){
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        try {
            if(mmirList != null){
                List<DMMediaItemRes> failed = new ArrayList<DMMediaItemRes>();
                for(DMMediaItemRes mmir : mmirList){
                    BMVideoMediaItem vmir = (BMVideoMediaItem)mmir;
                    if(mmir != null){

                    	try{
                    		mmr.setDataSource(mmir.getPath());
                    	}catch(IllegalArgumentException ex){
                    		ex.printStackTrace();
                    		failed.add(mmir) ;
                    		continue;
                    	}
                        // After a failed setDataSource the item is skipped, and it is removed
                        // from the list once the loop has finished.
                        int rotation = 0 ; 
                        String s = mmr.extractMetadata("rotate") ; 
                        // A missing "rotate" key leaves the rotation at 0. Integer.parseInt throws
                        // NumberFormatException when the value is not numeric. The outer catch then
                        // ends the whole loop, so every later item keeps its old rotation.
                        if(s != null)
                            rotation = Integer.parseInt(s); 
                        // Brings negative angles into range by whole turns, so -90 becomes 270 and
                        // -450 becomes 270.
                        while(rotation<0){
                            rotation+=360 ; 
                        }
                        
                        // Subtracts only while the angle is strictly above 360, so 450 becomes 90
                        // but 360 itself is kept as 360.
                        while(rotation > 360){
                        	rotation-=360 ; 
                        }
                        
                        int width = vmir.getWidth() ; 
                        int height = vmir.getHeight() ; 
                                                
                        // Width and height are read from the file only when the item has none. If
                        // a key is missing, Integer.parseInt(null) throws NumberFormatException,
                        // which ends the loop through the outer catch.
                        if(width == 0 || height == 0){
                            s = mmr.extractMetadata("video_width")  ; 
                            width = Integer.parseInt(s);
                            s = mmr.extractMetadata("video_height")  ; 
                            height = Integer.parseInt(s);

                            vmir.setHeight(height);
                            vmir.setWidth(width);
                        }
                        
                        mmir.setRotation(rotation);
                    }
                }
                // Removal waits until iteration is done, because removing from mmirList inside the
                // for-each loop would fail with ConcurrentModificationException.
                mmirList.removeAll(failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure in release is only printed, so the method never throws from its cleanup.
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Each row overwrites the same entry, so the last row visited wins. With DATE_TAKEN DESC that
	 * is the oldest row, and for a single-item URI it is the only row. A null cursor yields an
	 * entry holding just the URI, while an empty cursor yields null.
	 */
	public  static MediaStoreEntry queryMediaItem(Context context, Uri uri) {
        final String[] THUMB_PROJECTION = {
                MediaStore.MediaColumns.DATA
                , MediaStore.MediaColumns._ID
                , MediaStore.Video.VideoColumns.DURATION
                , MediaStore.Images.Media.DATE_TAKEN};
        
        String sortOrder =  MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor cursor = context.getContentResolver().query(uri,THUMB_PROJECTION,null,null, sortOrder);
        MediaStoreEntry msMediaEntry = new MediaStoreEntry(uri);
        if (cursor != null) {
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                	msMediaEntry.setFileUri(toFileUri(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))));
                    msMediaEntry.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
                    // The video URI is always built from the id on the external video base, even
                    // when the row came from the images table.
                    msMediaEntry.setVideoUri(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(""+msMediaEntry.getId())
                                    .build().toString());
                    msMediaEntry.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
                    // The entry is always flagged as video and not image, whatever kind of URI was
                    // queried.
                    msMediaEntry.setVideo(true);
                    msMediaEntry.setImage(false); 
                } while (cursor.moveToNext());
            }
            else
            	msMediaEntry = null ; 
            cursor.close();
        }
        
        return msMediaEntry;
    }
	
	private static Uri toFileUri(String path) {
        return Uri.parse("file://"+path) ; 
    }
	
	/**
	 * Id and path come straight from the entry. The id is concatenated into the where clause
	 * rather than bound. If no row matches, the item is returned with only id and path set.
	 */
	public static DMImageMediaItem buildImageItem(Context context, MediaStoreEntry msMediaEntry){
        if(msMediaEntry == null || msMediaEntry.getFileUri() == null)
            return null;
        
        DMImageMediaItem item = new DMImageMediaItem() ; 
        item.setId(Integer.toString(msMediaEntry.getId())) ; 
        item.setPath(msMediaEntry.getFileUri().getPath());
        
        ContentResolver cr = context.getContentResolver();
        Uri uriPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projString = new String[] {
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
        };

        String whereClause = MediaStore.Images.Media._ID + " = " + msMediaEntry.getId();
        String[] whereValues = null ;
        Cursor cursor = cr.query(uriPath, projString, whereClause, whereValues, null);


        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int bucktIdIndex = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int bucketNameIndex = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int dataModifiedIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                int orientationColumnIndex = cursor.
                        getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
                int sizeColumnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
				item.setBucketId(cursor.getString(bucktIdIndex)) ; 
				item.setBucketName(cursor.getString(bucketNameIndex)) ; 
				// DATE_MODIFIED is stored in seconds and the item keeps milliseconds, so 5 becomes
				// 5000.
				item.setDateModified(cursor.getLong(dataModifiedIndex)*1000L) ; 
				// The MediaStore orientation value is used directly as the item's rotation in
				// degrees.
				item.setRotation(cursor.getInt(orientationColumnIndex)) ; 
				item.setSize(cursor.getInt(sizeColumnIndex)) ; 

            }
            cursor.close();
        }
        
        return item ; 
    }
	
	/**
	 * Starts from the entry's duration, path and id, then looks up the video row by its DATA path,
	 * which is passed as a bound argument.
	 */
	public static BMVideoMediaItem buildVideoItem(Context context, MediaStoreEntry msMediaEntry) {
        if(msMediaEntry == null || msMediaEntry.getFileUri() == null)
            return null;

        BMVideoMediaItem mediaItem = new BMVideoMediaItem();
        
        mediaItem.setDuration(msMediaEntry.getDuration());
		mediaItem.setPath(msMediaEntry.getFileUri().getPath());
		mediaItem.setId(Integer.toString(msMediaEntry.getId()));



        ContentResolver cr = context.getContentResolver();
        Uri uriPath = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projString = new String[] {
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT,
        };

        String whereClause = MediaStore.Video.VideoColumns.DATA+" = ?" ;
        String[] whereValues = {mediaItem.getPath()} ;
        Cursor cursor = cr.query(uriPath, projString, whereClause, whereValues, null);
        if (cursor != null) {
            cursor.getCount() ; 
        }
        if (cursor != null && cursor.moveToFirst()) {
            int bucktIdIndex = cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int bucketNameIndex = cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int durationIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
            int dataModifiedIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED);
            int widthColumnIndex = cursor.
                    getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH);
            int heightColumnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT);

            // The duration from the MediaStore row replaces the entry's duration once the item
            // passes the checks below.
            long totalTime=cursor.getLong(durationIndex);
            String videoPath=mediaItem.getPath();
            final String[] SUPPORTED_EXTENSIONS = new String[]{
                    "mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2","wmv"
            };


            // A file that is missing on disk yields null, and the cursor is closed first because
            // this return skips the close at the end.
            File file = new File(videoPath);
            if(!file.exists()) {
                cursor.close();
                return null;
            }
            // Only clips of at least 1000 ms are checked for an extension and given bucket, date
            // and size fields. Shorter clips return with the entry's values only. For "clip.MP4"
            // the extension "MP4" matches "mp4" case-insensitively, while "clip" with no dot
            // returns null.
            if(totalTime>=1000) {
                int index = videoPath.lastIndexOf(".");
                if (index < 0) {
                    cursor.close();
                    return null;
                }
                String ext = videoPath.substring(index + 1);
                boolean isValid = false;
                for (String s : SUPPORTED_EXTENSIONS) {
                    if (s.equalsIgnoreCase(ext)) {
                        isValid = true;
                        break;
                    }
                }
                if (isValid) {
                    mediaItem.setBucketId(cursor.getString(bucktIdIndex));
                    mediaItem.setBucketName(cursor.getString(bucketNameIndex));
                    mediaItem.setPath(videoPath);
                    mediaItem.setDuration(totalTime);

                    mediaItem.setDateModified(cursor.getLong(dataModifiedIndex) * 1000L);
                    mediaItem.setWidth(cursor.getInt(widthColumnIndex));
                    mediaItem.setHeight(cursor.getInt(heightColumnIndex));
                }
                else {
                    cursor.close();
                    return null;
                }
            }

        }
        // Closes the cursor on the paths that fall through: no matching row, a short clip, or a
        // valid one.
        if (cursor != null) {
            cursor.close();
        }
        
        // When no row matched, the item still carries the entry's duration, path and id.
        return mediaItem ; 
    }

}
