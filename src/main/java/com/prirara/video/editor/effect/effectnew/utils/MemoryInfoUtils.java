/*
 * Returns total device memory in megabytes from the first line of /proc/meminfo, or 0 when the
 * file cannot be read.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryInfoUtils {
    public static long getTotalMemoryMb(Context context) {
        long totalMemorySize = 0;
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // A line like "MemTotal: 3842532 kB" splits into the label, the number and the unit,
            // so fields[1] is the size in kB. That example gives 3842532 * 1024 bytes, or 3752 MB.
            fields = firstLine.split("\\s+");
            for (int i = 0; i < fields.length; i++) {


                Log.i(firstLine, fields[i] + "\t");
            }
            int totalKb = Integer.parseInt(fields[1]);
            // The long literal keeps the multiplication from overflowing int above 2 GiB.
            totalMemorySize = totalKb * 1024L;// 获得系统总内存，单位是字节
            reader.close();

        } catch (IOException e) {
        }
        return totalMemorySize / 1024 / 1024;
    }
}
