/*
 * Gson model of an upload response. It holds a top-level rid and a nested object read from the
 * JSON key "log.zip", whose rid uploadLog copies into a feedback request. Both rid getters return
 * an empty string rather than null.
 */
package com.lornevo.http.upload;

import com.google.gson.annotations.SerializedName;

public class UpLoadResult {
    private String rid;
    /**
     * The JSON key contains a dot, so it is mapped explicitly. The field stays null when the
     * response has no such key.
     */
    @SerializedName(value = "log.zip")
    private LogRid mLogRid;

    public String getRid() {
        return rid == null ? "" : rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public LogRid getLogRid() {
        return mLogRid;
    }

    public void setLogRid(LogRid logRid) {
        mLogRid = logRid;
    }

    @Override
    public String toString() {
        return "UpLoadResult{" +
                "rid='" + rid + '\'' +
                ", mLogRid=" + mLogRid +
                '}';
    }

    /**
     * Non-static inner class holding only the rid of the zipped log upload.
     */
    class LogRid {
        private String rid;

        public String getRid() {
            return rid == null ? "" : rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        @Override
        public String toString() {
            return "LogRid{" +
                    "rid='" + rid + '\'' +
                    '}';
        }
    }
}
