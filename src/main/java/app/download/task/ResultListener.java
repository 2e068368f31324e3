/*
 * Base for download event receivers; the tag holds the url md5 key that ListenerBridge compares
 * before forwarding any event.
 */
package app.download.task;

public abstract class ResultListener {
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public abstract void onSuccess();

    public abstract void onFailure();

    public abstract void onProgress(int current, int total);

    public abstract void onStart();
}
