/*
 * Mutable holder describing a theme: name, id, category, frames, text layers and a GPU filter.
 */
package org.cynefen.slideshow.theme;

import java.util.List;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class ThemeInfo {
	public String name = null;
	public int themeId = 0;
	public int category = -1;
	public List<ThemeFrame> frames = null;
	public List<ThemeLayer> texts = null;
	public GPUImageFilter filter = null;
	
	public ThemeInfo() {
		
	}
}
