/*
 * Client for a Places search endpoint: findPlaces builds the request URL from position, radius,
 * optional type and API key, fetches the body as text, parses its results array and keeps up to
 * the first 20 entries, keyed by place id. A failed fetch yields an empty body, which fails JSON
 * parsing and makes findPlaces return null, while entries that fail to convert are skipped one by
 * one.
 */
package com.lornevo.location;

import com.lornevo.util.LogEx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.SortedMap;

public class PlacesService {
  private static final String TAG = "PlacesService";
  private String API_KEY;

  public PlacesService(String apikey) {
    this.API_KEY = apikey;
  }

  /**
   * The key is read each time a URL is built, so a change affects the next findPlaces call.
   */
  public void setApiKey(String apikey) {
    this.API_KEY = apikey;
  }

  public SortedMap<String,Place> findPlaces(double latitude, double longitude,
                              String placeSpacification, int radius) {

    String urlString = makeUrl(latitude, longitude, placeSpacification ,radius);

    try {
      String json = getJSON(urlString);

      LogEx.d(TAG,"findPlaces resutl json=  "+ json);

      JSONObject object = new JSONObject(json);
      JSONArray array = object.getJSONArray("results");

      SortedMap<String,Place> arrayList =  new SortedMap<String,Place>();

      // at most 20 results are taken
      final int count =array.length()>20?20:array.length();
      // Example: 35 results give count 20, so only indices 0 to 19 are converted.
      for (int i = 0; i <count ; i++) {
        // A null from the converter makes place.getId() throw, and this catch then skips that
        // entry like any other failure.
        try {
          Place place = Place.jsonToPontoReferencia((JSONObject) array.get(i));
          arrayList.put(place.getId(),place);
        } catch (Exception e) {

        }
      }
      return arrayList;
    } catch (JSONException ex) {
      LogEx.d("findPlaces ",ex.getMessage());
      return null;
    }
  }

  private String makeUrl(double latitude, double longitude, String place, int radius) {
    StringBuilder urlString = new StringBuilder("https://maps.googleapis.com/maps/api/place/search/json?");

    // An empty type omits the types parameter; a null type throws NullPointerException here.
    // Example: 1.5, 2.0, radius 500, type "" gives
    // json?&location=1.5,2.0&radius=500&sensor=false&key= followed by the key.
    if (place.equals("")) {
      urlString.append("&location=");
      urlString.append(latitude);
      urlString.append(",");
      urlString.append(longitude);
      urlString.append("&radius="+radius);
      urlString.append("&sensor=false&key=" + API_KEY);
    } else {
      urlString.append("&location=");
      urlString.append(Double.toString(latitude));
      urlString.append(",");
      urlString.append(Double.toString(longitude));
      urlString.append("&radius="+radius);
      urlString.append("&types=" + place);
      urlString.append("&sensor=false&key=" + API_KEY);
    }

    return urlString.toString();
  }

  /**
   * Kept separate and protected so that a subclass can supply the response body without a network
   * request.
   */
  protected String getJSON(String url) {
    return getUrlContents(url);
  }

  private String getUrlContents(String theUrl) {
    StringBuilder content = new StringBuilder();
    try {
      URL url = new URL(theUrl);
      URLConnection urlConnection = url.openConnection();
      try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
          urlConnection.getInputStream()), 8)) {
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          content.append(line + "\n");
        }
        bufferedReader.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return content.toString();
  }
}
