/*
 * Keeps one process-wide catalogue of slideshow transition entries, built once and then looked up
 * by their internal name. getInstance creates the single repository the first time it is called;
 * the constructor fills the list through loadTransRes, which calls the public create helpers,
 * which all funnel into createRes. createRes needs the stored context to read each entry's display
 * string, so the context must be set before the list is filled. After construction this class
 * never changes the list, and findResByName returns the first entry whose name matches.
 */
package org.cynefen.slideshow.res.trans;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.bridazo.musicvideo.slideshowtemp.R;

/**
 * Holds the transition catalogue; its only constructor is private, so getInstance is the only way
 * to obtain one.
 */
public class TransResRepository {
    /**
     * Set only inside the synchronized block in getInstance and never reset, so the first
     * repository built lives as long as the class stays loaded.
     */
    private static TransResRepository instance;
    /**
     * Always the application context, which lasts as long as the process, so the repository keeps
     * no shorter-lived screen alive; createRes reads display strings through it.
     */
    private Context context;
    /**
     * Filled once, in declaration order, during construction; that order is the order entries are
     * stored in, and it decides which entry wins when names collide in findResByName.
     */
    private List<MVTransRes> transResList = null;

    /**
     * Runs while getInstance holds the class lock, so no other thread can call getInstance and see
     * a half-filled list.
     */
    private TransResRepository(Context context) {
        this.context = context;
        transResList = new ArrayList<MVTransRes>();
        // Must come after the context is assigned and the list is created, because every entry
        // built here calls context.getResources() and is added to transResList.
        loadTransRes();
    }

    /**
     * Only the first caller's context is used; later calls ignore their argument and get the same
     * repository.
     */
    public static TransResRepository getInstance(Context context) {
        // Locks on the class object for every call, so concurrent first calls build exactly one
        // repository; each later call still takes the lock, briefly.
        synchronized (TransResRepository.class) {
            if (instance == null) {
                // Taking getApplicationContext means a context whose getApplicationContext returns
                // null would make createRes fail once the list starts filling.
                instance = new TransResRepository(context.getApplicationContext());
            }
            return instance;
        }
    }


    /**
     * index is a string resource id; its text gives the asset path, and getString throws
     * Resources.NotFoundException if the id does not exist. Arguments go to setters under
     * different names: speed goes to setPosition, lightFG to setMode, lightBK to setExtra, mode to
     * setGroupId and config to setSubId.
     */
    private MVTransRes createRes(String name, int index,
                                 String fileName, String iconUrl, int speed,
                                 MVTransRes.ResType resType, MVTransRes.ResSaveType saveType, int lightFG, int lightBK, int mode,
                                 int config, int flags) {
        MVTransRes res = new MVTransRes();

        res.setName(name);
        res.setIndex(index);
        // The timing value (1000 or 600 in the catalogue below) is stored through setPosition, so
        // anything that reads the duration must read it via the position accessor.
        res.setPosition(speed);
        res.setFileName(fileName);
        // The value set here is overwritten two lines below, so whatever iconUrl a caller passes
        // never ends up on the entry.
        res.setAssetPath(iconUrl);
        // the given path is replaced by one built from the lower-cased display name
        res.setAssetPath("trans/item/" + context.getResources().getString(index).toLowerCase() + ".jpg");
        res.setResType(resType);
        res.setSaveType(saveType);
        // Receives lightFG, which only createMultiImageRes sets to a non-zero value (15 in the
        // catalogue); filter and no-transition entries get 0.
        res.setMode(lightFG);
        res.setExtra(lightBK);
        // groupId and subId together pick the effect variant within a fileName; for example
        // trans_t_1 and trans_t_5 both have fileName "Transfer" and group 1 but differ by subId 1
        // versus 0.
        res.setGroupId(mode);
        res.setSubId(config);
        // Every call path in this class passes 0 here.
        res.setFlags(flags);
        return res;
    }

    /**
     * Builds an entry that reads one image file (fileName) from assets, but the entry is not added
     * to the catalogue. Group, subId and flags are fixed at 0; fg and bk go to setMode and
     * setExtra.
     */
    public MVTransRes createMultiImageRes(String name, int index,
                                          String fileName, String iconUrl, int speed, int fg, int bk) {
        // Uses the ASSETS save type, unlike the filter helpers, which use the FILTER save type.
        return createRes(name, index, fileName, iconUrl, speed, MVTransRes.ResType.MUTIPLE_IMAGES_IN_ONE, MVTransRes.ResSaveType.ASSETS, fg, bk, 0, 0, 0);
    }

    /**
     * Same as createFilterRes with config fixed at 0, so a simple entry and a filter entry with
     * config 0 cannot be told apart.
     */
    public MVTransRes createSimpleRes(String name, int index,
                                      String fileName, String iconUrl, int speed, int bk, int mode) {
        return createFilterRes(name, index, fileName, iconUrl, speed, bk, mode, 0);
    }

    /**
     * Sets both resource type and save type to FILTER, with setMode fixed at 0; mode becomes the
     * group id and config the sub id, and the entry is returned without being added to the list.
     */
    public MVTransRes createFilterRes(String name, int index,
                                      String fileName, String iconUrl, int speed, int bk, int mode, int config) {
        return createRes(name, index, fileName, iconUrl, speed, MVTransRes.ResType.FILTER, MVTransRes.ResSaveType.FILTER, 0, bk, mode, config, 0);
    }

    /**
     * Called only from the constructor, so it runs once per process; calling it again would add a
     * duplicate of every entry. Each call below resolves a string resource, so a missing id stops
     * construction with an exception and no repository is created.
     */
    private void loadTransRes() {

        // The two no-transition entries come first and have a null fileName; code that reads
        // getFileName must allow for null on these.
        transResList.add(createRes("trans_random", R.string.trans_random, null, "trans/trans_icon.png", 0, MVTransRes.ResType.NOTRANS, MVTransRes.ResSaveType.ASSETS, 0, 0, 0, 0, 0));
        transResList.add(createRes("trans_none", R.string.trans_none, null, "trans/trans_icon.png", 0, MVTransRes.ResType.NOTRANS, MVTransRes.ResSaveType.ASSETS, 0, 0, 0, 0, 0));

        ///////////////////////////////////////////////////////////////////////////
        // normal single transitions
        ///////////////////////////////////////////////////////////////////////////
        transResList.add(createSimpleRes("trans_gradient", R.string.trans_gradient, "Transparent", "trans/trans_icon.png", 1000, 0, 0));
        // Image-based entries pass 15 as fg; bk is 1 for the fence entry and 0 for burn and screw.
        transResList.add(createMultiImageRes("trans_fence", R.string.trans_fence, "trans/fence.jpg", "trans/item/fence.jpg", 1000, 15, 1));
        transResList.add(createMultiImageRes("trans_burn", R.string.trans_burn, "trans/burn.jpg", "trans/item/burn.jpg", 1000, 15, 0));
        transResList.add(createMultiImageRes("trans_screw", R.string.trans_screw, "trans/taiji.jpg", "trans/item/screw.jpg", 1000, 15, 0));

        // "Blind" entries use groups 1 through 6, each once, and subId 0.
        transResList.add(createSimpleRes("trans_blinds_1", R.string.trans_blinds_1, "Blind", "trans/trans_icon.png", 1000, 0, 1));
        transResList.add(createSimpleRes("trans_blinds_2", R.string.trans_blinds_2, "Blind", "trans/trans_icon.png", 1000, 0, 2));
        transResList.add(createSimpleRes("trans_blinds_3", R.string.trans_blinds_3, "Blind", "trans/trans_icon.png", 1000, 0, 3));
        transResList.add(createSimpleRes("trans_blinds_4", R.string.trans_blinds_4, "Blind", "trans/trans_icon.png", 1000, 0, 4));
        transResList.add(createSimpleRes("trans_blinds_5", R.string.trans_blinds_5, "Blind", "trans/trans_icon.png", 1000, 0, 5));
        transResList.add(createSimpleRes("trans_blinds_6", R.string.trans_blinds_6, "Blind", "trans/trans_icon.png", 1000, 0, 6));

        // These four "Transfer" entries share groups 1 to 4 with trans_t_5 to trans_t_8 below;
        // subId 1 here versus 0 there separates them, and speed differs too (1000 versus 600).
        transResList.add(createFilterRes("trans_t_1", R.string.trans_t_1, "Transfer", "trans/trans_icon.png", 1000, 0, 1, 1));
        transResList.add(createFilterRes("trans_t_2", R.string.trans_t_2, "Transfer", "trans/trans_icon.png", 1000, 0, 2, 1));
        transResList.add(createFilterRes("trans_t_3", R.string.trans_t_3, "Transfer", "trans/trans_icon.png", 1000, 0, 3, 1));
        transResList.add(createFilterRes("trans_t_4", R.string.trans_t_4, "Transfer", "trans/trans_icon.png", 1000, 0, 4, 1));

        // Groups 19 to 22 come back later as trans_o_13 to trans_o_16 with subId 0, so each group
        // number here names two distinct entries.
        transResList.add(createFilterRes("trans_o_1", R.string.trans_o_1, "Transfer", "trans/trans_icon.png", 1000, 0, 19, 1));
        transResList.add(createFilterRes("trans_o_2", R.string.trans_o_2, "Transfer", "trans/trans_icon.png", 1000, 0, 20, 1));
        transResList.add(createFilterRes("trans_o_3", R.string.trans_o_3, "Transfer", "trans/trans_icon.png", 1000, 0, 21, 1));
        transResList.add(createFilterRes("trans_o_4", R.string.trans_o_4, "Transfer", "trans/trans_icon.png", 1000, 0, 22, 1));
        // From here on most "Transfer" entries use 600 rather than 1000 as the timing value;
        // groups 23 to 26 use subId 0, while trans_ripple (group 27) uses 1.
        transResList.add(createFilterRes("trans_o_5", R.string.trans_o_5, "Transfer", "trans/trans_icon.png", 600, 0, 23, 0));
        transResList.add(createFilterRes("trans_o_6", R.string.trans_o_6, "Transfer", "trans/trans_icon.png", 600, 0, 24, 0));
        transResList.add(createFilterRes("trans_o_7", R.string.trans_o_7, "Transfer", "trans/trans_icon.png", 600, 0, 25, 0));
        transResList.add(createFilterRes("trans_o_8", R.string.trans_o_8, "Transfer", "trans/trans_icon.png", 600, 0, 26, 0));
        transResList.add(createFilterRes("trans_ripple", R.string.trans_ripple, "Transfer", "trans/trans_icon.png", 600, 0, 27, 1));

        transResList.add(createFilterRes("trans_t_5", R.string.trans_t_5, "Transfer", "trans/trans_icon.png", 600, 0, 1, 0));
        transResList.add(createFilterRes("trans_t_6", R.string.trans_t_6, "Transfer", "trans/trans_icon.png", 600, 0, 2, 0));
        transResList.add(createFilterRes("trans_t_7", R.string.trans_t_7, "Transfer", "trans/trans_icon.png", 600, 0, 3, 0));
        transResList.add(createFilterRes("trans_t_8", R.string.trans_t_8, "Transfer", "trans/trans_icon.png", 600, 0, 4, 0));
        transResList.add(createFilterRes("trans_t_9", R.string.trans_t_9, "Transfer", "trans/trans_icon.png", 600, 0, 5, 0));
        transResList.add(createFilterRes("trans_t_10", R.string.trans_t_10, "Transfer", "trans/trans_icon.png", 600, 0, 6, 0));
        transResList.add(createFilterRes("trans_t_11", R.string.trans_t_11, "Transfer", "trans/trans_icon.png", 600, 0, 7, 0));
        transResList.add(createFilterRes("trans_t_12", R.string.trans_t_12, "Transfer", "trans/trans_icon.png", 600, 0, 8, 0));

        // Groups 9 through 18 (o_9 to o_12, gate_1 to gate_6) all use subId 1.
        transResList.add(createFilterRes("trans_o_9", R.string.trans_o_9, "Transfer", "trans/trans_icon.png", 600, 0, 9, 1));
        transResList.add(createFilterRes("trans_o_10", R.string.trans_o_10, "Transfer", "trans/trans_icon.png", 600, 0, 10, 1));
        transResList.add(createFilterRes("trans_o_11", R.string.trans_o_11, "Transfer", "trans/trans_icon.png", 600, 0, 11, 1));
        transResList.add(createFilterRes("trans_o_12", R.string.trans_o_12, "Transfer", "trans/trans_icon.png", 600, 0, 12, 1));

        transResList.add(createFilterRes("trans_gate_1", R.string.trans_gate_1, "Transfer", "trans/trans_icon.png", 600, 0, 13, 1));
        transResList.add(createFilterRes("trans_gate_2", R.string.trans_gate_2, "Transfer", "trans/trans_icon.png", 600, 0, 14, 1));
        transResList.add(createFilterRes("trans_gate_3", R.string.trans_gate_3, "Transfer", "trans/trans_icon.png", 600, 0, 15, 1));
        transResList.add(createFilterRes("trans_gate_4", R.string.trans_gate_4, "Transfer", "trans/trans_icon.png", 600, 0, 16, 1));
        transResList.add(createFilterRes("trans_gate_5", R.string.trans_gate_5, "Transfer", "trans/trans_icon.png", 600, 0, 17, 1));
        transResList.add(createFilterRes("trans_gate_6", R.string.trans_gate_6, "Transfer", "trans/trans_icon.png", 600, 0, 18, 1));
        // Gate numbering skips from group 18 to 28, since groups 19 to 27 are already used by the
        // o and ripple entries above.
        transResList.add(createFilterRes("trans_gate_7", R.string.trans_gate_7, "Transfer", "trans/trans_icon.png", 600, 0, 28, 1));
        transResList.add(createFilterRes("trans_gate_8", R.string.trans_gate_8, "Transfer", "trans/trans_icon.png", 600, 0, 29, 1));
        transResList.add(createFilterRes("trans_gate_9", R.string.trans_gate_9, "Transfer", "trans/trans_icon.png", 600, 0, 30, 1));
        transResList.add(createFilterRes("trans_gate_10", R.string.trans_gate_10, "Transfer", "trans/trans_icon.png", 600, 0, 31, 1));

        // The wave entries end the "Transfer" group range at 35; across all "Transfer" entries, a
        // group number and subId pair appears only once.
        transResList.add(createFilterRes("trans_wave_1", R.string.trans_wave_1, "Transfer", "trans/trans_icon.png", 600, 0, 32, 1));
        transResList.add(createFilterRes("trans_wave_2", R.string.trans_wave_2, "Transfer", "trans/trans_icon.png", 600, 0, 33, 1));
        transResList.add(createFilterRes("trans_wave_3", R.string.trans_wave_3, "Transfer", "trans/trans_icon.png", 600, 0, 34, 1));
        transResList.add(createFilterRes("trans_wave_4", R.string.trans_wave_4, "Transfer", "trans/trans_icon.png", 600, 0, 35, 1));

        ///////////////////////////////////////////////////////////////////////////
        // sector single transitions
        ///////////////////////////////////////////////////////////////////////////

        transResList.add(createSimpleRes("trans_sector_1", R.string.trans_sector_1, "FanTransfer", "trans/trans_icon.png", 1000, 0, 1));
        transResList.add(createSimpleRes("trans_sector_2", R.string.trans_sector_2, "FanTransfer", "trans/trans_icon.png", 1000, 0, 2));
        transResList.add(createSimpleRes("trans_sector_3", R.string.trans_sector_3, "FanTransfer", "trans/trans_icon.png", 1000, 0, 3));
        transResList.add(createSimpleRes("trans_sector_4", R.string.trans_sector_4, "FanTransfer", "trans/trans_icon.png", 1000, 0, 4));
        transResList.add(createSimpleRes("trans_sector_5", R.string.trans_sector_5, "FanTransfer", "trans/trans_icon.png", 1000, 0, 5));
        transResList.add(createSimpleRes("trans_sector_6", R.string.trans_sector_6, "FanTransfer", "trans/trans_icon.png", 1000, 0, 6));
        transResList.add(createSimpleRes("trans_sector_7", R.string.trans_sector_7, "FanTransfer", "trans/trans_icon.png", 1000, 0, 7));
        transResList.add(createSimpleRes("trans_sector_8", R.string.trans_sector_8, "FanTransfer", "trans/trans_icon.png", 1000, 0, 8));
        transResList.add(createSimpleRes("trans_sector_9", R.string.trans_sector_9, "FanTransfer", "trans/trans_icon.png", 1000, 0, 9));
        transResList.add(createSimpleRes("trans_sector_10", R.string.trans_sector_10, "FanTransfer", "trans/trans_icon.png", 1000, 0, 10));
        transResList.add(createSimpleRes("trans_sector_11", R.string.trans_sector_11, "FanTransfer", "trans/trans_icon.png", 1000, 0, 11));
        transResList.add(createSimpleRes("trans_sector_12", R.string.trans_sector_12, "FanTransfer", "trans/trans_icon.png", 1000, 0, 12));
        transResList.add(createSimpleRes("trans_sector_13", R.string.trans_sector_13, "FanTransfer", "trans/trans_icon.png", 1000, 0, 13));
        transResList.add(createSimpleRes("trans_sector_14", R.string.trans_sector_14, "FanTransfer", "trans/trans_icon.png", 1000, 0, 14));
        transResList.add(createSimpleRes("trans_sector_15", R.string.trans_sector_15, "FanTransfer", "trans/trans_icon.png", 1000, 0, 15));
        transResList.add(createSimpleRes("trans_sector_16", R.string.trans_sector_16, "FanTransfer", "trans/trans_icon.png", 1000, 0, 16));
        transResList.add(createSimpleRes("trans_sector_17", R.string.trans_sector_17, "FanTransfer", "trans/trans_icon.png", 1000, 0, 17));
        transResList.add(createSimpleRes("trans_sector_18", R.string.trans_sector_18, "FanTransfer", "trans/trans_icon.png", 1000, 0, 18));
        transResList.add(createSimpleRes("trans_sector_19", R.string.trans_sector_19, "FanTransfer", "trans/trans_icon.png", 1000, 0, 19));
        transResList.add(createSimpleRes("trans_sector_20", R.string.trans_sector_20, "FanTransfer", "trans/trans_icon.png", 1000, 0, 20));
        transResList.add(createSimpleRes("trans_sector_21", R.string.trans_sector_21, "FanTransfer", "trans/trans_icon.png", 1000, 0, 21));
        transResList.add(createSimpleRes("trans_sector_22", R.string.trans_sector_22, "FanTransfer", "trans/trans_icon.png", 1000, 0, 22));
        transResList.add(createSimpleRes("trans_sector_23", R.string.trans_sector_23, "FanTransfer", "trans/trans_icon.png", 1000, 0, 23));
        transResList.add(createSimpleRes("trans_sector_24", R.string.trans_sector_24, "FanTransfer", "trans/trans_icon.png", 1000, 0, 24));
        transResList.add(createSimpleRes("trans_sector_25", R.string.trans_sector_25, "FanTransfer", "trans/trans_icon.png", 1000, 0, 25));
        transResList.add(createSimpleRes("trans_sector_26", R.string.trans_sector_26, "FanTransfer", "trans/trans_icon.png", 1000, 0, 26));

        ///////////////////////////////////////////////////////////////////////////
        // diamond single transitions
        ///////////////////////////////////////////////////////////////////////////

        transResList.add(createSimpleRes("trans_diamond_1", R.string.trans_diamond_1, "FanTransfer", "trans/trans_icon.png", 1000, 0, 27));
        transResList.add(createSimpleRes("trans_diamond_2", R.string.trans_diamond_2, "FanTransfer", "trans/trans_icon.png", 1000, 0, 28));
        transResList.add(createSimpleRes("trans_diamond_3", R.string.trans_diamond_3, "FanTransfer", "trans/trans_icon.png", 1000, 0, 29));
        transResList.add(createSimpleRes("trans_diamond_4", R.string.trans_diamond_4, "FanTransfer", "trans/trans_icon.png", 1000, 0, 30));
        transResList.add(createSimpleRes("trans_diamond_5", R.string.trans_diamond_5, "FanTransfer", "trans/trans_icon.png", 1000, 0, 31));
        transResList.add(createSimpleRes("trans_diamond_6", R.string.trans_diamond_6, "FanTransfer", "trans/trans_icon.png", 1000, 0, 32));
        transResList.add(createSimpleRes("trans_diamond_7", R.string.trans_diamond_7, "FanTransfer", "trans/trans_icon.png", 1000, 0, 33));
        transResList.add(createSimpleRes("trans_diamond_8", R.string.trans_diamond_8, "FanTransfer", "trans/trans_icon.png", 1000, 0, 34));


        ///////////////////////////////////////////////////////////////////////////
        // oval single transitions
        ///////////////////////////////////////////////////////////////////////////


        transResList.add(createSimpleRes("trans_oval_1", R.string.trans_oval_1, "FanTransfer", "trans/trans_icon.png", 1000, 0, 35));
        transResList.add(createSimpleRes("trans_oval_2", R.string.trans_oval_2, "FanTransfer", "trans/trans_icon.png", 1000, 0, 36));

        // These two feather entries use the top two groups, 61 and 62, even though they sit
        // between oval_2 and oval_3 in list order.
        transResList.add(createSimpleRes("trans_feather_1", R.string.trans_feather_1, "FanTransfer", "trans/trans_icon.png", 1000, 0, 61));
        transResList.add(createSimpleRes("trans_feather_2", R.string.trans_feather_2, "FanTransfer", "trans/trans_icon.png", 1000, 0, 62));

        // Ovals 3 to 22 take groups 37 through 56 in order.
        transResList.add(createSimpleRes("trans_oval_3", R.string.trans_oval_3, "FanTransfer", "trans/trans_icon.png", 1000, 0, 37));
        transResList.add(createSimpleRes("trans_oval_4", R.string.trans_oval_4, "FanTransfer", "trans/trans_icon.png", 1000, 0, 38));
        transResList.add(createSimpleRes("trans_oval_5", R.string.trans_oval_5, "FanTransfer", "trans/trans_icon.png", 1000, 0, 39));
        transResList.add(createSimpleRes("trans_oval_6", R.string.trans_oval_6, "FanTransfer", "trans/trans_icon.png", 1000, 0, 40));
        transResList.add(createSimpleRes("trans_oval_7", R.string.trans_oval_7, "FanTransfer", "trans/trans_icon.png", 1000, 0, 41));
        transResList.add(createSimpleRes("trans_oval_8", R.string.trans_oval_8, "FanTransfer", "trans/trans_icon.png", 1000, 0, 42));
        transResList.add(createSimpleRes("trans_oval_9", R.string.trans_oval_9, "FanTransfer", "trans/trans_icon.png", 1000, 0, 43));
        transResList.add(createSimpleRes("trans_oval_10", R.string.trans_oval_10, "FanTransfer", "trans/trans_icon.png", 1000, 0, 44));
        transResList.add(createSimpleRes("trans_oval_11", R.string.trans_oval_11, "FanTransfer", "trans/trans_icon.png", 1000, 0, 45));
        transResList.add(createSimpleRes("trans_oval_12", R.string.trans_oval_12, "FanTransfer", "trans/trans_icon.png", 1000, 0, 46));
        transResList.add(createSimpleRes("trans_oval_13", R.string.trans_oval_13, "FanTransfer", "trans/trans_icon.png", 1000, 0, 47));
        transResList.add(createSimpleRes("trans_oval_14", R.string.trans_oval_14, "FanTransfer", "trans/trans_icon.png", 1000, 0, 48));
        transResList.add(createSimpleRes("trans_oval_15", R.string.trans_oval_15, "FanTransfer", "trans/trans_icon.png", 1000, 0, 49));
        transResList.add(createSimpleRes("trans_oval_16", R.string.trans_oval_16, "FanTransfer", "trans/trans_icon.png", 1000, 0, 50));
        transResList.add(createSimpleRes("trans_oval_17", R.string.trans_oval_17, "FanTransfer", "trans/trans_icon.png", 1000, 0, 51));
        transResList.add(createSimpleRes("trans_oval_18", R.string.trans_oval_18, "FanTransfer", "trans/trans_icon.png", 1000, 0, 52));
        transResList.add(createSimpleRes("trans_oval_19", R.string.trans_oval_19, "FanTransfer", "trans/trans_icon.png", 1000, 0, 53));
        transResList.add(createSimpleRes("trans_oval_20", R.string.trans_oval_20, "FanTransfer", "trans/trans_icon.png", 1000, 0, 54));
        transResList.add(createSimpleRes("trans_oval_21", R.string.trans_oval_21, "FanTransfer", "trans/trans_icon.png", 1000, 0, 55));
        transResList.add(createSimpleRes("trans_oval_22", R.string.trans_oval_22, "FanTransfer", "trans/trans_icon.png", 1000, 0, 56));

        // Feathers 3 to 6 take groups 57 to 60, filling the gap below the 61 and 62 used earlier.
        transResList.add(createSimpleRes("trans_feather_3", R.string.trans_feather_3, "FanTransfer", "trans/trans_icon.png", 1000, 0, 57));
        transResList.add(createSimpleRes("trans_feather_4", R.string.trans_feather_4, "FanTransfer", "trans/trans_icon.png", 1000, 0, 58));
        transResList.add(createSimpleRes("trans_feather_5", R.string.trans_feather_5, "FanTransfer", "trans/trans_icon.png", 1000, 0, 59));
        transResList.add(createSimpleRes("trans_feather_6", R.string.trans_feather_6, "FanTransfer", "trans/trans_icon.png", 1000, 0, 60));

        // These repeat groups 19 to 22 from trans_o_1 to trans_o_4 but with subId 0 and timing
        // 600; they are the last entries in the list.
        transResList.add(createFilterRes("trans_o_13", R.string.trans_o_13, "Transfer", "trans/trans_icon.png", 600, 0, 19, 0));
        transResList.add(createFilterRes("trans_o_14", R.string.trans_o_14, "Transfer", "trans/trans_icon.png", 600, 0, 20, 0));
        transResList.add(createFilterRes("trans_o_15", R.string.trans_o_15, "Transfer", "trans/trans_icon.png", 600, 0, 21, 0));
        transResList.add(createFilterRes("trans_o_16", R.string.trans_o_16, "Transfer", "trans/trans_icon.png", 600, 0, 22, 0));

    }

    /**
     * Linear scan in catalogue order that returns the stored entry itself, so changes a caller
     * makes to it are seen by every other caller. It returns null when nothing matches.
     */
    public MVTransRes findResByName(String name) {
        // After construction the list is never null or empty here, so this guard only matters if
        // construction changes.
        if (transResList != null && transResList.size() > 0) {
            for (MVTransRes res : transResList) {
                // TextUtils.equals treats two nulls as equal, but every entry built above has a
                // non-null name, so a null argument matches nothing and the method returns null.
                if (TextUtils.equals(name, res.getName())) {
                    return res;
                }
            }
        }
        // Reached for an unknown name or a null argument; callers must check for null before use.
        return null;
    }
}
