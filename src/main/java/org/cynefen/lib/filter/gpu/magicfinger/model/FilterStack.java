/*
 * Keeps a deque of particle filters for one effect, newest last. obtainFilter gives a valid track
 * to the newest filter and pushes a new filter only when the deque is empty or addTrack refuses
 * the track. popFilter calls popTrack on the newest filter and drops that filter from the deque
 * when popTrack returns non-null.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.content.Context;

import java.util.ArrayDeque;

import particle.MagicParticleFilter;

public class FilterStack{
    private ArrayDeque<MagicParticleFilter> filters = new ArrayDeque<>();
    public MagicParticleFilter popFilter(){
        MagicParticleFilter filter = filters.peekLast();
        if(filter != null){
            filter = filter.popTrack();
            if(filter != null)
                filters.removeLast();
            return filter;
        }
        return null;
    }

    // 只有新建 filter 时才返回它，轨迹并入已有 filter 时返回 null
    public MagicParticleFilter obtainFilter(Context context, ParticleTrack  track){
        if(ParticleTrack.isValid(track)){
            MagicParticleFilter filter = filters.peekLast();
            // An empty deque and addTrack returning false both leave filter null, which leads to
            // the new filter built below.
            if(filter == null || filter.addTrack(track)){
            }else{
                filter = null;
            }
            if(filter == null){
                MagicParticleFilter particleFilter = new MagicParticleFilter(context,track.getBaseBean());
                particleFilter.addTrack(track);
                filters.add(particleFilter);
                return particleFilter;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }
}
