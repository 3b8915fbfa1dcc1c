package com.calviren.modules.signal.data;

import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.modules.imclient.data.IMData;

/**
 * "updateExtra": changes this user's extra; with toReplace false only the given values change.
 */
public class UpdateExtraData extends IMData {
    private boolean toReplace;
    private MediaUser extra;

    public boolean isToReplace() {
        return toReplace;
    }

    public void setToReplace(boolean toReplace) {
        this.toReplace = toReplace;
    }

    public MediaUser getExtra() {
        return extra;
    }

    public void setExtra(MediaUser extra) {
        this.extra = extra;
    }
}
