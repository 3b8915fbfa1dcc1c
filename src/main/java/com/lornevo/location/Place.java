/*
 * Serializable holder for one place result from a places search JSON response: id, icon, name,
 * vicinity and the coordinates found under geometry.location. There are three ways to fill one:
 * the package-private org.json converter returns null on JSONException, the Gson converter throws
 * when any expected field is missing, and fromJsonObject copies only the keys that are present.
 * PlacesService uses the org.json converter.
 */
package com.lornevo.location;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String icon;
	private String name;
	/**
	 * Boxed so that an unset coordinate is null; getLatitude and getLongitude unbox it and throw
	 * NullPointerException while it is unset.
	 */
	private Double latitude;
	private Double longitude;
	private String vicinity;

	private static final String FIELD_ID = "id";
	private static final String FIELD_ICON = "icon";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_VICINITY = "vicinity";

	private static final String FIELD_GEOMETRY = "geometry";
	private static final String FIELD_LOCATION = "location";
	private static final String FIELD_LAT = "lat";
	private static final String FIELD_LNG = "lng";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	static Place jsonToPontoReferencia(JSONObject pontoReferencia) {

		try {
			Place result = new Place();

			// The casts need geometry and location to be JSONObjects and the coordinates to be
			// parsed as Double; a failed cast is a ClassCastException, which the JSONException
			// catch below does not handle, so it reaches the caller.
			JSONObject geometry = (JSONObject) pontoReferencia.get("geometry");
			JSONObject location = (JSONObject) geometry.get("location");

			result.setLatitude((Double) location.get(FIELD_LAT));
			result.setLongitude((Double) location.get(FIELD_LNG));
			// getString throws JSONException for a missing key, so one absent field makes the
			// whole conversion return null.
			result.setIcon(pontoReferencia.getString(FIELD_ICON));
			result.setName(pontoReferencia.getString(FIELD_NAME));
			result.setVicinity(pontoReferencia.getString(FIELD_VICINITY));
			result.setId(pontoReferencia.getString(FIELD_ID));

			return result;

		} catch (JSONException e) {
			Log.d(Place.class.getName(), "jsonToPontoReferencia: error == " + e.getMessage());
			return null;
		}

	}

	public static Place jsonToPontoReferencia(JsonObject pontoReferencia) {

		Place result = new Place();

		// Gson's get returns null for a missing key, so a missing geometry, location or field ends
		// in a NullPointerException; nothing here is caught.
		JsonObject geometry = (JsonObject) pontoReferencia.get("geometry");
		JsonObject location = (JsonObject) geometry.get("location");

		result.setLatitude((Double) location.get(FIELD_LAT).getAsDouble());
		result.setLongitude((Double) location.get(FIELD_LNG).getAsDouble());
		result.setIcon(pontoReferencia.get(FIELD_ICON).getAsString());
		result.setName(pontoReferencia.get(FIELD_NAME).getAsString());
		result.setVicinity(pontoReferencia.get(FIELD_VICINITY).getAsString());
		result.setId(pontoReferencia.get(FIELD_ID).getAsString());

		return result;

	}

	public void fromJsonObject(JsonObject jo) {
		// Null input leaves the object unchanged; for a JsonObject argument isJsonObject is always
		// true.
		if (jo == null || !jo.isJsonObject()) {
			return;
		}
		JsonElement ele_id = jo.get("id");
		// Each key is copied only when present, so fields absent from the JSON keep their earlier
		// values and a Place can be filled from several partial objects.
		if (ele_id != null) {
			id = ele_id.getAsString();
		}
		JsonElement ele_icon = jo.get("icon");
		if (ele_icon != null) {
			icon = ele_icon.getAsString();
		}
		JsonElement ele_name = jo.get("name");
		if (ele_name != null) {
			name = ele_name.getAsString();
		}
		JsonElement ele_geometry = jo.get("geometry");
		// Coordinates are read only when both geometry and location are objects; any other shape
		// leaves latitude and longitude as they were.
		if (ele_geometry != null && ele_geometry.isJsonObject()) {
			JsonObject obj_geometry = ele_geometry.getAsJsonObject();
			JsonElement ele_location = obj_geometry.get("location");
			if (ele_location != null && ele_location.isJsonObject()) {
				JsonObject obj_location = ele_location.getAsJsonObject();
				JsonElement ele_lat = obj_location.get("lat");
				if (ele_lat != null) {
					latitude = ele_lat.getAsDouble();
				}
				JsonElement ele_lng = obj_location.get("lng");
				if (ele_lng != null) {
					longitude = ele_lng.getAsDouble();
				}
			}
		}

	}

	@Override
	public String toString() {
		// Vicinity is left out of the text form.
		return "Place{" +
				"id=" + id +
				", icon=" + icon +
				", name=" + name +
				", latitude=" + latitude +
				", longitude=" + longitude +
				'}';
	}
}
