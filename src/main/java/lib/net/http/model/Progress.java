/*
 * Mutable record of one download's state, with public fields that the code running the transfer
 * reads and writes directly; status holds one of the four constants.
 */
package lib.net.http.model;

/**
 * State of one download: how much of how much has arrived, and where.
 */
public class Progress {
    public static final int NONE = 0;
    public static final int LOADING = 2;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String filePath;
    /** Share done, 0..1. */
    public float fraction;
    /**
     * -1 means the total size is not known yet, so fraction cannot be worked out from it until it
     * is set.
     */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public Throwable exception;

    @Override
    public String toString() {
        return "Progress{tag=" + tag + ", fraction=" + fraction + ", currentSize=" + currentSize
                + ", totalSize=" + totalSize + ", status=" + status + "}";
    }
}
