/*
 * Parcelable record of one timed image overlay, holding a name, position, size and start and end
 * time, with a Bitmap kept only in memory.
 */
package org.cynefen.slideshow.saveVideo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MVVideoImage implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.stickerName);
		dest.writeInt(this.x);
		dest.writeInt(this.y);
		dest.writeFloat(this.startTime);
		dest.writeFloat(this.endTime);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
	}
	public static final Creator<MVVideoImage> CREATOR = new Creator<MVVideoImage>() {
		public MVVideoImage createFromParcel(Parcel source) {
			return new MVVideoImage(source);
		}
		public MVVideoImage[] newArray(int size) {
			return new MVVideoImage[size];
		}
	};
	protected MVVideoImage(Parcel in) {
		this.stickerName = in.readString();
		this.x = in.readInt();
		this.y = in.readInt();
		this.startTime = in.readFloat();
		this.endTime = in.readFloat();
		this.width = in.readInt();
		this.height = in.readInt();
	}

	public MVVideoImage() {

	}

	public int x = 0;
	public int y = 0;
	/**
	 * Both times stay at -1 until they are set.
	 */
	public float startTime = -1;
	public float endTime = -1;
	public int width = 0;
	public int height = 0;
	public Bitmap bitmap = null;
	public String stickerName;
	@Override
	public String toString() {
		return "Sticker:"+ stickerName+" ST:"+startTime +" ET:"+endTime+" x:"+x+" y:"+y+" w:"+width+" h:"+height;
	}
}
