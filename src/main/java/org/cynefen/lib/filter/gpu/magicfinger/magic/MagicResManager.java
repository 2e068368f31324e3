/*
 * Process-wide store of magic effects plus a memory cache of their frame bitmaps. Creating the
 * single instance scans the assets magic folder synchronously and parses each subfolder's
 * config.json into magicResList, while loadMagicResAsync later fills onlineMagicResList on a
 * worker thread. getBitmap serves frames by full path, decoding from assets or files on a miss and
 * caching successful decodes in an LRU sized in kilobytes.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import app.util.ThreadPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.nordavia.lib.bitmap.BitmapTransformUtils;

public class MagicResManager {
    private LruCache<String, Bitmap> bitmapCache;
    Context appContext;
    private static MagicResManager instance;

    private MagicResManager(Context context) {
        this.appContext = context.getApplicationContext();
        // One eighth of the heap limit in KB; a 256 MB limit gives 262144 / 8 = 32768 KB, and
        // sizeOf also counts in KB so the units agree.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;//申请
        this.bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        loadAssetMagicRes();
    }

    /**
     * Only the context from the first call is used; later arguments are ignored.
     */
    public static MagicResManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MagicResManager.class) {
                if (instance == null) {
                    instance = new MagicResManager(context);
                }
            }
        }
        return instance;
    }

    private int optInt(JSONObject object, String key) throws JSONException {
        // isNull is true for missing keys and for JSON null alike, so absent numbers read as -1.
        if (object.isNull(key)) {
            return -1;
        }
        return object.getInt(key);
    }

    private String optString(JSONObject object, String key) throws JSONException {
        // Absent strings read as empty, which later makes Float.valueOf fail for scale or radio.
        if (object.isNull(key)) {
            return "";
        }
        return object.getString(key);
    }

    public interface MagicResCallback {
        void onLoaded(List<MagicRes> magicResList);
    }

    /**
     * 读取asset下文本文件
     */
    public static String readAssetText(Context context, String fileName) {
        // Returns null only for bad arguments; an IOException mid-read returns whatever text was
        // read so far, possibly empty, from chunks of 1024 chars.
        if (TextUtils.isEmpty(fileName) || context == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] data = new char[1024];
            int size;
            size = reader.read(data, 0, 1024);
            while (size >= 0) {
                builder.append(data, 0, size);
                size = reader.read(data, 0, 1024);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 读取本地文件路径下的文本文件
     */
    public static String readFileText(Context context, String filePath) {
        // Same chunked UTF-8 read as readAssetText, but from a file-system path.
        if (TextUtils.isEmpty(filePath) || context == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] data = new char[1024];
            int size = reader.read(data, 0, 1024);
            while (size >= 0) {
                builder.append(data, 0, size);
                size = reader.read(data, 0, 1024);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }


    private List<MagicRes> magicResList = new ArrayList<>();
    List<MagicRes> onlineMagicResList = new ArrayList<>();

    private void loadAssetMagicRes() {
        try {
            // Each entry under assets/magic is treated as an effect folder; a missing config reads
            // as empty, fails to parse, and that folder is skipped.
            String[] magicAssPath = appContext.getAssets().list("magic");
            for (String folder : magicAssPath) {
                String magicJsonStr = readAssetText(appContext, "magic/" + folder + "/config.json");
                MagicRes magicRes = parseMagicRes("magic/" + folder + "/", magicJsonStr, null);
                if(magicRes!=null){
                    magicRes.isAssets = 0;
                    magicResList.add(magicRes);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析Config.Json
     */
    public MagicRes parseMagicRes(String path,String magicJsonStr, MagicRes magicRes) {
        // Any exception, including a missing scale or radio reaching Float.valueOf with an empty
        // string, makes the whole parse return null. A non-null magicRes is filled in place, and
        // icon and tip are prefixed with path, so path should end with a slash.
        try {
            JSONObject jsonObject = new JSONObject(magicJsonStr);
            String name = optString(jsonObject,"name");
            String prefix = optString(jsonObject,"img_prefix");
            String postfix = optString(jsonObject,"img_postfix");
            int count = optInt(jsonObject,"count");
            int fps = optInt(jsonObject,"fps");
            float scale = Float.valueOf(optString(jsonObject,"scale"));
            float radio = Float.valueOf(optString(jsonObject,"radio"));

            int mode = optInt(jsonObject,"mode");
            String gravity = optString(jsonObject,"gravity");
            if (magicRes == null) {
                magicRes = new MagicRes();
            }
            magicRes.fps = fps;
            magicRes.setMagicName(name);
            magicRes.resCount = count;
            magicRes.prefix = prefix;
            magicRes.postfix = postfix;
            magicRes.path = path;
            magicRes.scale = scale;
            magicRes.radio = radio;
            magicRes.gravity = gravity;
            magicRes.mode = mode;
            magicRes.setIconPath(path+optString(jsonObject,"icon"));
            magicRes.tip = path + optString(jsonObject,"tip");
            return magicRes;
        } catch (Exception e) {
            return null;
        }
    }

    //使用内存缓存
    public Bitmap getBitmap(String imageName, boolean isAsset) {
        // Null or recycled results are not cached, so a missing frame is looked up again on each
        // call.
        Bitmap bitmap = bitmapCache.get(imageName);
        if (bitmap == null) {
            if(isAsset){
                bitmap = BitmapTransformUtils.loadAssetBitmap(appContext.getResources(), imageName);
            }else {
                bitmap = android.graphics.BitmapFactory.decodeFile(imageName);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmapCache.put(imageName, bitmap);
            }
        }
        return bitmap;
    }


    public MagicRes getMagicResAt(int position) {
        // Out-of-range positions give null rather than throwing, which defaultMagicRes relies on.
        if(position>=0&&position<magicResList.size()){
            return magicResList.get(position);
        }
        return null;
    }

    public List<MagicRes> getMagicResList() {
        // Returns the live list, not a copy.
        return magicResList;
    }

    public void loadMagicResAsync(final MagicResCallback callback) {
        // The callback runs later on the main thread, after onlineMagicResList has been replaced.
        ThreadPool.getExecutor().execute(new MagicResLoadTask(this, callback));
    }
}
