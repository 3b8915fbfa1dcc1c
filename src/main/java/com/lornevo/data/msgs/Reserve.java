package com.lornevo.data.msgs;

import java.io.Serializable;
import java.util.List;

/**
 * Extra data a message carries in its "reserve" key, as a JSON string read with Gson. It places
 * the @mentions in the text: {"textAtInfo":[{"start":0,"len":5,"userno":0}]}, where userno indexes
 * the message's "at" list of user ids.
 */
public class Reserve implements Serializable {

    private static final long serialVersionUID = 2981634092537415093L;

    private List<TextAtInfo> textAtInfo;

    public List<TextAtInfo> getTextAtInfo() {
        return textAtInfo;
    }

    /**
     * One mention: characters start to start + len of the text name the user at position userno
     * of the "at" list.
     */
    public static class TextAtInfo implements Serializable {

        private static final long serialVersionUID = -1457209881343152266L;

        private int start;
        private int len;
        private int userno;

        public int getStart() {
            return start;
        }

        public int getLen() {
            return len;
        }

        public int getUserno() {
            return userno;
        }
    }
}
