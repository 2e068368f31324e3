/*
 * Keeps a fixed-capacity ring of particles, each particleSize floats, in an array mirrored into a
 * VertexBuffer. Subclasses roll values in spawn, store them by calling advance, and describe the
 * per-particle layout through attributeSizes. The filters call enableLayout, draw and
 * disableLayout in that order around each draw while the program is in use.
 */
package app.solar.particle.emitter;

import android.opengl.GLES20;

import app.solar.particle.buffer.VertexBuffer;

/**
 * 粒子发射器
 * 匀速随机生成指定的粒子
 */

public abstract class ParticleEmitter {
    protected final VertexBuffer buffer;
    protected final float[] data;
    protected final int particleSize;
    protected final int capacity;
    protected final int stride;
    protected int count;
    protected int width;
    protected int height;
    private int head;

    public ParticleEmitter(int capacity, int particleSize) {
        this.capacity = capacity;
        this.particleSize = particleSize;
        this.stride = particleSize * Float.BYTES;
        this.data = new float[capacity * particleSize];
        this.buffer = new VertexBuffer(data);
    }

    /**
     * 发射指定数量的粒子
     */
    public abstract void spawn(int count, float time, int tex);

    /**
     * 获取顶点数组里面，各个 attribute 的大小
     * 必须和 locations 一一对应
     */
    protected abstract int[] attributeSizes();

    /**
     * 写入一个新粒子的属性到 data 里面
     */
    protected abstract void writeParticle(int offset);

    /**
     * 增加一个新粒子，写入到 data 里面
     * 两种情况，既可以入列，累加大小，当达到最大容量时，新入列的会覆盖以前的粒子
     * 也可以无责任覆盖，无论head在哪，只管写
     * 这里采用第一种
     */
    protected void advance() {
        // The slot is taken before head moves. count stops at capacity while head wraps, so with
        // capacity 40 the 41st particle overwrites slot 0 and count stays at 40.
        int offset = this.head * this.particleSize;
        this.head++;
        if (this.count < this.capacity) {
            this.count++;
        }
        if (this.head == this.capacity) {
            this.head = 0;
        }
        writeParticle(offset);
        // Copies only this particle's floats into the vertex buffer, at the same index they have
        // in data.
        buffer.writeFloats(this.data, offset, this.particleSize);
    }

    /**
     * 以数组offset的方式，设置各个顶点属性
     */
    public final void enableLayout(int[] locations) {
        int[] counts = attributeSizes();
        validateLayout(locations, counts);
        // Offsets build up in floats; for sizes {1,1,1,1,1,2,1} they are 0,1,2,3,4,5,7, all with
        // the same byte stride.
        int offset = 0;
        for (int i = 0; i < locations.length; i++) {
            buffer.setAttributePointer(offset, locations[i], counts[i], this.stride);
            offset += counts[i];
        }
        onBind(locations);
    }

    public void draw() {
        // Draws only the filled slots, not the whole capacity.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, this.count);
    }

    public void setViewport(final int width, final int height) {
        // Updates when either width or height differs.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
        }
    }

    private void validateLayout(int[] locations, int[] counts) {
        if (locations.length != counts.length) {
            throw new IllegalArgumentException("locations' length must be equals counts' length");
        }
    }

    public final void disableLayout(int[] locations) {
        for (int location : locations) {
            buffer.disableAttribute(location);
        }
        onUnbind(locations);
    }

    protected void onBind(int[] locations) {
    }

    protected void onUnbind(int[] locations) {
    }
}
