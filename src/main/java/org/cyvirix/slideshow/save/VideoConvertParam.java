/*
 * Bundles every setting for one slideshow or video export into public fields and moves them across
 * a Parcel. writeToParcel and the Parcel constructor handle the same fields in the same order, and
 * the Parcel reads rely on that order alone, since no field is tagged. Booleans travel as ints and
 * lists as typed lists rebuilt through each element type's CREATOR. The no-argument constructor
 * and the Parcel constructor apply the same defaults, and CREATOR is the entry point Android uses
 * to rebuild an instance.
 */
package org.cyvirix.slideshow.save;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvaTro.slideshow.res.gif.save.VideoGif;
import com.dorvaTro.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.saveVideo.MVVideoImage;
import org.cynefen.slideshow.utils.MVVideoImageRes;

public class VideoConvertParam implements Parcelable {

    public String inputPath;
    public int startTime = 0;
    public int videoIndex = -1;
    public String outputPath;
    public List<MVVideoImageRes> imageResList;
    public String audioPath;
    public int filterType = 0;
    public int transitionType = 0;
    public int durationMode = 0;
    public int repeatCount = 1;
    public float playbackSpeed = 1.0F;
    public int fadeTime = 0;
    public int effectType = 0;
    /**
     * Has no initializer; both constructors set it to 1.
     */
    public int timeScale;
    public ArrayList<VideoGif> gifList;
    public ArrayList<MVVideoImage> videoImages;
    public ArrayList<MVSpecialEffectRes> effectResList;
    public ArrayList<InputRes> inputResList;
    public String watermarkText;
    public boolean isMirror = false;
    public int volume = 0;
    public boolean hasAudio = true;
    public int backgroundType = 0;
    public int musicVolume = 0;
    public int quality = 1;


    /**
     * Keeps -1 in a new instance because neither constructor assigns it.
     */
    public int videoCodecId = -1;

    /**
     * Both constructors set width and height to 720, so an unset size exports as 720x720.
     */
    public int width;
    public int height;

    public int rotateDegree;

    public ArrayList<ParticleTrack> particleTracks;

    public List<FunctionFilterHelper> filterHelpers;


    /**
     * The no-argument constructor sets this to 0 after the field initializer runs, so a new
     * instance starts at 0, not -1.
     */
    public int dealMode = -1;

    public String outputName = null;
    public int frameRate = 25;

    public boolean hasWatermark = false;

    /**
     * Video bit rate for the exporter; 0 or less lets it derive one from the output size.
     */
    public int bitRate = 0;
    public int iFrameInterval = 1;
    /**
     * When set, the exporter first asks VideoProcessor for an output size the encoder takes.
     */
    public boolean needPreprocess = false;
    /**
     * Music cut in ms within audioPath; musicEnd -1 means to the end of the file.
     */
    public int musicStart = 0;
    public int musicEnd = -1;
    public int musicOffset = 0;
    public int musicDuration = 0;
    /**
     * 1 loops the music over the whole slideshow.
     */
    public int musicRepeat = 0;
    /**
     * Theme package folder with its config.json; themeSource 0 reads it from the assets.
     */
    public String themePath;
    public int themeSource = 0;

    /**
     * Repeats several field initializers and sets the fields that have none, which leaves a
     * ready-to-use 720x720, 25 fps, timeScale 1 configuration.
     */
    public VideoConvertParam() {
        dealMode = 0;
        particleTracks = null;
        outputName = null;
        width = 720;
        height = 720;
        frameRate = 25;
        rotateDegree = 0;
        timeScale = 1;
        effectResList = null;
        inputResList = null;
        hasWatermark = false;

    }

    @Override
    public int describeContents() {
        // 0 reports that no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inputPath);
        dest.writeInt(this.videoIndex);
        dest.writeString(this.outputPath);
        dest.writeInt(this.startTime);
        // writeTypedList records a null list as a marker that createTypedArrayList reads back as
        // null, so a null list stays null after the round trip.
        dest.writeTypedList(this.imageResList);
        dest.writeString(this.audioPath);
        dest.writeInt(this.filterType);
        dest.writeInt(this.transitionType);
        dest.writeInt(this.durationMode);
        dest.writeInt(this.repeatCount);
        dest.writeFloat(this.playbackSpeed);
        dest.writeInt(this.effectType);
        dest.writeTypedList(this.videoImages);
        dest.writeTypedList(this.gifList);
        dest.writeTypedList(this.effectResList);
        dest.writeTypedList(this.particleTracks);
        dest.writeTypedList(this.filterHelpers);
        dest.writeString(this.watermarkText);
        // Written as 1 or 0; the reader treats any value above 0 as true.
        dest.writeInt(this.isMirror ? 1 : 0);
        dest.writeInt(this.volume);
        dest.writeInt(this.hasAudio ? 1 : 0);
        dest.writeInt(this.backgroundType);
        dest.writeInt(this.musicVolume);
        dest.writeInt(this.quality);
        dest.writeInt(this.videoCodecId);
        dest.writeInt(this.dealMode);
        dest.writeString(this.outputName);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.frameRate);
        dest.writeInt(this.rotateDegree);
        dest.writeInt(this.timeScale);
        dest.writeTypedList(this.inputResList);
        dest.writeInt(this.hasWatermark ? 1 : 0);
        dest.writeInt(this.fadeTime);
        dest.writeInt(this.bitRate);
        dest.writeInt(this.iFrameInterval);
        dest.writeInt(this.needPreprocess ? 1 : 0);
        dest.writeInt(this.musicStart);
        dest.writeInt(this.musicEnd);
        dest.writeInt(this.musicOffset);
        dest.writeInt(this.musicDuration);
        dest.writeInt(this.musicRepeat);
        dest.writeString(this.themePath);
        dest.writeInt(this.themeSource);
    }

    /**
     * Sets defaults first, then overwrites every parcelled field.
     */
    protected VideoConvertParam(Parcel in) {
        // Each of these defaults is replaced by a read below, so a rebuilt copy ends with the
        // parcelled values.
        this.startTime = 0;
        this.filterType = 0;
        this.transitionType = 0;
        this.durationMode = 0;
        this.repeatCount = 1;
        this.fadeTime = 0;
        this.effectType = 0;
        this.isMirror = false;
        this.volume = 0;
        this.hasAudio = true;
        this.backgroundType = 0;
        this.musicVolume = 0;
        this.quality = 1;
        this.dealMode = 0;
        this.particleTracks = null;
        this.outputName = null;
        this.width = 720;
        this.height = 720;
        this.frameRate = 25;
        this.rotateDegree = 0;
        this.timeScale = 1;
        this.effectResList = null;
        this.inputResList = null;
        this.hasWatermark = false;

        this.inputPath = in.readString();
        this.videoIndex = in.readInt();
        this.outputPath = in.readString();
        this.startTime = in.readInt();
        // Declared as List but rebuilt as an ArrayList, as is filterHelpers.
        this.imageResList = in.createTypedArrayList(MVVideoImageRes.CREATOR);
        this.audioPath = in.readString();
        this.filterType = in.readInt();
        this.transitionType = in.readInt();
        this.durationMode = in.readInt();
        this.repeatCount = in.readInt();
        // playbackSpeed is the only float in the stream, so it must be read with readFloat at this
        // exact position.
        this.playbackSpeed = in.readFloat();
        this.effectType = in.readInt();
        this.videoImages = in.createTypedArrayList(MVVideoImage.CREATOR);
        this.gifList = in.createTypedArrayList(VideoGif.CREATOR);
        this.effectResList = in.createTypedArrayList(MVSpecialEffectRes.CREATOR);
        this.particleTracks = in.createTypedArrayList(ParticleTrack.CREATOR);
        this.filterHelpers = in.createTypedArrayList(FunctionFilterHelper.CREATOR);
        this.watermarkText = in.readString();
        this.isMirror = in.readInt() > 0;
        this.volume = in.readInt();
        this.hasAudio = in.readInt() > 0;
        this.backgroundType = in.readInt();
        this.musicVolume = in.readInt();
        this.quality = in.readInt();
        this.videoCodecId = in.readInt();
        this.dealMode = in.readInt();
        this.outputName = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.frameRate = in.readInt();
        this.rotateDegree = in.readInt();
        this.timeScale = in.readInt();
        this.inputResList = in.createTypedArrayList(InputRes.CREATOR);
        this.hasWatermark = in.readInt() > 0;
        this.fadeTime = in.readInt();
        this.bitRate = in.readInt();
        this.iFrameInterval = in.readInt();
        this.needPreprocess = in.readInt() > 0;
        this.musicStart = in.readInt();
        this.musicEnd = in.readInt();
        this.musicOffset = in.readInt();
        this.musicDuration = in.readInt();
        this.musicRepeat = in.readInt();
        this.themePath = in.readString();
        this.themeSource = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public
     * static final and named CREATOR.
     */
    public static final Creator<VideoConvertParam> CREATOR = new Creator<VideoConvertParam>() {
        @Override
        public VideoConvertParam createFromParcel(Parcel source) {
            return new VideoConvertParam(source);
        }

        @Override
        public VideoConvertParam[] newArray(int size) {
            return new VideoConvertParam[size];
        }
    };
}
