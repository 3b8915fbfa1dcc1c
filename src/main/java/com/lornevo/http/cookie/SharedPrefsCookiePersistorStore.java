package com.lornevo.http.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Keeps persistent cookies (those with an expiry) in the SharedPreferences file "CookiePersistence",
 * one JSON entry per cookie, so that they outlive the process.
 */
public class SharedPrefsCookiePersistorStore {
    private final SharedPreferences mSharedPreferences;

    public SharedPrefsCookiePersistorStore(Context context) {
        mSharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            Cookie cookie = decode((String) entry.getValue());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(key(cookie), encode(cookie));
        }
        editor.commit();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(key(cookie));
        }
        editor.commit();
    }

    /**
     * The same name on the same domain and path is one cookie: a newer one replaces it.
     */
    private static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    private static String encode(Cookie cookie) {
        JsonObject jo = new JsonObject();
        jo.addProperty("name", cookie.name());
        jo.addProperty("value", cookie.value());
        jo.addProperty("expiresAt", cookie.expiresAt());
        jo.addProperty("domain", cookie.domain());
        jo.addProperty("path", cookie.path());
        jo.addProperty("secure", cookie.secure());
        jo.addProperty("httpOnly", cookie.httpOnly());
        jo.addProperty("hostOnly", cookie.hostOnly());
        return jo.toString();
    }

    private static Cookie decode(String json) {
        try {
            JsonObject jo = new JsonParser().parse(json).getAsJsonObject();
            Cookie.Builder builder = new Cookie.Builder()
                    .name(jo.get("name").getAsString())
                    .value(jo.get("value").getAsString())
                    .expiresAt(jo.get("expiresAt").getAsLong())
                    .path(jo.get("path").getAsString());
            String domain = jo.get("domain").getAsString();
            if (jo.get("hostOnly").getAsBoolean()) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (jo.get("secure").getAsBoolean()) {
                builder.secure();
            }
            if (jo.get("httpOnly").getAsBoolean()) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (RuntimeException e) {
            // an entry that does not parse is skipped
            return null;
        }
    }
}
