package com.lornevo.http.cookie;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar of the Retrofit clients: every cookie a server sets is kept in memory and sent back
 * to matching requests; those with an expiry are also stored, so the login cookie that
 * auto-login presents survives a restart of the app.
 */
public class CookieJarSave implements CookieJar {
    private final SetCookieCache mCache;
    private final SharedPrefsCookiePersistorStore mPersistor;

    public CookieJarSave(SetCookieCache cache, SharedPrefsCookiePersistorStore persistor) {
        this.mCache = cache;
        this.mPersistor = persistor;
        mCache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        mPersistor.saveAll(persistent);
    }

    /**
     * Expired cookies are dropped here, from memory and from storage.
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        for (Iterator<Cookie> it = mCache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        if (!expired.isEmpty()) {
            mPersistor.removeAll(expired);
        }
        return valid;
    }
}
