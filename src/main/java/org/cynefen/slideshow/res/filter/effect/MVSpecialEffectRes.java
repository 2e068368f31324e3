/*
 * Describes one special effect: a filter class name, a start and end show position, three reserve
 * parameters and theme-sync fields, on top of the icon and name data from Material. The GPU filter
 * is built lazily from filterClassName and reserve1 by SpecialEffectFilterFactory. copyRes and the
 * Parcel constructor both leave it null, so each copy builds its own filter on its first getFilter
 * call. writeToParcel and the Parcel constructor handle the same seven fields in the same order.
 * Neither carries the Material fields or themeItem.
 */
package org.cynefen.slideshow.res.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.nordavia.lib.bitmap.BitmapTransformUtils;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.material.Material;

/**
 * 特效资源定义
 */
public class MVSpecialEffectRes extends Material implements Parcelable {
	/**
	 * 滤镜名称
	 */
	private String filterClassName = null;
	/**
	 * Stays null until getFilter builds it or setFilter assigns one.
	 */
	private GPUImageFilter filter = null;
	/**
	 * The defaults 0.0 and 1.0 span the whole range. The setters accept any float and do not check
	 * that start is not after end.
	 */
	private float startShowPosition = 0.0f;
	private float endShowPosition = 1.0f;
	/**
	 * Passed to SpecialEffectFilterFactory.createFilter along with the class name. The provider
	 * gives the same class name values from 0 to 5 to make distinct effects.
	 */
	private int reserve1 = 0;
	private int reserve2 = 0;
	
	/**
	 * 用于配置特效滤镜的一些参数
	 */
	private float reserve3 = 0.0f;
	
	/**
	 * 用于同步主题特效的配置值
	 */
	public int themeEffectId = -1;
	/* 缓存主题对象 */
	public Object themeItem = null;

	public MVSpecialEffectRes() {
	}

	/**
	 * 复制一份除 GPUImageFilter filter 以外，所有的配置信息
	 */
	public MVSpecialEffectRes copyRes () {
		MVSpecialEffectRes res = new MVSpecialEffectRes();
		
		// 复制 Material 既有的属性
		res.setName(this.getName());
		res.setIconFileName(this.getIconFileName());
		res.setIconType(this.getIconType());
		
		// 复制自身的属性
		res.filterClassName = this.filterClassName;
		res.filter = null; // 已经有 filterClassName, 可以重新创建
		res.startShowPosition = this.startShowPosition;
		res.endShowPosition = this.endShowPosition;
		res.reserve1 = this.reserve1;
		res.reserve2 = this.reserve2;
		res.reserve3 = this.reserve3;
		res.themeEffectId = this.themeEffectId;
		// Only the reference is assigned, so the copy and the original share the same theme
		// object.
		res.themeItem = this.themeItem;
		
		return res;
	}

	public float getEndShowPosition() {
		return endShowPosition;
	}

	/**
	 * The effect's filter, built from filterClassName on first use.
	 */
	public GPUImageFilter getFilter() {
		// The filter is cached after the first build. Changing filterClassName or reserve1 later
		// does not rebuild it unless setFilter(null) clears it first. If the factory returns null,
		// every call tries again.
		if (filter == null) {
			filter = SpecialEffectFilterFactory.createFilter(filterClassName, reserve1);
		}
		return filter;
	}

	public String getFilterClassName() {
		return filterClassName;
	}

	public Bitmap getIconBitmap(Context context) {
		// RES icons load by resource id and ASSERT icons load from the asset file name. Any other
		// icon type, or a missing asset name, returns null.
		if (getIconType() == Source.RES) {
			return BitmapTransformUtils.getImageFromResId(context.getResources(), getIconID());
		} else if (getIconType() == Source.ASSERT) {
			String fileName = this.getIconFileName();
			if (fileName == null)
				return null;
			return BitmapTransformUtils.loadAssetBitmap(context.getResources(), fileName);
		}

		return null;
	}

	public int getReserve1() {
		return reserve1;
	}

	public int getReserve2() {
		return reserve2;
	}
	
	public float getReserve3 () {
		return reserve3;
	}

	public float getStartShowPosition() {
		return startShowPosition;
	}
	
	public void setEndShowPosition(float endShowPosition) {
		this.endShowPosition = endShowPosition;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}
	
	public void setFilterClassName(String filterClassName) {
		this.filterClassName = filterClassName;
	}

	public void setReserve1(int reserve1) {
		this.reserve1 = reserve1;
	}

	public void setReserve2(int reserve2) {
		this.reserve2 = reserve2;
	}
	
	public void setReserve3 (float reserve3) {
		this.reserve3 = reserve3;
	}

	public void setShowTimePositionSE(float startShowPosition, float endShowPosition) {
		this.startShowPosition = startShowPosition;
		this.endShowPosition = endShowPosition;
	}

	public void setStartShowPosition(float startShowPosition) {
		this.startShowPosition = startShowPosition;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in MVSpecialEffectRes(Parcel). Inserting or
		// reordering a field on only one side shifts every later value.
		dest.writeString(filterClassName);
		dest.writeFloat(startShowPosition);
		dest.writeFloat(endShowPosition);
		dest.writeInt(reserve1);
		dest.writeInt(reserve2);
		dest.writeFloat(reserve3);
		dest.writeInt(themeEffectId);		
	}

	public static final Parcelable.Creator<MVSpecialEffectRes> CREATOR = new Parcelable.Creator<MVSpecialEffectRes>() {
		@Override
		public MVSpecialEffectRes createFromParcel(Parcel source) {
			return new MVSpecialEffectRes(source);
		}

		@Override
		public MVSpecialEffectRes[] newArray(int size) {
			return new MVSpecialEffectRes[size];
		}
	};

	/**
	 * Rebuilds only the parceled fields. Name, icon data and themeItem keep their defaults, and
	 * the filter is built again on demand.
	 */
	public MVSpecialEffectRes(Parcel in) {
		filterClassName = in.readString();
		startShowPosition = in.readFloat();
		endShowPosition = in.readFloat();
		reserve1 = in.readInt();
		reserve2 = in.readInt();
		reserve3 = in.readFloat();
		themeEffectId = in.readInt();
	}
}
