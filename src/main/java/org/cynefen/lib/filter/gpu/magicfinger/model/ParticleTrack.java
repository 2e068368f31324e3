/*
 * Records one stroke of a particle effect: the MagicBean that configures it and a time-ordered
 * list of Track samples, each holding a point, the previous point and a time. appendTrack adds
 * samples and merges one that repeats the last sample's time. isValid accepts a track only when it
 * has a bean and at least one sample. copy returns a deep clone, and both this class and its Track
 * samples can be sent through a Parcel.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 粒子轨迹
 * MagicBean 为基础Bean，例如宽高、列数，动画速度等等配置。
 * Track 粒子轨迹
 */
public class ParticleTrack implements Cloneable, Parcelable {

    private MagicBean baseBean;
    /**
     * CopyOnWriteArrayList copies its array on each add, so an iteration sees a fixed snapshot
     * while appendTrack adds; clone and the Parcel constructor replace it with a plain ArrayList.
     */
    private List<Track> tracks = new CopyOnWriteArrayList<>();

    private float scale = 0.5F; //粒子缩放系数

    public float lifeTime = -1;
    public float progress;

    /**
     * A null track is always logged; the reasons logged inside isComplete appear only when
     * debugLog is true.
     */
    public static boolean isValid(ParticleTrack particleTrack) {
        if (particleTrack == null) {
            Log.i("ParticleTrack", "check: particleTrack is null");
            return false;
        }
        return particleTrack.isComplete();
    }

    private boolean isComplete() {
        if (baseBean == null) {
            if (debugLog)
                Log.i(TAG, "check: mBaseMagicBean is null");
            return false;
        }
        if (tracks.size() < 1) {
            if (debugLog)
                Log.i(TAG, "check: mTracks size < 1");
            return false;
        }
        return true;
    }

    private static final String TAG = "ParticleTrack";
    private boolean debugLog = false;

    /**
     * Only the last sample is compared: if the last time is 3.0, a new sample at 3.0 overwrites
     * its point and lastPoint and the count stays the same, while a sample at 4.0 is appended. The
     * times are compared with exact float equality.
     */
    public void appendTrack(Track track) {
        if (tracks == null) {
            return;
        }
        if (tracks.isEmpty()) {
            tracks.add(track);
        } else {
            Track lastTrack = tracks.get(tracks.size() - 1);
            //如果时间相等，则后面的会覆盖前面的点
            if (track.time == lastTrack.time) {
                lastTrack.lastPoint = track.lastPoint;
                lastTrack.point = track.point;
            } else {
                tracks.add(track);
            }
        }
    }

    @Override
    protected ParticleTrack clone() throws CloneNotSupportedException {
        // Deep copy: baseBean must be non-null because it is cloned unconditionally, and each
        // non-null sample is duplicated with Track.copy, so null entries are dropped.
        ParticleTrack temp = (ParticleTrack) super.clone();
        temp.baseBean = baseBean.clone();
        temp.tracks = new ArrayList<>();
        for (Track track : tracks) {
            if (track != null)
                temp.tracks.add(track.copy());
        }
        return temp;
    }

    public ParticleTrack(MagicBean magicBean) {
        this.baseBean = magicBean;
    }

    /**
     * Returns the deep clone, or null only when clone throws CloneNotSupportedException.
     */
    public ParticleTrack copy() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (debugLog)
            Log.i(TAG, "copy: ParticleTrack clone is null");
        return null;
    }

    public MagicBean getBaseBean() {
        return baseBean;
    }

    public float getScale() {
        return scale;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this track and what isValid
     * sees.
     */
    public List<Track> getTracks() {
        return tracks;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public static class Track implements Parcelable {
        public PointF point;
        public PointF lastPoint;
        public float time;

        public Track(PointF point, PointF lastPoint, float time) {
            this.point = point;
            this.lastPoint = lastPoint;
            this.time = time;
        }

        /**
         * Allocates new PointF objects so later edits to the copy's points leave the original
         * alone; both point and lastPoint must be non-null.
         */
        public Track copy() {
            return new Track(
                    new PointF(this.point.x, this.point.y),
                    new PointF(this.lastPoint.x, this.lastPoint.y), time);
        }

        @Override
        public String toString() {
            return "Track{" +
                    "mPoint=" + point +
                    ", lastPoint=" + lastPoint +
                    ", time=" + time +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.point, flags);
            dest.writeParcelable(this.lastPoint, flags);
            dest.writeFloat(this.time);
        }

        protected Track(Parcel in) {
            this.point = in.readParcelable(PointF.class.getClassLoader());
            this.lastPoint = in.readParcelable(PointF.class.getClassLoader());
            this.time = in.readFloat();
        }

        public static final Creator<Track> CREATOR = new Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel source) {
                return new Track(source);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below: debugLog byte, bean, sample
        // list, scale, progress, lifeTime.
        dest.writeByte((byte) (this.debugLog ? 1 : 0));
        dest.writeParcelable(this.baseBean, flags);
        dest.writeTypedList(this.tracks);
        dest.writeFloat(this.scale);
        dest.writeFloat(this.progress);
        dest.writeFloat(this.lifeTime);
    }

    /**
     * baseBean has no setter, so a track built here keeps a null bean and isValid always rejects
     * it.
     */
    public ParticleTrack() {
    }

    protected ParticleTrack(Parcel in) {
        this.debugLog = in.readByte() != 0;
        this.baseBean = in.readParcelable(MagicBean.class.getClassLoader());
        this.tracks = in.createTypedArrayList(Track.CREATOR);
        this.scale = in.readFloat();
        this.progress = in.readFloat();
        this.lifeTime = in.readFloat();
    }

    public static final Creator<ParticleTrack> CREATOR = new Creator<ParticleTrack>() {
        @Override
        public ParticleTrack createFromParcel(Parcel source) {
            return new ParticleTrack(source);
        }

        @Override
        public ParticleTrack[] newArray(int size) {
            return new ParticleTrack[size];
        }
    };
}
