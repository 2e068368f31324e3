/*
 * Shared single instance that sends particle tracks to filters grouped by effect name. addTrack
 * queues a valid track and passes it to the FilterStack for its bean's magicName, creating that
 * stack on first use. removeLastTrack takes the newest queued track and pops from the stack of the
 * same name, and clearTracks empties both the queue and the map.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import particle.MagicParticleFilter;

/**
 * 一个管理轨迹的管理类， 单例
 * <p>
 * 主要功能
 * 1. 添加轨迹
 * 2. 回收轨迹
 * 3. 轨迹合成 filter 为合成后的 filter
 */
public class TrackFilterManager {
    /**
     * The holder class is loaded, and INSTANCE created, only on the first getInstance call.
     */
    private static class InstanceHolder {
        static final TrackFilterManager INSTANCE = new TrackFilterManager();
    }

    //各类魔法
    private ConcurrentHashMap<String, FilterStack> bucketsByMagicName = new ConcurrentHashMap<String, FilterStack>();
    /**
     * Holds tracks in arrival order, newest last; addTrack queues only tracks that pass isValid.
     */
    private ArrayDeque<ParticleTrack> pendingTracks = new ArrayDeque<>();
    private boolean debug = true;

    public static TrackFilterManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public MagicParticleFilter addTrack(Context context, ParticleTrack particleTrack) {

        if (ParticleTrack.isValid(particleTrack)) {
            String magicName = particleTrack.getBaseBean().getMagicName();
            pendingTracks.addLast(particleTrack);
            FilterStack filterStack = bucketsByMagicName.get(magicName);
            if (filterStack == null) {
                filterStack = new FilterStack();
                bucketsByMagicName.put(magicName, filterStack);
            }
            // Non-null only when the stack had to make a new filter for this track; a track taken
            // by the existing newest filter yields null.
            MagicParticleFilter filter = filterStack.obtainFilter(context, particleTrack);
            return filter;
        }
        return null;
    }

    public void clearTracks() {
        if (pendingTracks != null) {
            pendingTracks.clear();
        }
        bucketsByMagicName.clear();
    }

    /**
     * Builds a new list of the queued tracks that still pass isValid and leaves the queue itself
     * unchanged.
     */
    public ArrayList<ParticleTrack> getValidTracks() {
        Iterator<ParticleTrack> itor = pendingTracks.iterator();
        ArrayList<ParticleTrack> tracks = new ArrayList<>();
        while (itor.hasNext()) {
            ParticleTrack track = itor.next();
            if (ParticleTrack.isValid(track)) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    public int getTrackCount() {
        return pendingTracks.size();
    }

    private TrackFilterManager() {
    }

    public MagicParticleFilter removeLastTrack() {
        // The track leaves the queue before any checks, so it is gone even when null is returned
        // below; getBaseBean is non-null here because only valid tracks are queued and the bean
        // cannot be replaced.
        ParticleTrack particleTrack = pendingTracks.pollLast();
        if (particleTrack == null || particleTrack.getBaseBean().getMagicName() == null) {
            if (debug) {
                if(particleTrack == null)
                    Log.e("TrackFilterManager","removeParticleTrack: ParticleTrack is null");
                else
                    Log.e("TrackFilterManager","removeParticleTrack: ParticleTrack's MagicBean's magicName is null");
            }
            return null;
        }
        String magicName = particleTrack.getBaseBean().getMagicName();
        FilterStack stack = bucketsByMagicName.get(magicName);
        if (stack != null) {
            return stack.popFilter();
        }
        return null;
    }
    public void release() {

    }
}
