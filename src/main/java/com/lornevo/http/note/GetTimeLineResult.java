package com.lornevo.http.note;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Reply of the notes timeline: {"code":1,"notebases":[…]}.
 */
public class GetTimeLineResult {
    private int code;
    private String description;
    private List<JsonObject> notebases;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public List<JsonObject> getNotebases() {
        return notebases;
    }
}
