/*
 * Wraps one ResultListener and forwards a record's events only while the listener's tag equals the
 * record's key. Success and failure are final: each is forwarded at most once, then the listener
 * is dropped. The record is then taken out of DownloadManager's map if it is still the stored one.
 * Every method locks on the class, so all bridges share one lock.
 */
package app.download.task;

import android.text.TextUtils;

public class ListenerBridge {
    private ResultListener listener;

    public ListenerBridge(ResultListener listener) {
        this.listener = listener;
    }

    public void onSuccess(DownloadManager.DownloadRecord downloadRecord) {
        synchronized (ListenerBridge.class) {
            // The tag check skips a listener that was re-tagged for another url. If it is reused
            // for url B, its tag becomes md5(B), which no longer equals the key of the record for
            // url A.
            if (listener != null && (listener.getTag() instanceof String) && TextUtils.equals(downloadRecord.getKey(), (String) (listener.getTag()))) {
                listener.onSuccess();
                // Clearing the listener means a later onSuccess or onFailure on this bridge
                // reaches no one.
                listener = null;
            }

            try {
                // The record is removed from the task map even when no listener matched, so a
                // finished url can be downloaded again, unless a newer record holds the key.
                if (DownloadManager.getInstance().getTasks().get(downloadRecord.getKey()) == downloadRecord) {
                    DownloadManager.getInstance().getTasks().remove(downloadRecord.getKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onFailure(DownloadManager.DownloadRecord downloadRecord) {
        synchronized (ListenerBridge.class) {
            if (listener != null && (listener.getTag() instanceof String) && TextUtils.equals(downloadRecord.getKey(), (String) (listener.getTag()))) {
                listener.onFailure();
                listener = null;
            }
            try {
                if (DownloadManager.getInstance().getTasks().get(downloadRecord.getKey()) == downloadRecord) {
                    DownloadManager.getInstance().getTasks().remove(downloadRecord.getKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onProgress(DownloadManager.DownloadRecord downloadRecord, int currentBytes, int totalByte) {
        synchronized (ListenerBridge.class) {
            // Progress and start leave the listener in place, so it keeps receiving events until a
            // final one.
            if (listener != null && (listener.getTag() instanceof String) && TextUtils.equals(downloadRecord.getKey(), (String) (listener.getTag()))) {
                listener.onProgress(currentBytes, totalByte);
            }
        }
    }

    public void onStart(DownloadManager.DownloadRecord downloadRecord) {
        synchronized (ListenerBridge.class) {
            if (listener != null && (listener.getTag() instanceof String) && TextUtils.equals(downloadRecord.getKey(), (String) (listener.getTag()))) {
                listener.onStart();
            }
        }
    }
}
