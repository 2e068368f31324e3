/*
 * Builds a fixed catalogue of fifteen effects in the constructor. Each has an asset icon, a filter
 * class name and a reserve1 value. The list is served by position or by name through
 * MaterialProvider, and its order is the construction order.
 */
package org.cynefen.slideshow.res.filter.effect;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.material.Material;
import org.nordavia.lib.material.provider.MaterialProvider;

public class SpecialEffectProvider implements MaterialProvider {
	private List<MVSpecialEffectRes> effects = new ArrayList<MVSpecialEffectRes>();
	
	@Override
	public MVSpecialEffectRes getMaterial(int position) {
		// The index goes straight to the list, so an out-of-range position throws
		// IndexOutOfBoundsException.
		return effects.get(position);
	}
	
	public MVSpecialEffectRes findEffectByName (String name) {
		MVSpecialEffectRes effect = null;
		
		for (int i=0; i<effects.size(); i++) {
			effect = effects.get(i);
			
			// Exact, case-sensitive comparison that returns the first match. A null argument or a
			// null effect name throws NullPointerException, and no match returns null.
			if (effect.getName().compareTo(name) == 0) {
				return effect;
			}
		}
		
		return null;
	}

	@Override
	public int getCount() {
		return effects.size();
	}
	
	/**
	 * Sets the icon type to ASSERT, so getIconBitmap(Context) loads the icon from assets. Every
	 * call in this class passes 0 for reserver2.
	 */
	protected MVSpecialEffectRes createEffect (String title, String icon, String filterName, int reserver1, int reserver2) {
		MVSpecialEffectRes effect = new MVSpecialEffectRes();

		// 特效标题
		effect.setName(title);
		effect.setIconFileName(icon);
		effect.setIconType(Material.Source.ASSERT);
		
		// 实现特效的滤镜
		effect.setFilterClassName(filterName);
		// 参数1
		effect.setReserve1(reserver1);
		// 参数2
		effect.setReserve2(reserver2);
		
		return effect;
	}

	public SpecialEffectProvider() {
		// The do-while(false) body runs exactly once. The order of add calls sets each effect's
		// position.
		do {
			// 故障
			MVSpecialEffectRes e1 = createEffect("Glitch",
					"particle/glitch_1.jpg", "GlitchFilterEight", 0, 0);
			effects.add(e1);
			
			// 线故障
			MVSpecialEffectRes e2 = createEffect("G-Line",
					"particle/glitch_2.jpg", "GlitchFilterThree", 0, 0);
			effects.add(e2);
			
			// 黑暗/阴影
			MVSpecialEffectRes e3 = createEffect("Shadow",
					"particle/glitch_3.jpg", "GlitchFilterFour", 0, 0);
			effects.add(e3);
			
			
			// 滤镜
			
			// 灵异
			MVSpecialEffectRes e4 = createEffect("Ghost",
					"particle/ghots.png", "GPUImageZoomFilter", 0, 0);
			effects.add(e4);
			
			// 恐怖
			MVSpecialEffectRes e5 = createEffect("Horror",
					"particle/horror1.png", "GPUImageZoomFilter", 1, 0);
			effects.add(e5);
			
			// 怀旧
			MVSpecialEffectRes e6 = createEffect("Color",
					"particle/vintage.png", "GPUImageGrayToColorFilter", 0, 0);
			effects.add(e6);
			
			// 分裂
			MVSpecialEffectRes e7 = createEffect("Split",
					"particle/split.png", "GPUImageMirror2Filter", 1, 0);
			effects.add(e7);
			
			
			// 遮阳镜
			MVSpecialEffectRes e8 = createEffect("SHades",
					"particle/shades.png", "GPUImageMirror2Filter", 2, 0);
			effects.add(e8);
			
			
			// 3层镜像
			MVSpecialEffectRes e9 = createEffect("3 Mirror",
					"particle/3mirror.png", "GPUImageMirrorFilter", 3, 0);
			effects.add(e9);
			
			
			// 4层镜像
			MVSpecialEffectRes e10 = createEffect("4 Mirror",
					"particle/4mirror.png", "GPUImageMirror2Filter", 4, 0);
			effects.add(e10);
			
			
			// 9层镜像
			MVSpecialEffectRes e11 = createEffect("9 Mirror",
					"particle/9mirror.png", "GPUImageMirror2Filter", 5, 0);
			effects.add(e11);
			
			
			// 旋转木马
			MVSpecialEffectRes e12 = createEffect("Carousel",
					"particle/carousel.gif", "GPUImageGrayToColorFilter", 1, 0);
			effects.add(e12);
			
			
			// X-Ray
			MVSpecialEffectRes e13 = createEffect("X-ray",
					"particle/x-ray.gif", "GPUImageReverseFilter", 0, 0);
			effects.add(e13);
			
			
			// 回忆
			MVSpecialEffectRes e14 = createEffect("Flashback",
					"particle/flashback.gif", "GPUImageReverseFilter", 1, 0);
			effects.add(e14);
			
			// 反景
			MVSpecialEffectRes e15 = createEffect("Mirror",
					"particle/mirror1.png", "GPUImageMirrorFilter", 1, 0);
			effects.add(e15);

		} while (false);
	}
}
