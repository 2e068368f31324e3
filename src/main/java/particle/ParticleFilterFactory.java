/*
 * Maps a MagicBean's magic name to a concrete particle system, each built from the context, an
 * integer chosen per name and the bean itself. A null context, a null bean, or a null or empty
 * name returns null before any lookup. A name with no matching case also returns null, because
 * particleEffect keeps its initial null. Callers therefore have to check the result, as
 * MagicParticleFilter.init does before using it.
 */
package particle;

import android.content.Context;
import android.util.Log;

import app.filter.particle.BaseParticleEffect;
import app.filter.particle.BurstParticleFilter;
import app.filter.particle.ChannelFlickerFilter;
import app.filter.particle.FlickerFadeFilter;
import app.filter.particle.GridParticleEffect;
import app.filter.particle.GridParticleFilter;
import app.filter.particle.ParticleRenderer;
import app.filter.particle.RandomParticleEffect;
import app.filter.particle.RotateParticleFilter;
import app.filter.particle.ScatterParticleEffect;
import app.filter.particle.ScatterParticleFilter;
import app.filter.particle.SpiralSpeedFilter;
import app.filter.particle.SwirlParticleFilter;
import app.filter.particle.TileSequenceFilter;
import app.filter.particle.WaveParticleFilter;
import app.filter.particle.WaveTileFilter;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class ParticleFilterFactory {
    //根据magicName创建对应的粒子系统


    public static ParticleRenderer createParticleSystem(Context context, MagicBean magicBean) {
        if (context == null) return null;
        if (magicBean == null) return null;
        BaseParticleEffect particleEffect = null;
        String magicName = magicBean.getMagicName();
        // Only this failure is logged; an unknown non-empty name returns null without any log
        // entry.
        if (null == magicName || magicName.length() == 0) {
            Log.i("ParticleSystemFactory", "create: MagicBean's magicName is error");
            return null;
        }
        // The integer passed as the second constructor argument differs per name: 300 for
        // stardust, 150 for star, 60 for fire, 30 for jellyfish and 90 for every other name.
        switch (magicName) {
            case "bubble":
                particleEffect = new WaveParticleFilter(context, 90, magicBean);
                break;
            case "love":
                particleEffect = new GridParticleEffect(context, 90, magicBean);
                break;
            case "note":
                particleEffect = new ScatterParticleEffect(context, 90, magicBean);
                break;
            case "snow":
                particleEffect = new RotateParticleFilter(context, 90, magicBean);
                break;
            case "stardust":
                particleEffect = new GridParticleFilter(context, 300, magicBean);
                break;
            case "star":
                particleEffect = new BurstParticleFilter(context, 150, magicBean);
                break;
            case "jellyfish":
                particleEffect = new WaveTileFilter(context, 30, magicBean);
                break;
            case "fire":
                particleEffect = new TileSequenceFilter(context, 60, magicBean);
                break;
            case "balloon":
                particleEffect = new SwirlParticleFilter(context, 90, magicBean);
                break;
            case "flyheart":
                particleEffect = new FlickerFadeFilter(context, 90, magicBean);
                break;
            case "heart":
                particleEffect = new ChannelFlickerFilter(context, 90, magicBean);
                break;
            case "lips":
                particleEffect = new SpiralSpeedFilter(context, 90, magicBean);
                break;
            case "rose":
                particleEffect = new ScatterParticleFilter(context, 90, magicBean);
                break;
            case "newyear":
                particleEffect = new RandomParticleEffect(context, 90, magicBean);
                break;
        }
        return particleEffect;
    }

}
