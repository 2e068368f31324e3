/*
 * Builds a fixed, ordered list of ten themes when constructed and serves them by index. Each build
 * method creates a Theme and sets its display name, string resource, asset icon path and in and
 * out transition flags. Only Flower and ButterFly also attach filter chains: lists of ThemeInfo
 * entries, each naming a filter and carrying ThemeFrame timelines and ThemeLayer inputs. Callers
 * use getCount for the size and getTheme to fetch entries, whose indexes follow the add order in
 * initThemes.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.bridazo.musicvideo.slideshowtemp.R;

public class ThemeCatalog {
	/**
	 * Filled once by initThemes from the constructor; getCount and getTheme still treat null as an
	 * empty catalog.
	 */
	List<Theme> themes = null;

	/**
	 * Builds every Theme eagerly here, while icons are decoded only later, when Theme.loadBitmap
	 * is called.
	 */
	public ThemeCatalog(Context context) {
		initThemes();
	}

	public int getCount() {
		return themes != null ? themes.size() : 0;
	}

	/**
	 * Returns null instead of throwing on a bad index; for example, index 10 or -1 gives null
	 * because the list holds entries 0 to 9.
	 */
	public Theme getTheme(int index) {
		if (themes != null && index >= 0 && index < themes.size()) {
			return themes.get(index);
		}
		return null;
	}

	/**
	 * The add order fixes each theme's index: Transparency is 0, Flower 1, ButterFly 2, and so on
	 * up to Wave at 9. Moving a line changes which theme getTheme returns for a given index.
	 */
	private void initThemes() {
		themes = new ArrayList<Theme>();
		themes.add(buildTransparency());
		themes.add(buildFlower());
		themes.add(buildButterFly());
		themes.add(buildPush());
		themes.add(buildEnter());
		themes.add(buildExit());
		themes.add(buildCircle());
		themes.add(buildFence());
		themes.add(buildGate());
		themes.add(buildWave());
	}

	/**
	 * Transparency turns off both transitions and assigns no filter chains, so its inFilters,
	 * outFilters and overlay lists stay null.
	 */
	private Theme buildTransparency() {
		Theme theme = new Theme();
		theme.name = "Transparency";
		// Every R.string id used in this class must exist in the app resources, or the class does
		// not compile.
		theme.nameResId = R.string.theme_transparency;
		theme.fromIndex = 0;
		// sourceType 0 makes Theme.loadBitmap open iconPath through the asset manager, so the path
		// is relative to the assets folder rather than a file path.
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/transparency.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<Integer> inList = new ArrayList<Integer>();
		inList.add(R.string.trans_gradient);
		inList.add(R.string.trans_burn);

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(1.0f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f);
		basicList.add(frame);
		frame = new ThemeFrame(1.05f, 1.0f, -0.025f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame);

		List<String> inFilterList = new ArrayList<String>();
		inFilterList.add("Vignette");

		theme.hasSound = false;
		return theme;
	}

	/**
	 * Flower enables both transitions with transitionType 0 and fills four chains. inFilters and
	 * outFilters get two filters each; overlayFilters and overlayOutFilters get one each.
	 */
	private Theme buildFlower() {
		Theme theme = new Theme();
		theme.name = "Flower";
		theme.nameResId = R.string.theme_flower;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/flower.jpg";
		theme.hasInTransition = true;
		theme.hasOutTransition = true;
		theme.transitionType = 0;
		theme.inTime = 2600;
		theme.outDelay = 1000;

		// in filter chain
		List<ThemeInfo> inList = new ArrayList<ThemeInfo>();
		// The list is attached to the theme before it is filled, so the later add calls through
		// inList populate theme.inFilters directly.
		theme.inFilters = inList;

		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageSixteenInOneFilter";
		inList.add(themeInfo);
		themeInfo.frames = new ArrayList<ThemeFrame>();
		// The first filter's timeline has three frames. startScale rises from 0 to 15, holds at
		// 15, then falls from 15 to 0, with effectType 1000, 600 and 1000 in that order.
		ThemeFrame frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 15;
		frame.effectType = 1000;
		themeInfo.frames.add(frame);

		frame = new ThemeFrame();
		frame.startScale = 15;
		frame.endScale = 15;
		frame.effectType = 600;
		themeInfo.frames.add(frame);

		frame = new ThemeFrame();
		frame.startScale = 15;
		frame.endScale = 0;
		frame.effectType = 1000;
		themeInfo.frames.add(frame);

		// texts holds this filter's inputs: an image layer loaded from the assets, then a type 2
		// layer with startTime -1 and scaleX 0.7.
		themeInfo.texts = new ArrayList<ThemeLayer>();

		ThemeLayer layer = new ThemeLayer();
		layer.type = 0; // image
		layer.path = "theme/FlowerCircle/flower.jpg";
		themeInfo.texts.add(layer);

		layer = new ThemeLayer();
		layer.type = 2;
		layer.startTime = -1;
		layer.scaleX = 0.7f;
		themeInfo.texts.add(layer);

		// Reusing the themeInfo, frame and layer variables works because each is pointed at a new
		// object before being changed; the earlier objects stay referenced from the lists they
		// were added to.
		themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageTransparentFilter";
		inList.add(themeInfo);

		// This timeline has the same rise, hold and fall shape as the first filter's, but ranges
		// only from 0 to 1.
		themeInfo.frames = new ArrayList<ThemeFrame>();
		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 1;
		frame.effectType = 1000;
		themeInfo.frames.add(frame);

		frame = new ThemeFrame();
		frame.startScale = 1;
		frame.endScale = 1;
		frame.effectType = 600;
		themeInfo.frames.add(frame);

		frame = new ThemeFrame();
		frame.startScale = 1;
		frame.endScale = 0;
		frame.effectType = 1000;
		themeInfo.frames.add(frame);

		themeInfo.texts = new ArrayList<ThemeLayer>();

		layer = new ThemeLayer();
		layer.type = 0; // image
		layer.path = "theme/FlowerCircle/my_video2.jpg";
		themeInfo.texts.add(layer);

		// This type 2 layer scales 1 horizontally and 0.35 vertically, unlike the first filter's
		// layer, which sets only scaleX.
		layer = new ThemeLayer();
		layer.type = 2;
		layer.scaleX = 1f;
		layer.scaleY = 0.35f;
		themeInfo.texts.add(layer);

		// The overlay chain holds one filter with a single 0-to-1 frame whose effectType is not
		// assigned here, plus one type 2 layer with duration 0.
		theme.overlayFilters = new ArrayList<ThemeInfo>();
		themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageColorTransparentFilter";
		theme.overlayFilters.add(themeInfo);

		themeInfo.frames = new ArrayList<ThemeFrame>();
		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 1;
		themeInfo.frames.add(frame);

		themeInfo.texts = new ArrayList<ThemeLayer>();
		layer = new ThemeLayer();
		layer.type = 2;
		layer.startTime = -1;
		layer.duration = 0;
		themeInfo.texts.add(layer);

		// These timing fields sit between the in and out chains. No code here reads them, so their
		// position among the field stores does not matter.
		theme.inDuration = 0;
		theme.outTime = 1000;
		theme.outType = 1000;

		// outside filter chain
		inList = new ArrayList<ThemeInfo>();
		theme.outFilters = inList;

		themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageSixteenInOneFilter";
		inList.add(themeInfo);

		// The out chain reuses the in chain's filter names and layers, but each filter gets a
		// single frame: 0 to 15 for the first and 0 to 1 for the second, with no effectType
		// assigned.
		themeInfo.frames = new ArrayList<ThemeFrame>();
		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 15;
		themeInfo.frames.add(frame);

		themeInfo.texts = new ArrayList<ThemeLayer>();

		layer = new ThemeLayer();
		layer.type = 0; // image
		layer.path = "theme/FlowerCircle/flower.jpg";
		themeInfo.texts.add(layer);
		
		layer = new ThemeLayer();
		layer.type = 2;
		layer.startTime = -1;
		layer.scaleX = 0.7f;
		themeInfo.texts.add(layer);

		themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageTransparentFilter";
		inList.add(themeInfo);

		themeInfo.frames = new ArrayList<ThemeFrame>();
		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 1;
		themeInfo.frames.add(frame);

		themeInfo.texts = new ArrayList<ThemeLayer>();
		layer = new ThemeLayer();
		layer.type = 0; // image
		layer.path = "theme/FlowerCircle/my_video2.jpg";

		themeInfo.texts.add(layer);
		layer = new ThemeLayer();
		layer.type = 2;
		layer.scaleX = 1f;
		layer.scaleY = 0.35f;

		themeInfo.texts.add(layer);

		// The out overlay matches the in overlay's filter and 0-to-1 frame, but its type 2 layer
		// has duration 1 instead of 0.
		theme.overlayOutFilters = new ArrayList<ThemeInfo>();
		themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageColorTransparentFilter";
		theme.overlayOutFilters.add(themeInfo);

		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 1;

		themeInfo.frames = new ArrayList<ThemeFrame>();
		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 1;
		themeInfo.frames.add(frame);

		themeInfo.texts = new ArrayList<ThemeLayer>();

		layer = new ThemeLayer();
		layer.type = 2;
		layer.startTime = -1;
		layer.duration = 1;

		themeInfo.texts.add(layer);

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame1;
		frame1 = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1.05f, 1f, -0.025f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame1);

		frame1 = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.050f, 0.000f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1.05f, 1f, 0.000f, -0.050f, 0.0f, 0.0f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, 0.000f, -0.05f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1.05f, 1f, -0.05f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame1);

		return theme;
	}

	/**
	 * ButterFly uses transitionType 1 with inTime 3000 and outDelay 0. It sets both overlay chains
	 * to null, so only inFilters and outFilters carry filters, one blend filter each.
	 */
	private Theme buildButterFly() {
		Theme theme = new Theme();
		theme.name = "ButterFly";
		theme.nameResId = R.string.theme_butterfly;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/butterfly.jpg";
		theme.hasInTransition = true;
		theme.hasOutTransition = true;
		theme.transitionType = 1;
		theme.inTime = 3000;
		theme.outDelay = 0;

		// in filter chain
		List<ThemeInfo> inList = new ArrayList<ThemeInfo>();
		theme.inFilters = inList;
		theme.overlayFilters = null;
		// Unlike in Flower, the image inputs here hang off each frame's layers list, while texts
		// holds only the single type 2 layer with startTime -1, duration 1 and scaleX 1.
		ThemeInfo themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageSixteenInOneBlendFilter";
		inList.add(themeInfo);
		ThemeFrame frame;

		ThemeLayer layer = new ThemeLayer();
		layer.type = 2;
		layer.startTime = -1;
		layer.duration = 1;
		layer.scaleX = 1f;

		themeInfo.texts = new ArrayList<ThemeLayer>();
		themeInfo.texts.add(layer);

		// The three in frames share the same 0-to-15 range and effectType 1000 and differ only in
		// their image: start1, start2 and start3, in that order.
		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 15;
		frame.effectType = 1000;

		themeInfo.frames = new ArrayList<ThemeFrame>();

		themeInfo.frames.add(frame);
		ThemeLayer imgLayer = new ThemeLayer();
		imgLayer.type = 0; // image
		imgLayer.path = "theme/ButterFly/start1.png";

		// Each frame needs its own freshly allocated list. Reusing tempLayerList without a new
		// ArrayList would make all frames share one list that keeps growing.
		List<ThemeLayer> tempLayerList = new ArrayList<ThemeLayer>();
		tempLayerList.add(imgLayer);
		frame.layers = tempLayerList;

		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 15;
		frame.effectType = 1000;

		themeInfo.frames.add(frame);
		imgLayer = new ThemeLayer();
		imgLayer.type = 0; // image
		imgLayer.path = "theme/ButterFly/start2.png";

		tempLayerList = new ArrayList<ThemeLayer>();
		tempLayerList.add(imgLayer);
		frame.layers = tempLayerList;

		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 15;
		frame.effectType = 1000;

		themeInfo.frames.add(frame);
		imgLayer = new ThemeLayer();
		imgLayer.type = 0; // image
		imgLayer.path = "theme/ButterFly/start3.png";

		tempLayerList = new ArrayList<ThemeLayer>();
		tempLayerList.add(imgLayer);
		frame.layers = tempLayerList;

		// The out side here uses outTime 2000 and outType 0, whereas Flower uses 1000 and 1000.
		theme.inDuration = 0;
		theme.outTime = 2000;
		theme.outType = 0;

		// outside filter chain
		inList = new ArrayList<ThemeInfo>();
		// overlayOutFilters is set to null just after outFilters is assigned, so the out side also
		// carries only the blend filter.
		theme.outFilters = inList;
		theme.overlayOutFilters = null;

		themeInfo = new ThemeInfo();
		themeInfo.name = "GPUImageSixteenInOneBlendFilter";
		inList.add(themeInfo);

		List<ThemeLayer> texts = new ArrayList<ThemeLayer>();
		layer = new ThemeLayer();
		layer.type = 2;
		layer.startTime = -1;
		layer.duration = 1;
		layer.scaleX = 1f;
		texts.add(layer);

		themeInfo.texts = texts;

		themeInfo.frames = new ArrayList<ThemeFrame>();

		// The out chain has two frames with the same 0-to-15 range and effectType 1000, showing
		// end1 and then end2.
		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 15;
		frame.effectType = 1000;
		themeInfo.frames.add(frame);

		imgLayer = new ThemeLayer();
		imgLayer.type = 0; // image
		imgLayer.path = "theme/ButterFly/end1.png";

		tempLayerList = new ArrayList<ThemeLayer>();
		tempLayerList.add(imgLayer);
		frame.layers = tempLayerList;

		frame = new ThemeFrame();
		frame.startScale = 0;
		frame.endScale = 15;
		frame.effectType = 1000;
		themeInfo.frames.add(frame);

		imgLayer = new ThemeLayer();
		imgLayer.type = 0; // image
		imgLayer.path = "theme/ButterFly/end2.png";

		tempLayerList = new ArrayList<ThemeLayer>();
		tempLayerList.add(imgLayer);
		frame.layers = tempLayerList;

		List<String> filterList = new ArrayList<String>();
		filterList.add("Flare");

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame1;

		frame1 = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1.05f, 1f, -0.025f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame1);

		frame1 = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.050f, 0.000f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1.05f, 1f, 0.000f, -0.050f, 0.0f, 0.0f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, 0.000f, -0.05f);
		basicList.add(frame1);
		frame1 = new ThemeFrame(1.05f, 1f, -0.05f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame1);

		return theme;
	}

	/**
	 * Push and the themes after it set only the name, string resource, icon path, sourceType and
	 * two false transition flags. Their filter lists, timings and transitionType stay at the Theme
	 * defaults.
	 */
	private Theme buildPush() {
		Theme theme = new Theme();
		theme.name = "Push";
		theme.nameResId = R.string.theme_push;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/push.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(0.96f, 0.96f, 0.02f, 0.02f, 0.02f, 0.02f);
		basicList.add(frame);

		List<Integer> outList = new ArrayList<Integer>();
		outList.add(R.string.trans_o_1);
		outList.add(R.string.trans_o_2);
		outList.add(R.string.trans_o_3);
		outList.add(R.string.trans_o_4);

		return theme;
	}

	/**
	 * As far as Theme fields go, Enter differs from Push only in its name, string resource and
	 * icon path.
	 */
	private Theme buildEnter() {
		Theme theme = new Theme();
		theme.name = "Enter";
		theme.nameResId = R.string.theme_enter;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/enter.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f);
		basicList.add(frame);
		frame = new ThemeFrame(1.05f, 1f, -0.025f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame);

		List<Integer> outList = new ArrayList<Integer>();
		outList.add(R.string.trans_o_13);
		outList.add(R.string.trans_o_14);
		outList.add(R.string.trans_o_15);
		outList.add(R.string.trans_o_16);

		return theme;
	}

	/**
	 * Exit follows the same pattern: both transitions are off and every chain and timing field
	 * keeps its default.
	 */
	private Theme buildExit() {
		Theme theme = new Theme();
		theme.name = "Exit";
		theme.nameResId = R.string.theme_exit;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/exit.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f);
		basicList.add(frame);
		frame = new ThemeFrame(1.05f, 1f, -0.025f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame);

		List<Integer> outList = new ArrayList<Integer>();
		outList.add(R.string.trans_o_5);
		outList.add(R.string.trans_o_6);
		outList.add(R.string.trans_o_7);
		outList.add(R.string.trans_o_8);

		return theme;
	}

	/**
	 * Circle sets the same fields as Push; only its name, resource id and icon path differ.
	 */
	private Theme buildCircle() {
		Theme theme = new Theme();
		theme.name = "Circle";
		theme.nameResId = R.string.theme_circle;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/circle.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(1f, 1f, 0.0f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame);

		basicList = new ArrayList<ThemeFrame>();
		frame = new ThemeFrame(1f, 1f, 0.0f, -0.05f, 0.0f, 0.0f);
		basicList.add(frame);
		frame = new ThemeFrame(1f, 1f, 0.0f, 0.05f, 0.0f, 0.0f);
		basicList.add(frame);
		frame = new ThemeFrame(1f, 1f, -0.05f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame);

		frame = new ThemeFrame(1f, 1f, 0.0f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame);
		frame = new ThemeFrame(1f, 1f, 0.05f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame);

		List<Integer> outList = new ArrayList<Integer>();
		outList.add(R.string.trans_feather_1);
		outList.add(R.string.trans_feather_2);
		outList.add(R.string.trans_feather_3);
		outList.add(R.string.trans_feather_4);
		outList.add(R.string.trans_feather_5);
		outList.add(R.string.trans_feather_6);

		return theme;
	}

	/**
	 * Fence likewise carries only identity and icon fields, with both transition flags false.
	 */
	private Theme buildFence() {
		Theme theme = new Theme();
		theme.name = "Fence";
		theme.nameResId = R.string.theme_fence;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/fence.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(1f, 1f, 0.0f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame);

		basicList = new ArrayList<ThemeFrame>();
		frame = new ThemeFrame(1f, 1f, 0.0f, -0.05f, 0.0f, 0.0f);
		basicList.add(frame);
		frame = new ThemeFrame(1f, 1f, 0.0f, 0.05f, 0.0f, 0.0f);
		basicList.add(frame);
		frame = new ThemeFrame(1f, 1f, -0.05f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame);

		frame = new ThemeFrame(1f, 1f, 0.0f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame);
		frame = new ThemeFrame(1f, 1f, 0.05f, 0.0f, 0.0f, 0.0f);
		basicList.add(frame);

		List<Integer> outList = new ArrayList<Integer>();
		outList.add(R.string.trans_blinds_1);
		outList.add(R.string.trans_blinds_2);
		outList.add(R.string.trans_blinds_3);
		outList.add(R.string.trans_blinds_4);
		outList.add(R.string.trans_blinds_5);
		outList.add(R.string.trans_blinds_6);

		return theme;
	}

	/**
	 * Gate sets no filter chains, so its in and out filter lists stay null, as for Push.
	 */
	private Theme buildGate() {
		Theme theme = new Theme();
		theme.name = "Gate";
		theme.nameResId = R.string.theme_gate;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/gate.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f);
		basicList.add(frame);
		frame = new ThemeFrame(1.05f, 1f, -0.025f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame);

		List<Integer> outList = new ArrayList<Integer>();
		outList.add(R.string.trans_gate_1);
		outList.add(R.string.trans_gate_2);
		outList.add(R.string.trans_gate_3);
		outList.add(R.string.trans_gate_4);
		outList.add(R.string.trans_gate_5);
		outList.add(R.string.trans_gate_6);
		outList.add(R.string.trans_gate_7);
		outList.add(R.string.trans_gate_8);
		outList.add(R.string.trans_gate_9);
		outList.add(R.string.trans_gate_10);

		return theme;
	}

	/**
	 * Wave is the last entry added in initThemes, so getTheme(9) returns it and getCount reports
	 * 10.
	 */
	private Theme buildWave() {
		Theme theme = new Theme();
		theme.name = "Wave";
		theme.nameResId = R.string.theme_wave;
		theme.fromIndex = 0;
		theme.sourceType = 0;
		theme.iconPath = "theme/icon/wave.jpg";
		theme.hasInTransition = false;
		theme.hasOutTransition = false;

		List<ThemeFrame> basicList = new ArrayList<ThemeFrame>();
		ThemeFrame frame;
		frame = new ThemeFrame(1f, 1.05f, 0.0f, 0.0f, -0.025f, -0.025f);
		basicList.add(frame);
		frame = new ThemeFrame(1.05f, 1f, -0.025f, -0.025f, 0.0f, 0.0f);
		basicList.add(frame);

		List<Integer> outList = new ArrayList<Integer>();
		outList.add(R.string.trans_wave_1);
		outList.add(R.string.trans_wave_2);
		outList.add(R.string.trans_wave_3);
		outList.add(R.string.trans_wave_4);

		return theme;
	}

}
