/*
 * Parses a user-update event: base Event fields first, then the optional "user" object into a
 * SimpleUser.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UserUpdateEvent extends Event {
	private static final long serialVersionUID = -8457036812562892698L;

	private SimpleUser user;


    @Override
    public void fromJsonObject(JsonObject jo) {
        if(jo == null || !jo.isJsonObject()) return;

        super.fromJsonObject(jo);

        JsonElement jeu = jo.get("user");
        // A "user" value that is not an object, JSON null included, makes getAsJsonObject throw;
        // an absent key leaves user null.
        if(jeu != null){
            this.user = new SimpleUser();
            this.user.fromJsonObject(jeu.getAsJsonObject());
        }



    }

    public SimpleUser getUser() {
		return user;
	}

	public void setUser(SimpleUser user) {
		this.user = user;
	}
}
