/*
 * Builds the ordered list of theme effects shown in the picker. The constructor adds a
 * "Transparency" entry backed by an asset image and then calls loadEffects. Positions used
 * elsewhere are indexes into this list.
 */
package com.dorvaTro.videoeditor.theme.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ThemeEffectList
{
	private List<ThemeEffect> effects = new ArrayList<ThemeEffect>();

	public ThemeEffectList(Context context)
	{
		effects.add(createEffect("Transparency", "VITheme/Transparency/Transparen.png", "VITheme/Transparency", true));
		
		loadEffects(context);
	}

	public int size()
	{
		return this.effects.size();
	}

	public ThemeEffect getEffect(int position)
	{
		return effects.get(position);
	}

	/**
	 * inAsset maps to sourceType 0 (asset) or 1 (file), matching how ThemeEffect.loadBitmap picks
	 * its source. The label argument is not stored.
	 */
	protected ThemeEffect createEffect(String name, String path, String label, boolean inAsset)
	{
		ThemeEffect e = new ThemeEffect();
		e.name = name;
		e.path = path;
		e.sourceType = inAsset ? 0 : 1;
		return e;
	}

	private void loadEffects(Context context)
	{
		return;
	}
}
