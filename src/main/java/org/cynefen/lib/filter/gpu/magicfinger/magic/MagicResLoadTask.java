/*
 * Background job that rebuilds the online effect list. For each effect from MagicEffectManager
 * that MagicStore reports as extracted, it reads that effect's config.json and replaces the entry
 * with a freshly parsed MagicRes. Every kept entry is marked resType 1 so its frames load from
 * files, and the list goes to the main thread through MagicResResultTask.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import app.magic.MagicEffectManager;
import app.magic.MagicStore;
import app.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

class MagicResLoadTask implements Runnable {
    final MagicResManager manager;
    final MagicResManager.MagicResCallback callback;

    MagicResLoadTask(MagicResManager manager, MagicResManager.MagicResCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public void run() {
        ArrayList results = new ArrayList();
        List<MagicRes> magicResList = MagicEffectManager.getInstance().getEffects();
        MagicStore magicStore = new MagicStore(this.manager.appContext);
        for (int i = 0; i < magicResList.size(); i++) {
            MagicRes magicRes = magicResList.get(i);
            if (magicRes != null) {
                try {
                    if (magicStore.isExtracted(magicRes)) {//是否已经解压
                        String configJson = MagicResManager.readFileText(this.manager.appContext, magicStore.getEffectDir(magicRes) + "config.json");
                        // Passing null creates a new object, so the listed entry's other fields
                        // are dropped; a failed parse returns null, the next line throws, and the
                        // catch skips that effect.
                        magicRes = this.manager.parseMagicRes(magicStore.getEffectDir(magicRes), configJson, null);
                    }
                    magicRes.resType = 1;
                    results.add(magicRes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ThreadPool.MainThreadExecutor.getInstance().execute(new MagicResResultTask(this, results));
    }
}
