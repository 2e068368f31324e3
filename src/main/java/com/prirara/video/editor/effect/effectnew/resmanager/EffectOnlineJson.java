/*
 * Plain data holder for a three-level response: a top object with a status, a server time and a
 * list of groups, where each group carries its own descriptive fields and a list of material
 * entries. There is no parsing, validation or conversion logic here, only fields with matching
 * getters and setters. Every object field starts as null and every int as 0 until a setter runs,
 * so callers must handle a missing data or material list themselves.
 */
package com.prirara.video.editor.effect.effectnew.resmanager;

import java.util.List;

public class EffectOnlineJson {

    /**
     * The list of groups, returned as the same reference that was set, with no copy; it stays null
     * if never set.
     */
    private List<DataDataBean> data;
    /**
     * Kept as a plain int with no conversion to a date or time type.
     */
    private int server_time;
    /**
     * Stored as received; nothing in this class checks or interprets its value.
     */
    private int status;

    public List<DataDataBean> getData() {
        return data;
    }

    public int getServer_time() {
        return server_time;
    }

    public int getStatus() {
        return status;
    }

    public void setData(List<DataDataBean> data) {
        this.data = data;
    }

    public void setServer_time(int server_time) {
        this.server_time = server_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * One group in the response, holding display text, an icon string, an id, a sort number and
     * the materials that belong to it.
     */
    public static class DataDataBean {

        private String desc;
        private String icon;
        private int id;
        /**
         * Materials of this group, returned as the same list that was set; an absent list stays
         * null rather than empty.
         */
        private List<MaterialDataBean> material;
        private String name;
        /**
         * Sorting by this value is left to callers; the class never reorders the material list.
         */
        private int sort_num;
        /**
         * Name kept as it stands; the value is stored without interpretation.
         */
        private int statue;

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public List<MaterialDataBean> getMaterial() {
            return material;
        }

        public String getName() {
            return name;
        }

        public int getSort_num() {
            return sort_num;
        }

        public int getStatue() {
            return statue;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMaterial(List<MaterialDataBean> material) {
            this.material = material;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSort_num(int sort_num) {
            this.sort_num = sort_num;
        }

        public void setStatue(int statue) {
            this.statue = statue;
        }

        /**
         * One downloadable material entry, with its archive reference, preview image strings,
         * version bounds and several integer flags.
         */
        public static class MaterialDataBean {

            private String country_code;
            /**
             * Both data counters are plain ints, so values above Integer.MAX_VALUE cannot be held
             * here.
             */
            private int data_number;
            private int data_size;
            /**
             * Kept as a raw string; nothing here resolves or checks it.
             */
            private String data_zip;
            private String desc;
            private int id;
            private String image;
            /**
             * Kept as one unparsed string; splitting it into width and height is left to callers.
             */
            private String image_w_h;
            /**
             * The is_* fields are ints rather than booleans, so callers decide which numbers count
             * as set; a missing value reads as 0.
             */
            private int is_hot;
            private int is_lock;
            private int is_new;
            private int is_paid;
            private int is_rec;
            /**
             * Both version bounds are plain strings, and no comparison against them happens in
             * this class.
             */
            private String max_version;
            private String min_version;
            private String name;
            private String position;
            private String rawimg;
            private int statue;
            private String type;
            /**
             * Identifier string kept exactly as set, with no uniqueness check.
             */
            private String uniqid;

            public String getCountry_code() {
                return country_code;
            }

            public int getData_number() {
                return data_number;
            }

            public int getData_size() {
                return data_size;
            }

            public String getData_zip() {
                return data_zip;
            }

            public String getDesc() {
                return desc;
            }

            public int getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getImage_w_h() {
                return image_w_h;
            }

            public int getIs_hot() {
                return is_hot;
            }

            public int getIs_lock() {
                return is_lock;
            }

            public int getIs_new() {
                return is_new;
            }

            public int getIs_paid() {
                return is_paid;
            }

            public int getIs_rec() {
                return is_rec;
            }

            public String getMax_version() {
                return max_version;
            }

            public String getMin_version() {
                return min_version;
            }

            public String getName() {
                return name;
            }

            public String getPosition() {
                return position;
            }

            public String getRawimg() {
                return rawimg;
            }

            public int getStatue() {
                return statue;
            }

            public String getType() {
                return type;
            }

            public String getUniqid() {
                return uniqid;
            }

            public void setCountry_code(String country_code) {
                this.country_code = country_code;
            }

            public void setData_number(int data_number) {
                this.data_number = data_number;
            }

            public void setData_size(int data_size) {
                this.data_size = data_size;
            }

            public void setData_zip(String data_zip) {
                this.data_zip = data_zip;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setImage_w_h(String image_w_h) {
                this.image_w_h = image_w_h;
            }

            public void setIs_hot(int is_hot) {
                this.is_hot = is_hot;
            }

            public void setIs_lock(int is_lock) {
                this.is_lock = is_lock;
            }

            public void setIs_new(int is_new) {
                this.is_new = is_new;
            }

            public void setIs_paid(int is_paid) {
                this.is_paid = is_paid;
            }

            public void setIs_rec(int is_rec) {
                this.is_rec = is_rec;
            }

            public void setMax_version(String max_version) {
                this.max_version = max_version;
            }

            public void setMin_version(String min_version) {
                this.min_version = min_version;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPosition(String position) {
                this.position = position;
            }

            public void setRawimg(String rawimg) {
                this.rawimg = rawimg;
            }

            public void setStatue(int statue) {
                this.statue = statue;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUniqid(String uniqid) {
                this.uniqid = uniqid;
            }
        }
    }
}
