/*
 * Draws particle effects over a frame along recorded ParticleTracks, in one of two modes fixed at
 * construction by the kind of MagicBean. In effect mode only the first track is kept. Each frame,
 * one of its points goes to a MagicFilter: the point just before the first one whose time exceeds
 * the current value. In finger mode, each track contributes every point whose time has passed to a
 * particle system from ParticleFilterFactory. applyEffect, called from the parent's onDraw,
 * creates the renderer lazily through init, counts the available particles and dispatches to the
 * draw routine of the mode. Tracks live in a copy-on-write list, so adding or clearing tracks
 * while a frame iterates does not throw.
 */
package particle;

import android.content.Context;
import android.util.Log;

import app.filter.particle.BaseParticleEffect;
import app.filter.particle.ParticleRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicFilter;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;

public class MagicParticleFilter extends PerspectiveFilter {

    private List<ParticleTrack> tracks = new CopyOnWriteArrayList<>();
    /**
     * Read only in init, when a finger-mode particle system is created.
     */
    private boolean smooth = false;
    private int lifetime;
    /**
     * Per-frame count of points emitted in finger mode. It is reset at the start of
     * drawFingerTracks and checked against the particle total by addTrackPoints.
     */
    private int drawnCount = 0;
    private MagicBean magicBean;


    private ParticleRenderer renderer;


    enum ParticleMode {
        MAGIC_FINGER, MAGIC_EFFECT,MAGIC_ERROR;
    }

    /**
     * MAGIC_ERROR leaves the renderer null, so applyEffect draws nothing and popTrack returns
     * null.
     */
    private ParticleMode mode;

    /**
     * A MagicRes bean selects effect mode, any other non-null bean selects finger mode, and null
     * selects error mode.
     */
    public MagicParticleFilter(Context context, MagicBean bean) {
        super(context);
        this.magicBean = bean;

        if (bean instanceof MagicRes) {
            mode = ParticleMode.MAGIC_EFFECT;
        } else if (bean != null) {
            mode = ParticleMode.MAGIC_FINGER;
        }else {
            mode = ParticleMode.MAGIC_ERROR;
        }
    }

    /**
     * Effect mode counts only the first track. Finger mode sums the counts of all tracks, e.g.
     * tracks of 20 and 35 give 55. Error mode yields 0.
     */
    private int countParticles() {
        int particleCount = 0;

        switch (mode) {
            case MAGIC_EFFECT:
                if (tracks.size() > 0) {
                    particleCount = tracks.get(0).getTrackCount();
                }
                break;
            case MAGIC_FINGER:
                for (ParticleTrack track : tracks) {
                    particleCount += track.getTrackCount();
                }
                break;
        }
        return particleCount;
    }

    /**
     * Example: point times 0, 40, 80, 120 with duration 100 stop the scan at index 3, so count
     * becomes 2 and the point at 80 is emitted. If even the first point is later than duration,
     * count becomes -1 and nothing is drawn. If no point is later, count stays at the last index.
     */
    private void drawEffect(int particleCount, final float duration) {
        if (tracks.size() == 0) return;

        ParticleTrack track = tracks.get(0);
        int count = particleCount - 1;

        // A lifeTime of -1 turns this expiry check off.
        if (track.lifeTime != -1 && track.lifeTime < duration) {
            // 效果过期,无需渲染
            return;
        }

        for (int i = 0; i < particleCount; i++) {
            ParticleTrack.Track trackPoint = track.getTracks().get(i);
            if (trackPoint.time > duration) {
                count = i - 1;
                break;
            }
        }

        // The layout uses the size recorded by PerspectiveFilter.onOutputSizeChanged; before the
        // first size change both values are still 0.
        if (count >= 0 && count < particleCount) {
            ParticleTrack.Track trackPoint = track.getTracks().get(count);
            ((ParticleRenderer) renderer).emit(trackPoint.point.x, trackPoint.point.y, trackPoint.lastPoint.x, trackPoint.lastPoint.y, trackPoint.time);
            for (int i = 0; i < particleCount; i++) {
                Log.e("tag", track.getTracks().get(i).toString());
            }
            Log.e("tag", "______ya" + track.getTracks().get(count).time + "  ya_______" + trackPoint.point.x + "    " + trackPoint.point.y);

            ((MagicFilter) renderer).updateTexture(track.progress, duration);
            ((MagicFilter) renderer).updateLayout(outputWidth, outputHeight, track.getScale());
            renderer.setAttributePointers();
            renderer.draw();
            renderer.enableAttributes();
        }
    }

    /**
     * Rebuilds the particle set from scratch every frame. The renderer is reset, then tracks are
     * walked in insertion order with a shared drawnCount, so earlier tracks use up the budget
     * first.
     */
    private void drawFingerTracks(int particleCount, final float duration) {
        drawnCount = 0;


        ((BaseParticleEffect) renderer).reset();
        for (ParticleTrack track : tracks) {
            addTrackPoints(track, duration, particleCount);
        }

        // Skips the draw call entirely when no point has reached its time yet.
        if (drawnCount > 0) {
            ((ParticleRenderer) renderer).setTime(duration);
            ((ParticleRenderer) renderer).setAttributePointers();
            ((ParticleRenderer) renderer).draw();
            ((ParticleRenderer) renderer).enableAttributes();
        }

    }

    /**
     * A track whose first point lies after duration is skipped outright. Later points past
     * duration are passed over without stopping the loop, so a point further on with an earlier
     * time is still emitted. The loop ends only when the particleCount budget is used up.
     */
    private void addTrackPoints(ParticleTrack track, final float duration, int particleCount) {
        if (track.getTracks().isEmpty()) return;
        if (track.getTracks().get(0).time > duration) return;
        if (particleCount <= drawnCount) return;

        for (ParticleTrack.Track trackPoint : track.getTracks()) {
            if (drawnCount < particleCount && trackPoint.time <= duration) {
                ((ParticleRenderer) renderer).emit(trackPoint.point.x, trackPoint.point.y, trackPoint.lastPoint.x, trackPoint.lastPoint.y, trackPoint.time);
                drawnCount++;

            } else if (drawnCount >= particleCount) {
                break;
            }
        }

    }


    @Override
    protected void applyEffect(final float duration) {
        // The renderer is created on the first frame if init has not made it yet. It stays null in
        // error mode, or when the factory knows no particle system for the bean's name, and then
        // nothing is drawn.
        if (renderer == null) {
            init();
        }

        if (renderer == null) return;
        if (!((ParticleRenderer) renderer).useProgram()) return;

        int particleCount = countParticles();
        if (particleCount < 1) return;

        switch (mode) {
            case MAGIC_EFFECT:
                drawEffect(particleCount, duration);
                break;

            case MAGIC_FINGER:
                drawFingerTracks(particleCount, duration);
                break;
        }

        Log.e("TAG","______"+duration+"  _______");
    }

    /**
     * Effect mode accepts only the first track. Finger mode accepts while there are no tracks or
     * no particles, or while free room exceeds a third of capacity. With capacity 90 and 50
     * particles, 40 > 30 accepts; with 61 particles, 29 > 30 rejects. Until the renderer exists
     * capacity counts as 0, so only the empty conditions can accept. Error mode returns true
     * without storing the track.
     */
    public boolean addTrack(ParticleTrack track) {
        switch (mode) {
            case MAGIC_EFFECT:
                if (tracks.size() == 0) {
                    tracks.add(track);
                    return true;
                } else {
                    return false;
                }
            case MAGIC_FINGER:
                int max = 0;
                if (null != renderer) max = ((BaseParticleEffect) renderer).getCapacity();
                int particleCount = countParticles();
                if (tracks.size() == 0 || particleCount == 0 || max - particleCount > max / 3) {
                    tracks.add(track);
                    return true;
                } else {
                    return false;
                }
        }
        return true;
    }

    /**
     * Empties each track's own point list as well as this list, so other holders of a track see it
     * empty too.
     */
    public void clearTracks() {
        for (ParticleTrack track : tracks) {
            if (null != track) track.getTracks().clear();
        }
        tracks.clear();
    }

    // Returns null while earlier finger tracks remain, and for a broken magic bean.
    public MagicParticleFilter popTrack() {
        // Effect mode and a single finger track clear everything and return this. With no finger
        // tracks the list is left as it is and this is returned.
        switch (mode) {
            case MAGIC_EFFECT:
                tracks.clear();
                break;
            case MAGIC_FINGER:
                final int size = tracks.size();
                if (size > 1) {
                    tracks.remove(size - 1);
                    return null;
                } else if (size == 1) {
                    tracks.clear();
                }
                break;
            default:
                return null;
        }

        return this;
    }

    /**
     * Takes effect only if called before init creates the particle system, because computeSizeUnit
     * is applied once, at creation.
     */
    public void setParticleOptions(boolean smooth, int lifetime) {
        this.smooth = smooth;
        this.lifetime = lifetime;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void init() {
        super.init();

        // Keeps an existing renderer, so repeated init calls neither replace it nor recompute its
        // size unit.
        if (renderer != null) return;

        switch (mode) {
            case MAGIC_EFFECT:
                renderer = new MagicFilter(appContext, (MagicRes) magicBean);
                break;
            case MAGIC_FINGER:
                renderer = ParticleFilterFactory.createParticleSystem(appContext,magicBean);
                if (null != renderer)  ((BaseParticleEffect) renderer).computeSizeUnit(smooth, lifetime);
                break;
            case MAGIC_ERROR:
                renderer = null;
                break;
        }

    }

}
