package com.prirara.video.editor.effect.effectnew.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryInfoUtils {
    /**
     * Parses the first line of /proc/meminfo, for example "MemTotal: 3800000 kB". Field 1 is in
     * kB, so the value is multiplied by 1024 and then divided down to MB.
     */
    public static long getTotalMemoryMb(Context context) {
        long totalMemorySize = 0;
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String[] arrayOfString;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            arrayOfString = str2.split("\\s+");
            for (int i = 0; i < arrayOfString.length; i++) {


                Log.i(str2, arrayOfString[i] + "\t");
            }
            int i = Integer.valueOf(arrayOfString[1]);
            totalMemorySize = new Long(i * 1024L);// 获得系统总内存，单位是字节
            localBufferedReader.close();

        } catch (IOException e) {
        }
        return totalMemorySize / 1024 / 1024;
    }
}
