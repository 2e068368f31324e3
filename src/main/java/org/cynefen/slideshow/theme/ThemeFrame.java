/*
 * Mutable holder for one theme frame: effect type, start and end scale, and its layers.
 */
package org.cynefen.slideshow.theme;

import java.util.List;

public class ThemeFrame {
	public int effectType = -1;
	public float startScale = 0;
	public float endScale = 1.0f;
	public List<ThemeLayer> layers = null;
	
	public ThemeFrame() {
		
	}
	
	public ThemeFrame(float es, float ee, float sx, float sy, float tx, float ty) {
		
	}
}
