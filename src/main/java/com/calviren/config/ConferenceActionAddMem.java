package com.calviren.config;

import java.util.List;

public interface ConferenceActionAddMem {
    /**
     * Lets the user pick more members for the call; ids are those already in it.
     */
    void actionAddMem(List<String> ids);
}
