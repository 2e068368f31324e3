/*
 * Wraps a list of effects with index-checked access. A null list turns reads into null or 0 and
 * writes into no-ops.
 */
package org.cynefen.slideshow.res.filter.effect;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列特效资源对象
 */
public class SpecialEffectResList {
	List<MVSpecialEffectRes> effects = new ArrayList<MVSpecialEffectRes>();

	public SpecialEffectResList() {
	}
	
	/**
	 * 添加一项
	 */
	public void add (MVSpecialEffectRes res) {
		if (res == null)
			return;
		
		if (effects != null) {
			effects.add(res);
		}
	}

	/**
	 * 清空
	 */
	public void clear () {
		if (effects != null) {
			effects.clear();
		}
	}
	
	/**
	 * 获取某项
	 */
	public MVSpecialEffectRes get (int index) {
		// An out-of-range index returns null instead of throwing.
		if (effects != null && index >= 0 && index < effects.size()) {
			return effects.get(index);
		}
		
		return null;
	}
	
	/**
	 * 返回特效数量
	 */
	public int size () {
		if (effects != null)
			return effects.size();
		
		return 0;
	}
	
	/**
	 * 移除某项
	 */
	public MVSpecialEffectRes remove (int index) {
		if (effects != null && index >= 0 && index < effects.size()) {
			return effects.remove(index);
		}
		
		return null;
	}
	
	/**
	 * 设置 effects 列表项
	 */
	public void setEffects (List<MVSpecialEffectRes> list) {
		// Keeps the caller's list by reference, so changes through either side are shared. Passing
		// null makes later adds do nothing.
		effects = list;
	}
	
}
