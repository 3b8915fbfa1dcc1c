package com.calviren.tccore.modules.imclient.data;

/**
 * The server's answer to one sent data: code 1 is success.
 */
public class IMResult {
    private int code;
    private String description;
    private String forId;

    public IMResult(int code, String description, String forId) {
        this.code = code;
        this.description = description;
        this.forId = forId;
    }

    @Override
    public String toString() {
        return "IMResult{code=" + code + ", forId='" + forId + "', description='" + description + "'}";
    }
}
