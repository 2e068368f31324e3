/*
 * Hands the text and class to fastjson's JSON.parseObject and returns its result.
 */
package app.util.json;

import com.alibaba.fastjson.JSON;

/**
 * Reads JSON text into an object of the given class.
 */
public class JsonParser {
    public <T> T parse(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
