package app.cache.gif;

/**
 * Carries JSON text to a worker thread and passes it, with the callback's context, to the
 * callback's manager for parsing.
 */
class ParseRunnable implements Runnable {
    final String json;
    final GifDataCallback callback;

    ParseRunnable(GifDataCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        callback.manager.parseGifs(json, callback.context);
    }
}
