/*
 * Manages effect packages on external storage. As a DiskCache it keeps magic.config under
 * key_magic_store, and it has DownloadManager fetch each effect's zip and unpack it into a folder
 * named after the effect. The status checks read that folder or DownloadManager's running state.
 */
package app.magic;

import android.content.Context;

import app.cache.DiskCache;
import app.download.task.DownloadManager;
import app.download.task.ResultListener;

import common.AppHolder;

import java.io.File;
import java.io.IOException;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;

public class MagicStore extends DiskCache {

    /**
     * Read when the class loads, so AppHolder.context must be set before MagicStore is first used.
     */
    public static final String externalDir = AppHolder.context.getExternalFilesDir(null).getAbsolutePath();

    private String magicDir = externalDir + "/magic/";

    public MagicStore(Context context){
        super(context, new File(externalDir + "/magic/"), "magic.config");
    }

    @Override
    protected String getKey() {
        return "key_magic_store";
    }

    public void unzip(ResultListener listener, String path){
        DownloadManager
                .getInstance()
                .attachListener(listener, path);
    }

    public String getMagicDir() {
        return magicDir;
    }

    public String getEffectDir(MagicRes magic){
        return magicDir + magic.getMagicName() + "/";
    }

    /**
     * True while DownloadManager reports the effect's zip address as running; null gives false.
     */
    public boolean isZipReady(MagicRes magic){
        if (magic == null){
            return false;
        }
        return DownloadManager.getInstance().isRunning(magic.zipPath);
    }

    public boolean isExtracted(MagicRes magic){
        File file = new File(magicDir + magic.getMagicName());
        return file.exists() && file.isDirectory();
    }

    /**
     * For a name such as Fire, the archive goes to Fire.tmp, is kept as Fire.zip and unpacks into
     * Fire, all under the magic directory. A rejected name returns without calling the listener.
     */
    public void download(MagicRes magic, ResultListener listener, Context context){
        if (magic == null){
            return;
        }
        if (!isInsideMagicDir(magic.getMagicName())){
            return;
        }
        DownloadManager.getInstance()
                .downloadAndUnpack(true,
                        context,
                        magic.zipPath,
                        getMagicDir() + magic.getMagicName() + ".tmp",
                        getMagicDir() + magic.getMagicName() + ".zip",
                        getMagicDir() + magic.getMagicName(),
                        listener);
    }

    private boolean isInsideMagicDir(String name){
        if (name == null){
            return false;
        }
        try {
            File base = new File(getMagicDir()).getCanonicalFile();
            File target = new File(getMagicDir() + name).getCanonicalFile();
            // The added separator keeps a sibling such as magic2 from passing as inside magic; a
            // name like ../x resolves above it and fails.
            return target.equals(base)
                    || target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e){
            return false;
        }
    }

}
