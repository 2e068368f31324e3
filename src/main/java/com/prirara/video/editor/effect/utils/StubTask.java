/*
 * A PlayableDrawable.Task subclass built with a null argument whose execute always throws
 * AbstractMethodError.
 */
package com.prirara.video.editor.effect.utils;

class StubTask extends PlayableDrawable.Task {

    @Override
    protected void execute() {
        throw new AbstractMethodError();
    }

    protected StubTask() {
        super(null);
    }

}
