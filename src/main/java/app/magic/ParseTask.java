/*
 * Carries one JSON string from JsonCallback to the pool and runs parseEffects with the callback's
 * manager and context.
 */
package app.magic;

class ParseTask implements Runnable {

    final JsonCallback callback;
    final String json;

    ParseTask(JsonCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        callback.manager.parseEffects(json, callback.context);
    }
}
