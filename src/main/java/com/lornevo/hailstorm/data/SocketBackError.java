/*
 * Plain mutable holder for a socket error reply: an int code, the id it refers to and a
 * description, all set through setters and rendered by toString with the two strings quoted.
 */
package com.lornevo.hailstorm.data;

public class SocketBackError extends SocketBack {
    private int code;
    private String forId,description;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getForId() {
        return forId;
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Null strings print as null between the quotes, for example forId='null'.
        return "SocketBackError{" +
                "code=" + code +
                ", forId='" + forId + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
