package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

/**
 * A message another peer posted: msg is the JSON text it sent, from its user id.
 */
public class ConferenceMsgArrivedContent extends Content {
    private String msg;
    private String from;

    public String getMsg() {
        return msg;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public String toString() {
        return "ConferenceMsgArrivedContent{" +
                "msg='" + msg + '\'' +
                ", from='" + from + '\'' +
                '}';
    }
}
