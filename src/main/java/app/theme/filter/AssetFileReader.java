/*
 * Reads a text file either from the app's assets or from the file system and parses it as JSON
 * into a requested class. parseJson picks the source from the inAssets flag and hands the text to
 * JsonParser.
 */
package app.theme.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.util.json.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetFileReader {
    /**
     * Line breaks are dropped because readLine strips them and nothing is appended between lines;
     * an IOException is printed and whatever was read so far, possibly an empty string, is
     * returned.
     */
    public static String readAssetText(String fileName, Context context){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(               assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private static String readFileText(String fileName, Context context){
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // Here fileName is treated as a file-system path, not an asset name.
            BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName))));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static <T> T parseJson(Context context, String filePath, boolean inAssets, Class<T> type) {
        // Null is returned for an empty path, a null context, empty file text, or any exception or
        // error during reading or parsing.
        if (TextUtils.isEmpty(filePath) || null == context)
            return null;

        try {
            JsonParser jsonParser = new JsonParser();
            String jsonStr = inAssets ? readAssetText(filePath, context) : readFileText(filePath, context);
            if (!TextUtils.isEmpty(jsonStr))
                return jsonParser.parse(jsonStr, type);

        }catch(Exception e) {
            e.printStackTrace();
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
