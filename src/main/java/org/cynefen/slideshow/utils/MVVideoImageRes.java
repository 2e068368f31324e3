/*
 * Describes one slideshow picture: its media item, optional filter, border and transition,
 * square-fitting and background options, timing, and placement values such as origin, translation
 * and scale. Cache keys come from the media item's id and key plus the square-with-blur choice.
 * updateFilterCachePath fixes the filtered variant's key on the object. The object travels as a
 * Parcelable whose write and read sides must keep one field order; the held bitmap does not travel
 * and is decoded on demand by loadBitmap.
 */
package org.cynefen.slideshow.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.Random;

import org.nordavia.instafilter.res.FilterRes;
import org.nordavia.lib.bitmap.BitmapTransformUtils;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.material.Material;
import org.nordavia.lib.service.DMImageMediaItem;
import org.cynefen.slideshow.res.border.MVWBBorderRes;
import org.cynefen.slideshow.res.trans.MVTransRes;
import org.cynefen.slideshow.saveVideo.VideoCodecConfig;
import org.cynefen.slideshow.ui.activity.TempDirHelper;

public class MVVideoImageRes implements Parcelable {
    /**
     * Held thumbnail; it is not parcelled, so an instance read from a Parcel starts without one.
     */
    public Bitmap bitmap;
    /**
     * Set from the clock, the object's hash and a random number in the default constructor; the
     * Parcel constructor restores it instead, while copy gets a fresh one.
     */
    public String uid = null;
    public String iconPath = null;
    public String cachePath = null;
    public int kind = 0;
    public boolean fitToSquare = true;     // Make this image a square.
    public int scale = 3;
    public boolean blurBackground = true;
    public int blurRadius = 16;
    public int backgroundColor = Color.BLACK;
    /**
     * Null until updateFilterCachePath runs; it is parcelled, so the key survives a round trip.
     */
    public String filterCachePath = null;
    public int durationMs = 3000;
    public int startMs = 0;
    public boolean enabled = true;
    public PointF origin = new PointF(0.0F, 0.0F);
    public PointF translation = new PointF(0.0F, 0.0F);
    public float pivotX;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float alpha = 1.0f;
    /**
     * Kept for parcelling: writeToParcel overwrites it from filter, and the Parcel constructor
     * rebuilds filter from it.
     */
    public MVGPUFilterType filterType = MVGPUFilterType.NOFILTER;
    public FilterRes filter;
    public MVWBBorderRes border = null;
    public MVTransRes transition;
    public DMImageMediaItem mediaItem;

    public boolean isBlurBackground() {
        return blurBackground;
    }

    /**
     * A recycled bitmap counts as absent.
     */
    public boolean hasValidBitmap() {
        return (bitmap != null) && !bitmap.isRecycled();
    }

    public MVVideoImageRes() {
        super();
        uid = "Res" + System.nanoTime() + hashCode() + new Random(System.nanoTime()).nextInt(10000);
    }

    /**
     * Key for the built, unfiltered image: <tempPath>/<mediaId>_<mediaKey>.data, with blur
     * appended only when the image is squared on a blurred background, e.g. id 42 and key 7 give
     * <tempPath>/42_7.datablur. Border, rotation, background colour and filter are not part of it.
     */
    public String buildCachePath() {
        String path = TempDirHelper.tempPath + File.separator +
                getMediaId() + "_" + getMediaKey() + ".data";

        if(fitToSquare && isBlurBackground()) {
            path += "blur";
        }
        return path;
    }

    public MVWBBorderRes getBorder() {
        return border;
    }

    public void setMediaItem(DMImageMediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public DMImageMediaItem getMediaItem() {
        return mediaItem;
    }

    public FilterRes getFilter() {
        return filter;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isFitToSquare() {
        return fitToSquare;
    }

    public void setFitToSquare(boolean fitToSquare) {
        this.fitToSquare = fitToSquare;
    }

    public String getFilterCachePath() {
        return filterCachePath;
    }

    /**
     * Returns the held bitmap while it is usable; otherwise decodes the icon file, then the media
     * file if the icon gave nothing, each sampled to qualityLevel, and keeps the result in bitmap
     * so later calls reuse it. When neither path is set nothing is decoded and the field is
     * returned as it stands.
     */
    public Bitmap loadBitmap() {
        if( bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        else{
            if(iconPath != null){
                Log.i("SlideShow","Load icon "+getMediaId()+" !!!");
                Bitmap decoded = BitmapTransformUtils.decodeSampledBitmap(iconPath, VideoCodecConfig.qualityLevel);
                if(bitmap != null && !bitmap.isRecycled()){
                    decoded.recycle();
                }else{
                    bitmap = decoded;
                }
            }

            if(bitmap == null || bitmap.isRecycled()){
                String originPath = getMediaPath();
                if(originPath != null){
                    Log.i("SlideShow","Load icon "+getMediaId()+" !!!");
                    Bitmap decoded = BitmapTransformUtils.decodeSampledBitmap(originPath, VideoCodecConfig.qualityLevel);
                    if(bitmap != null && !bitmap.isRecycled()){
                        decoded.recycle();
                    }else{
                        bitmap = decoded;
                    }
                }
            }
            return bitmap;
        }
    }

    public String getMediaPath() {
        return (mediaItem != null) ? mediaItem.getPath() : null;
    }

    public long getMediaId() {
        // Long.parseLong throws NumberFormatException for a non-numeric item id; without a media
        // item the id is 0, so all such resources share the 0_ prefix in buildCachePath.
        return (mediaItem != null) ? Long.parseLong(mediaItem.getId()) : 0;
    }

    // Falls back to this resource's own hash when no media item is attached
    public int getMediaKey() {
        // Without a media item this is the object's identity hash, as the class does not override
        // hashCode, so copies and parcelled instances get different cache paths.
        return (mediaItem != null) ? mediaItem.hashCode() : hashCode();
    }

    public int getMediaOrientation() {
        // 0 means no rotation; buildBitmap otherwise rotates by this many degrees.
        return (mediaItem != null) ? mediaItem.getOrientation() : 0;
    }

    /**
     * Appends _filter to the build path, e.g. <tempPath>/42_7.datablur_filter, and stores it so
     * getFilterCachePath and getDisplayPath return it afterwards.
     */
    public String updateFilterCachePath() {
        filterCachePath = buildCachePath();
        filterCachePath += "_filter";
        return filterCachePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a new resource with a fresh uid that shares the bitmap, media item, filter, border,
     * transition and the origin and translation PointF objects, so changing those objects in place
     * affects both. iconPath and both cache-path fields are not copied and start null.
     */
    public MVVideoImageRes copy() {
        MVVideoImageRes self = new MVVideoImageRes();
        self.kind = this.kind;
        self.bitmap = this.bitmap;
        self.blurBackground = this.blurBackground;
        self.backgroundColor = this.backgroundColor;
        self.durationMs = this.durationMs;
        self.startMs = this.startMs;
        self.transition = this.transition;
        self.mediaItem = this.mediaItem;

        self.enabled = this.enabled;
        self.scaleX = this.scaleX;
        self.scaleY = this.scaleY;
        self.origin = this.origin;
        self.translation = this.translation;
        self.pivotX = this.pivotX;
        self.alpha = this.alpha;
        self.filter = this.filter;
        self.border = this.border;

        self.fitToSquare = this.fitToSquare;
        self.scale = scale;
        self.blurBackground = this.blurBackground;
        self.blurRadius = this.blurRadius;
        self.backgroundColor = this.backgroundColor;
        self.filterType = this.filterType;
        return self;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDurationMs(){
        return durationMs;
    }

    /**
     * With an active filter this is the filtered key, which stays null until updateFilterCachePath
     * has run; otherwise it is the build key.
     */
    public String getDisplayPath() {
        if(filter != null && filter.getFilterType() != MVGPUFilterType.NOFILTER) {
            return getFilterCachePath();
        }
        return buildCachePath();     // 带边框
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public PointF getTranslation() {
        return translation;
    }

    public PointF getOrigin() {
        return origin;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setTranslation(PointF translation) {
        this.translation = translation;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
    }

    public MVTransRes getTransition() {
        return transition;
    }

    public int getTransitionDurationMs(){
        // 0 without a transition, else the transition's getPosition value.
        return transition == null ? 0 : transition.getPosition();
    }

    public void setTransition(MVTransRes transition) {
        this.transition = transition;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them, so adding or moving
     * one means changing both; bitmap, kind and cachePath are not written, and the filter travels
     * only as its type.
     */
    @Override
    public void writeToParcel(Parcel desc, int flags) {
        desc.writeString(uid);
        desc.writeString(iconPath);
        desc.writeString(filterCachePath);

        desc.writeInt(fitToSquare ? 1 : 0);
        desc.writeInt(scale);
        desc.writeInt(blurBackground ? 1 : 0);
        desc.writeInt(blurRadius);
        desc.writeInt(backgroundColor);

        desc.writeInt(durationMs);
        desc.writeInt(startMs);
        desc.writeInt(enabled ? 1 : 0);
        desc.writeFloat(scaleX);
        desc.writeFloat(scaleY);
        desc.writeFloat(pivotX);
        desc.writeFloat(alpha);
        desc.writeParcelable(origin, flags);
        desc.writeParcelable(translation, flags);
        desc.writeParcelable(transition, flags);
        desc.writeParcelable(border, flags);

        // Refreshes filterType from filter first, NOFILTER when there is none, so writing also
        // changes this field.
        filterType = MVGPUFilterType.NOFILTER;
        if(filter != null){
            filterType = filter.getFilterType();
        }
        desc.writeParcelable(filterType,flags);
        desc.writeParcelable(mediaItem,flags);

    }

    public int getStartMs() {
        return startMs;
    }

    public String getIconPath(){
        return iconPath;
    }

    /**
     * createFromParcel delegates to the Parcel constructor, as the Parcelable contract expects.
     */
    public static final Parcelable.Creator<MVVideoImageRes> CREATOR = new Parcelable.Creator<MVVideoImageRes>() {

        @Override
        public MVVideoImageRes createFromParcel(Parcel in) {
            return new MVVideoImageRes(in);
        }

        @Override
        public MVVideoImageRes[] newArray(int size) {
            return new MVVideoImageRes[size];
        }

    };

    /**
     * Reads in writeToParcel's order without running the default constructor, so uid comes from
     * the Parcel.
     */
    protected MVVideoImageRes(Parcel in) {
        uid = in.readString();
        iconPath = in.readString();
        filterCachePath = in.readString();

        fitToSquare = in.readInt() != 0;
        scale = in.readInt();
        blurBackground = in.readInt() != 0;
        blurRadius = in.readInt();
        backgroundColor = in.readInt();

        durationMs = in.readInt();
        startMs = in.readInt();
        enabled = in.readInt()!=0;
        scaleX = in.readFloat();
        scaleY = in.readFloat();
        pivotX = in.readFloat();
        alpha = in.readFloat();
        origin = in.readParcelable(PointF.class.getClassLoader());
        translation = in.readParcelable(PointF.class.getClassLoader());
        transition = in.readParcelable(MVTransRes.class.getClassLoader());
        border = in.readParcelable(MVWBBorderRes.class.getClassLoader());

        filterType = in.readParcelable(MVGPUFilterType.class.getClassLoader());
        // Rebuilds a minimal FilterRes carrying only the type, with a placeholder name and no
        // context or icon file; a null or NOFILTER type leaves filter null.
        if(filterType != null && filterType != MVGPUFilterType.NOFILTER) {
            filter = new FilterRes();
            filter.setContext(null);
            filter.setName("Filter");
            filter.setFilterType(filterType);
            filter.setIconFileName(null);
            filter.setIconType(Material.Source.FILTERED);
            filter.setSource(Material.Source.ASSERT);
        }

        mediaItem = in.readParcelable(DMImageMediaItem.class.getClassLoader());

    }

}
