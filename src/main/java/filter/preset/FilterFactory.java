/*
 * Builds the GPU filter for a preset type from MVGPUFilterType. Single-map presets load one
 * lookup-table image from an asset path and return one LookupFilter. Composite presets collect
 * contrast, lookup, blend, vignette, brightness or saturation stages into a list and wrap it in a
 * GPUImageFilterGroup, in the order they were added, so each stage works on what the earlier
 * stages produced. The BLEND_ types return a two-input blend filter that is built from the blend
 * class alone, with no asset path. Asset loading and texture setup are left to ImageFilterTools.
 */
package filter.preset;

import android.content.Context;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.filter.gpu.ImageFilterTools;
import org.nordavia.lib.filter.gpu.adjust.BrightnessFilter;
import org.nordavia.lib.filter.gpu.adjust.ContrastFilter;
import org.nordavia.lib.filter.gpu.adjust.SaturationFilter;
import org.nordavia.lib.filter.gpu.blend.MultiplyBlendFilter;
import org.nordavia.lib.filter.gpu.blend.NormalBlendFilter;
import org.nordavia.lib.filter.gpu.blend.OverlayBlendFilter;
import org.nordavia.lib.filter.gpu.blend.ScreenBlendFilter;
import org.nordavia.lib.filter.gpu.blend.SoftLightBlendFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.lookup.LookupFilter;
import org.nordavia.lib.filter.gpu.vignette.VignetteMapFilter;
import org.nordavia.lib.filter.gpu.vignette.VignetteOverlayFilter;

public class FilterFactory {

    /**
     * A null type makes the enum switch throw NullPointerException before any case runs. Every
     * case returns, so only an enum constant with no case here reaches the IllegalStateException
     * at the end. Composite presets construct new filter and group objects on every call, so
     * callers never share one between invocations.
     */
    public static GPUImageFilter createFilter(Context context, MVGPUFilterType type){

        // The default center (0.5, 0.5) is used unchanged by TOASTER and SIERRA. AMARO, RISE,
        // HUDSON, ASHBY and MAYFAIR overwrite x and y before building their vignette stages.
        PointF centerPoint = new PointF();
        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;

        // Holds the stages of the composite presets; it stays empty and unused when a case returns
        // a single filter.
        List<GPUImageFilter> filters = new LinkedList<>();
        switch (type) {

            // Single-stage presets: one color lookup filter built from the map image at the given
            // asset path.
            case WALDEN:
                return  ImageFilterTools.createFilterForType(context,"filter/Classic/Pale/map.png", LookupFilter.class);

            case HEFE:
                return  ImageFilterTools.createFilterForType(context,"filter/Classic/Passion/map.png", LookupFilter.class);

            case NASHVILLE:
                return  ImageFilterTools.createFilterForType(context,"filter/Classic/Pizazz/map.png", LookupFilter.class);

            case KELVIN:
                return  ImageFilterTools.createFilterForType(context,"filter/Classic/Alone/map.png", LookupFilter.class);

            // Contrast 1.1 runs first, then a vignette map filter, a plain vignette and a vignette
            // overlay, all sharing the shifted center (0.55, 0.45).
            case AMARO:
                centerPoint.x = 0.55f;
                centerPoint.y = 0.45f;
                filters.add(new ContrastFilter(1.1f));
                filters.add(ImageFilterTools.createVignetteFilterForType(context,"filter/Classic/Gloss/map.png", centerPoint, 0.2f, 0.75f, VignetteMapFilter.class));
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.0f, -0.2f, 0.3f, 0.75f));
                filters.add(ImageFilterTools.createVignetteFilterForType(context,"filter/Classic/Gloss/overlay_map.png", centerPoint, 0.3f, 0.75f, VignetteOverlayFilter.class));
                return new GPUImageFilterGroup(filters);

            // Built like AMARO but with the Listless map, different vignette values and no overlay
            // stage.
            case RISE:
                centerPoint.x = 0.55f;
                centerPoint.y = 0.45f;
                filters.add(new ContrastFilter(1.1f));
                filters.add(ImageFilterTools.createVignetteFilterForType(context,"filter/Classic/Listless/map.png", centerPoint, 0.2f, 0.75f, VignetteMapFilter.class));
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.05f, -0.27f, 0.3f, 0.75f));
                return new GPUImageFilterGroup(filters);

            // Unlike AMARO and RISE, the color map here is a plain lookup rather than a vignette
            // map filter, followed by a vignette centered at (0.6, 0.65).
            case HUDSON:
                centerPoint.x = 0.6f;
                centerPoint.y = 0.65f;
                filters.add(new ContrastFilter(1.1f));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Icy/map.png", LookupFilter.class));
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.09f, -0.2f, 0.3f, 0.8f));
                return new GPUImageFilterGroup(filters);

            // Lookup first, then a normal blend of a gradient image over the result, then a small
            // brightness lift of 0.02.
            case VALENCIA:
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Fade/map.png", LookupFilter.class));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Fade/gradient_map.png", NormalBlendFilter.class));
                filters.add(new BrightnessFilter(0.02f));
                return new GPUImageFilterGroup(filters);

            // Both vignette stages use the default center, and the color-shift lookup runs last,
            // on the already vignetted image.
            case TOASTER:
                filters.add(ImageFilterTools.createVignetteFilterForType(context,"filter/Classic/Vigour/map.png", centerPoint, 0.3f, 0.75f, VignetteMapFilter.class));
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.16f, -0.2f, 0.2f, 0.75f));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Vigour/color_shift_map.png", LookupFilter.class));
                return new GPUImageFilterGroup(filters);

            // Two color stages are followed by three small vignettes, each with its own center:
            // (0.3, 0.48), (0.6, 0.55) and (0.53, 0.99).
            case MAYFAIR:
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Versa/colorGradient.png", LookupFilter.class));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Versa/colorOverlay.png", NormalBlendFilter.class));

                centerPoint.x = 0.3f;
                centerPoint.y = 0.48f;
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.08f, 0.0f, 0.1f, 0.25f));

                // A new PointF is made for each later vignette, so the object already handed to
                // the previous VignetteFilter is not modified by the next assignments.
                centerPoint = new PointF();
                centerPoint.x = 0.6f;
                centerPoint.y = 0.55f;
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.05f, 0.0f, 0.1f, 0.2f));

                centerPoint = new PointF();
                centerPoint.x = 0.53f;
                centerPoint.y = 0.99f;
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.10f, 0.0f, 0.1f, 0.25f));

                return new GPUImageFilterGroup(filters);

            // The blend overlay comes before the vignette and the lookup map, so the color map
            // works on the blended and vignetted image.
            case SIERRA:
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Mild/soft_light.png", NormalBlendFilter.class));
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.1f, -0.25f, 0.3f, 0.75f));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Mild/map.png", LookupFilter.class));
                return new GPUImageFilterGroup(filters);

            // Contrast and vignette run before saturation 0, so the tone-map lookup at the end
            // receives a desaturated image.
            case ASHBY:
                centerPoint.x = 0.35f;
                centerPoint.y = 0.35f;
                filters.add(new ContrastFilter(1.1f));
                filters.add(new org.nordavia.lib.filter.gpu.vignette.VignetteFilter(centerPoint, 0.18f, -0.2f, 0.2f, 0.75f));
                filters.add(new SaturationFilter(0));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/BW/ashby/tonemap.png", LookupFilter.class));
                return new GPUImageFilterGroup(filters);

            // Three lookups run in sequence, each on the output of the previous one, and
            // saturation is then scaled to 0.6.
            case BRANNAN:
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Drama/luma_map.png", LookupFilter.class));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Drama/blowout_map.png", LookupFilter.class));
                filters.add(ImageFilterTools.createFilterForType(context,"filter/Classic/Drama/map.png", LookupFilter.class));
                filters.add(new SaturationFilter(0.6f));
                return new GPUImageFilterGroup(filters);

            // Blend presets carry no asset; createBlendFilter is given only the blend class.
            case BLEND_NORMAL:
                return ImageFilterTools.createBlendFilter(context, NormalBlendFilter.class);

            case BLEND_SCREEN:
                return ImageFilterTools.createBlendFilter(context, ScreenBlendFilter.class);

            case BLEND_MULTIPLY:
                return ImageFilterTools.createBlendFilter(context,MultiplyBlendFilter.class);

            case BLEND_OVERLAY:
                return ImageFilterTools.createBlendFilter(context,OverlayBlendFilter.class);

            case BLEND_SOFT_LIGHT:
                return ImageFilterTools.createBlendFilter(context,SoftLightBlendFilter.class);

        }

        // Reached only for enum constants that have no case above, since every case returns.
        throw new IllegalStateException("No filter of that type!");


    }

}
