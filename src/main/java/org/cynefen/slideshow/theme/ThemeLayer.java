/*
 * Mutable holder for one theme layer: type, path, label, timing and scale factors.
 */
package org.cynefen.slideshow.theme;

public class ThemeLayer {
	public int type = 0;
	public String path = null;
	public String label = null;
	public int startTime = 0;
	public int duration = 0;
	public float scaleX = 0;
	public float scaleY = 0;
	
	public ThemeLayer() {
		
	}
}
