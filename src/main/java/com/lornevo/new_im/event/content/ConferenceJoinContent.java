/*
 * The join payload: a user identifier and a free-form extra string. Both getters return the empty
 * string when the field is null.
 */
package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;
import com.google.gson.annotations.SerializedName;

public class ConferenceJoinContent extends Content {
    /**
     * With Gson, this field is written and read under the JSON key enterCode, not userId.
     */
    @SerializedName("enterCode")
    private String userId;

    private String extra;

    public String getUserId() {
        return userId==null?"":userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtra() {
        return extra==null?"":extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
