/*
 * Timeline resource record built on MVVideoImageRes, holding trim range, transform, filter, audio
 * and layer settings, and Parcelable so it can be passed between components. buildPath derives a
 * temp-file path under TempDirHelper.tempPath from uid and from the settings that change the
 * rendered output, so different settings map to different files. The play, data, preview and cache
 * paths are fixed flag choices of buildPath. computeDuration adds the trim span or base length to
 * the transition length. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.dorvaTro.videoeditor.resouce;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.cynefen.slideshow.res.trans.MVTransRes;
import org.cynefen.slideshow.ui.activity.TempDirHelper;
import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.bridazo.musicvideo.slideshowtemp.R;

public class InputRes extends MVVideoImageRes implements Parcelable
{
	public BMVideoMediaItem mediaItem2;

	public String mediaPath = null;


	/**
	 * buildPath and getIconPath2 branch on 0 and 2. Any other value takes the non-colour,
	 * non-trimmed path.
	 */
	public int type = 0; // 0=video, 2=color
	public String label = null;
	public long startTime = 0;
	/**
	 * -1 marks an unset end. A still-picture path writes it as "_en" rather than "_e-1".
	 */
	public long endTime = -1;
	public long sourceOffset = 0;
	public float speed = 1.0f;
	public int filterIndex = 0;
	public int orientation = 0;
	public int volume = 0;
	public int rotation = 0;
	public boolean flipHorizontal = false;
	public boolean flipVertical = false;

	public int duration = 0; // 这里的duration，是指的这个资源占用了timeline中的总长度，等于transition的总长度加上媒体的额外时长
	public boolean muted = false;

	public boolean reversed = false; // 是否反转

	/**
	 * Whether the resource is a photo.
	 */
	public boolean isImage;

	public int layerIndex = -1;

	public Object extra;

	public InputRes()
	{

	}

	public String getIconPath2()
	{
		if (type == 2)
		{
			// A colour resource includes its hex colour in the icon name, so a new colour gives a
			// new icon file. For example, backgroundColor 0xFFFF0000 gives
			// "<uid>cffff0000_icon.data".
			return TempDirHelper.tempPath + File.separator + uid + "c" + String.format("%x", backgroundColor) + "_icon.data";
		}
		else
		{
			return TempDirHelper.tempPath + File.separator + uid + "_icon.data";
		}
	}

	public String getCachePath()
	{
		return null;
	}

	public String getPlayPath()
	{
		return buildPath(false, true, true);
	}

	/**
	 * Each flag adds the matching settings to the name, so a file is reused only when every
	 * included setting matches. For example, type 0, startTime 500, no border and both flags false
	 * gives tempPath/uid_s500.data.
	 */
	public String buildPath(boolean stillPicture, boolean withTransform, boolean withFilter)
	{
		String path = TempDirHelper.tempPath + File.separator + uid;

		if (type == 0)
		{
			// Moving frames key on the start time, while still pictures key on the end time.
			if (!stillPicture)
			{
				path += "_s" + startTime;
			}
			else
			{
				if (endTime == -1)
				{
					path += "_en";
				}
				else
				{
					path += "_e" + endTime;
				}
			}
		}

		if (type == 2)
		{
			path += "_c" + String.format("%x", backgroundColor);
		}
		else
		{
			if (border != null)
			{
				path += "_B" + border.getName();
			}

			if (withTransform)
			{
				// Transform suffixes appear only when something differs from identity: a scale
				// above 1, a rotation or a flip. When they appear, scale, rotation, the flips and
				// the background choice are all written.
				if (scale > 1 || rotation != 0 || this.flipVertical || this.flipHorizontal)
				{
					path += "_f" + scale;
					path += "_r" + rotation;
					if (this.flipHorizontal)
					{
						path += "_fh";
					}

					if (this.flipVertical)
					{
						path += "_fv";
					}

					// A blurred background gets a bare "_b", and a solid one gets "_b" plus its
					// hex colour, so the two map to different names.
					if (this.blurBackground)
					{
						path += "_b";
					}
					else
					{
						path += "_b" + String.format("%x", backgroundColor);
					}
				}
			}

			if (withFilter)
			{
				// NOFILTER adds nothing, so it shares the name of the unfiltered path.
				if (filter != null && filter.getFilterType() != MVGPUFilterType.NOFILTER)
				{
					path += "_" + filter.getFilterType();
				}
			}
		}

		return path + ".data";
	}

	public String getDataPath()
	{
		return buildPath(false, true, true);
	}

	public String getPreviewPath()
	{
		return buildPath(false, true, false);
	}

	/**
	 * The cache path leaves out transform and filter and keeps only source, trim point, border or
	 * colour.
	 */
	@Override
	public String buildCachePath()
	{
		return buildPath(false, false, false);
	}

	/**
	 * Recomputes and stores duration. Type 0 uses the trim span endTime - startTime, other types
	 * use getDurationMs() + getStartMs(), and both then add the transition length. For example,
	 * startTime 1000, endTime 4000 and a 500 ms transition give 3500.
	 */
	public int computeDuration()
	{
		duration = 0;
		if (type == 0)
		{
			duration += (int) (endTime - startTime);
		}
		else
		{
			duration += getDurationMs() + getStartMs();
		}

		duration += getTransitionDurationMs();
		return duration;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The parent's fields go first, and the parcel constructor reads in this same order, so a new
	 * field must go at the same spot in both. label, isImage and extra are not written, so a copy
	 * read back keeps their defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(mediaPath);
		dest.writeInt(this.type);
		dest.writeLong(this.startTime);
		dest.writeLong(this.endTime);
		dest.writeInt(this.filterIndex);
		dest.writeInt(this.orientation);
		dest.writeInt(this.volume);
		dest.writeLong(this.sourceOffset);
		dest.writeInt(this.rotation);
		dest.writeByte(this.flipHorizontal ? (byte) 1 : (byte) 0);
		dest.writeByte(this.flipVertical ? (byte) 1 : (byte) 0);
		dest.writeInt(this.duration);
		dest.writeFloat(this.speed);
		dest.writeParcelable(this.mediaItem2, flags);
		dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
		dest.writeByte(this.reversed ? (byte) 1 : (byte) 0);
		dest.writeInt(this.layerIndex);
	}

	@Override
	public MVTransRes getTransition()
	{
		if (this.transition != null)
		{
			return this.transition;
		}

		return null;
	}

	/**
	 * Uses the transition's position as its length in ms. A null transition and the trans_none
	 * entry, matched by string id, both count as 0.
	 */
	@Override
	public int getTransitionDurationMs()
	{
		MVTransRes tr = this.transition;
		if (tr != null)
		{
			if (tr.getIndex() != R.string.trans_none)
			{
				return tr.getPosition();
			}
		}

		return 0;
	}

	protected InputRes(Parcel in)
	{
		super(in);
		this.mediaPath = in.readString();
		this.type = in.readInt();
		this.startTime = in.readLong();
		this.endTime = in.readLong();
		this.filterIndex = in.readInt();
		this.orientation = in.readInt();
		this.volume = in.readInt();
		this.sourceOffset = in.readLong();
		this.rotation = in.readInt();
		this.flipHorizontal = in.readByte() != 0;
		this.flipVertical = in.readByte() != 0;
		this.duration = in.readInt();
		this.speed = in.readFloat();
		// BMVideoMediaItem's class loader lets the nested parcelable's class be resolved.
		this.mediaItem2 = in.readParcelable(BMVideoMediaItem.class.getClassLoader());
		this.muted = in.readByte() != 0;
		this.reversed = in.readByte() != 0;
		this.layerIndex = in.readInt();
	}

	public static final Creator<InputRes> CREATOR = new Creator<InputRes>() 
	{
		@Override
		public InputRes createFromParcel(Parcel source) 
		{
			return new InputRes(source);
		}

		@Override
		public InputRes[] newArray(int size) 
		{
			return new InputRes[size];
		}
	};
}
