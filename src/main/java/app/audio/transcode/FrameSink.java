package app.audio.transcode;

/**
 * An encoder that GPUVideoRenderer draws into when it renders off screen (record mode): the
 * renderer draws each frame into the sink's input surface and then tells the sink the frame is
 * drawn, so the sink can time it and hand it to the encoder.
 */
public abstract class FrameSink {

    /**
     * True once the sink has an encoder that frames can be drawn into.
     */
    public abstract boolean hasEncoder();

    /**
     * Makes the encoder's input surface and its EGL context current on the calling thread.
     * Returns true when the surface was made by this call.
     */
    public abstract boolean createInputSurface();

    /**
     * Called by the renderer on its thread after a frame has been drawn into the input surface.
     */
    public abstract void onFrameDrawn();
}
