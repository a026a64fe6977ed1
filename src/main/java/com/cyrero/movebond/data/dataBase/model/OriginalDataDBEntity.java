/*
 * Maps one raw data row of table t_OriginalDataDBEntity, exposed through the shared provider
 * authority under path t_original_data. A row holds integer steps, sleep_flag and data_type
 * values, two long time values, a watch_type and separate processing flags for sport and sleep.
 * Unlike the achievement table, values keep their numeric and boolean types, so SQL comparisons on
 * timestamp, date or steps are numeric. ORMLite fills the private fields by reflection; the
 * accessors pass values through unchanged, and the flags change only when callers set them and
 * save the row.
 */
package com.cyrero.movebond.data.dataBase.model;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * The URI path (t_original_data) and the MIME type suffix (original_data) are separate strings;
 * content URIs must use the path.
 */
@DatabaseTable(tableName = "t_OriginalDataDBEntity")
@AdditionalAnnotation.DefaultContentUri(
        authority = "com.cyrero.movebond.data.dataBase.Wearable",
        path = "t_original_data")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(
        name = "com.cyrero.movebond.data.dataBase.Wearable.provider",
        type = "original_data")
public class OriginalDataDBEntity  {
        /**
         * One constant per persisted field, 17 in all, each spelled like its field because no
         * DatabaseField below sets a column name except the key.
         */
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_DEVICE_ID = "device_id";
        public static final String COLUMN_DATA_TYPE = "data_type";
        public static final String COLUMN_DIRTY = "dirty";
        public static final String COLUMN_SLEEP_FLAG = "sleep_flag";
        public static final String COLUMN_STEPS = "steps";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_ISSPORTDATA = "isSportData";
        public static final String COLUMN_HASCALCULATEDSPORT = "hasCalculatedSport";
        public static final String COLUMN_HASCALCULATEDSLEEP = "hasCalculatedSleep";
        public static final String COLUMN_WATCH_TYPE = "watch_type";

        public static final String COLUMN_XINFO1 = "xinfo1";

        public static final String COLUMN_XINFO2 = "xinfo2";

        public static final String COLUMN_XINFO3 = "xinfo3";

        public static final String COLUMN_XINFO4 = "xinfo4";

        /**
         * Database-assigned long key; DefaultSortOrder makes it the default order for provider
         * queries.
         */
        @DatabaseField(columnName = BaseColumns._ID,generatedId = true)
        @AdditionalAnnotation.DefaultSortOrder
        private long id ; //ID，自增长

        @DatabaseField
        private String user_id;

        @DatabaseField
        private String device_id;

        /**
         * Integer code with no allowed values defined in this class.
         */
        @DatabaseField
        private int data_type;

        /**
         * Two independent longs; this class does not constrain their units or how date relates to
         * timestamp.
         */
        @DatabaseField
        private long timestamp;

        @DatabaseField
        private long date;

        @DatabaseField
        private int sleep_flag;

        /**
         * Primitive ints start at 0 on a new object, so a row saved without setting steps records
         * zero steps rather than no value.
         */
        @DatabaseField
        private int steps;

        /**
         * 标志是否为运动数据
         **/
        @DatabaseField
        private boolean isSportData;

        /**
         * 标志是否处理过
         **/
        @DatabaseField
        private boolean hasCalculatedSport;

        @DatabaseField
        private boolean hasCalculatedSleep;

        /**记录是哪种手表**/
        @DatabaseField
        private int watch_type;

        /**
         * Boolean here, unlike the text dirty column of the achievement table.
         */
        @DatabaseField
        private boolean dirty;

        /**
         * xinfo1 and xinfo2 are long while xinfo3 and xinfo4 are String, so copying xinfo values
         * to or from the all-text achievement table needs conversion.
         */
        @DatabaseField
        private long xinfo1;

        @DatabaseField
        private long xinfo2;

        @DatabaseField
        private String xinfo3;

        @DatabaseField
        private String xinfo4;

        /**
         * Reads 0 until ORMLite has inserted the row and written back the generated key.
         */
        public long getId() {
                return id;
        }

        public void setId(long id) {
                this.id = id;
        }

        public String getUser_id() {
                return user_id;
        }

        public void setUser_id(String user_id) {
                this.user_id = user_id;
        }

        public String getDevice_id() {
                return device_id;
        }

        public void setDevice_id(String device_id) {
                this.device_id = device_id;
        }

        public int getData_type() {
                return data_type;
        }

        public void setData_type(int data_type) {
                this.data_type = data_type;
        }

        public long getTimestamp() {
                return timestamp;
        }

        public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
        }

        public long getDate() {
                return date;
        }

        public void setDate(long date) {
                this.date = date;
        }

        public int getSleep_flag() {
                return sleep_flag;
        }

        public void setSleep_flag(int sleep_flag) {
                this.sleep_flag = sleep_flag;
        }

        public int getSteps() {
                return steps;
        }

        public void setSteps(int steps) {
                this.steps = steps;
        }

        /**
         * Accessors follow JavaBean naming for a boolean property sportData, not the field name
         * isSportData, which matters to tools that bind by property name.
         */
        public boolean isSportData() {
                return isSportData;
        }

        public void setSportData(boolean sportData) {
                isSportData = sportData;
        }

        /**
         * Accessor names for the two processing flags are built by prefixing the field names,
         * giving isHasCalculatedSport and isHasCalculatedSleep.
         */
        public boolean isHasCalculatedSport() {
                return hasCalculatedSport;
        }

        public void setHasCalculatedSport(boolean hasCalculatedSport) {
                this.hasCalculatedSport = hasCalculatedSport;
        }

        public boolean isHasCalculatedSleep() {
                return hasCalculatedSleep;
        }

        public void setHasCalculatedSleep(boolean hasCalculatedSleep) {
                this.hasCalculatedSleep = hasCalculatedSleep;
        }

        public int getWatch_type() {
                return watch_type;
        }

        public void setWatch_type(int watch_type) {
                this.watch_type = watch_type;
        }

        public boolean isDirty() {
                return dirty;
        }

        public void setDirty(boolean dirty) {
                this.dirty = dirty;
        }

        public long getXinfo1() {
                return xinfo1;
        }

        public void setXinfo1(long xinfo1) {
                this.xinfo1 = xinfo1;
        }

        public long getXinfo2() {
                return xinfo2;
        }

        public void setXinfo2(long xinfo2) {
                this.xinfo2 = xinfo2;
        }

        public String getXinfo3() {
                return xinfo3;
        }

        public void setXinfo3(String xinfo3) {
                this.xinfo3 = xinfo3;
        }

        public String getXinfo4() {
                return xinfo4;
        }

        public void setXinfo4(String xinfo4) {
                this.xinfo4 = xinfo4;
        }

        @Override
        public String toString() {
                // Prints every persisted field on one line; strings are quoted, while numbers and
                // booleans appear bare.
                return "OriginalDataDBEntity{" +
                        "id=" + id +
                        ", user_id='" + user_id + '\'' +
                        ", device_id='" + device_id + '\'' +
                        ", data_type=" + data_type +
                        ", timestamp=" + timestamp +
                        ", date=" + date +
                        ", sleep_flag=" + sleep_flag +
                        ", steps=" + steps +
                        ", isSportData=" + isSportData +
                        ", hasCalculatedSport=" + hasCalculatedSport +
                        ", hasCalculatedSleep=" + hasCalculatedSleep +
                        ", watch_type=" + watch_type +
                        ", dirty=" + dirty +
                        ", xinfo1=" + xinfo1 +
                        ", xinfo2=" + xinfo2 +
                        ", xinfo3='" + xinfo3 + '\'' +
                        ", xinfo4='" + xinfo4 + '\'' +
                        '}';
        }


}
