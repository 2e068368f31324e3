/*
 * Main-thread half of the async load: swaps the manager's onlineMagicResList for the new results,
 * then passes that same list to the callback if one was given.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import java.util.ArrayList;

class MagicResResultTask implements Runnable {
    final ArrayList results;
    final MagicResLoadTask loadTask;

    MagicResResultTask(MagicResLoadTask loadTask, ArrayList results) {
        this.loadTask = loadTask;
        this.results = results;
    }

    public void run() {
        this.loadTask.manager.onlineMagicResList = this.results;//替换
        if (this.loadTask.callback != null) {
            this.loadTask.callback.onLoaded(this.loadTask.manager.onlineMagicResList);
        }
    }
}
