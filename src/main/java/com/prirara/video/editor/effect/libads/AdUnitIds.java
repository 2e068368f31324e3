/*
 * Ad unit ids that AdManager reads when it configures each placement: a single id for start, exit,
 * edit and result, plus an id list for the last three. The fields are public and not final, so any
 * code can replace them before AdManager loads ads.
 */
package com.prirara.video.editor.effect.libads;

public class AdUnitIds {

    /**
     * 广告单元ID
     */
    public static String startUnitId = "YOUR_START_AD_UNIT_ID";
    public static String exitUnitId = "YOUR_EXIT_AD_UNIT_ID";
    public static String editUnitId = "YOUR_EDIT_AD_UNIT_ID";
    public static String resultUnitId = "YOUR_RESULT_AD_UNIT_ID";


    public static String[] exitUnitIds = new String[]{
            "YOUR_EXIT_AD_UNIT_ID",
            "YOUR_EXIT_AD_UNIT_ID",
    };
    public static String[] editUnitIds = new String[]{
            "YOUR_EDIT_AD_UNIT_ID",
            "YOUR_EDIT_AD_UNIT_ID",
    };
    public static String[] resultUnitIds = new String[]{
            "YOUR_RESULT_AD_UNIT_ID",
            "YOUR_RESULT_AD_UNIT_ID",
    };
}
