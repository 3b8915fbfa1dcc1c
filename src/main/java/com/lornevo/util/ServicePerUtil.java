/*
 * Persists two parallel string lists, service types and ids, as Gson JSON in the private
 * SharedPreferences file "ServicePerUtil". Index i in one list pairs with index i in the other.
 * `setList` writes or clears both keys together, and `getList` reads one of them. The two remove
 * methods load both lists, drop every matching pair, and write the result back through `setList`.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ServicePerUtil {

    /**
     * 保存servicePerId和servicePerType
     */
    public static
    void setList(List<String> servicePerTypes, List<String> ids) {
        Context mContext = com.lornevo.runtime.Runtime.getInstance().getContext();
        SharedPreferences servicePerSp = mContext.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = servicePerSp.edit();

        // Both keys are written only when the type list is non-empty; otherwise both are cleared,
        // even if `ids` has entries.
        if (servicePerTypes != null && servicePerTypes.size() > 0) {
            Gson gson = new Gson();
            String typesJson = gson.toJson(servicePerTypes);
            String idsJson = gson.toJson(ids);
            editor.putString("servicePerTypes", typesJson);
            editor.putString("servicePerIds", idsJson);
        } else {
            // On Android, putting null through the Editor removes the key, which `getList` then
            // reports as an empty list.
            editor.putString("servicePerTypes", null);
            editor.putString("servicePerIds", null);
        }

        // `commit` writes synchronously, so the new lists are stored before this returns.
        editor.commit();
    }

    /**
     * 取出servicePerId和servicePerType
     * @param isType true servicePerType, false ids.
     */
    public static
    List<String> getList(boolean isType) {
        Context mContext = com.lornevo.runtime.Runtime.getInstance().getContext();
        SharedPreferences servicePerSp = mContext.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);
        String value = null;
        if (isType) {
            value = servicePerSp.getString("servicePerTypes", null);
        } else {
            value = servicePerSp.getString("servicePerIds", null);
        }

        // A missing key yields a new empty list rather than null.
        if (value == null) {
            return new ArrayList<>();
        }

        Gson gson = new Gson();
        List<String> result = gson.fromJson(value, new TypeToken<List<String>>() {
        }.getType());
        return result;
    }

    /**
     * 删除Sp中的value
     */
    public static
    void removeEntryByType(String type) {
        Context mContext = com.lornevo.runtime.Runtime.getInstance().getContext();
        SharedPreferences servicePerSp = mContext.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);
        List<String> servicePerTypes = new ArrayList<>();
        List<String> ids = new ArrayList<>();;
        Gson gson;
        String value = servicePerSp.getString("servicePerTypes", null);
        if (value != null) {
            gson = new Gson();
            servicePerTypes = gson.fromJson(value, new TypeToken<List<String>>() {
            }.getType());
        }

        value = servicePerSp.getString("servicePerIds", null);
        if (value != null) {
            gson = new Gson();
            ids = gson.fromJson(value, new TypeToken<List<String>>() {
            }.getType());
        }

        // Assumes `ids` is at least as long as `servicePerTypes`, because removals are made at the
        // same index in both lists.
        if (servicePerTypes != null && servicePerTypes.size() > 0) {
            for (int i = 0; i < servicePerTypes.size(); i++) {
                if (servicePerTypes.get(i).equals(type)) {
                    servicePerTypes.remove(i);
                    ids.remove(i);
                    // Steps back after a removal so the element shifted into slot i is checked
                    // too. Types [a,b,a] with ids [1,2,3] minus type a leaves [b] and [2].
                    i--;
                }
            }
        }
        setList(servicePerTypes, ids);
    }

    /**
     * 删除Sp中的value
     */
    public static
    void removeEntryById(String id) {
        Context mContext = com.lornevo.runtime.Runtime.getInstance().getContext();
        SharedPreferences servicePerSp = mContext.getSharedPreferences("ServicePerUtil", Context.MODE_PRIVATE);
        List<String> servicePerTypes = new ArrayList<>();
        List<String> ids = new ArrayList<>();;
        Gson gson;
        String value = servicePerSp.getString("servicePerTypes", null);
        if (value != null) {
            gson = new Gson();
            servicePerTypes = gson.fromJson(value, new TypeToken<List<String>>() {
            }.getType());
        }

        value = servicePerSp.getString("servicePerIds", null);
        if (value != null) {
            gson = new Gson();
            ids = gson.fromJson(value, new TypeToken<List<String>>() {
            }.getType());
        }

        if (ids != null && ids.size() > 0) {
            // The loop is bounded by the type list but compares ids, so both lists are assumed to
            // be the same length.
            for (int i = 0; i < servicePerTypes.size(); i++) {
                if (ids.get(i).equals(id)) {
                    ids.remove(i);
                    servicePerTypes.remove(i);
                    // Steps back after each removal so consecutive matches are all removed.
                    i--;
                }
            }
        }
        setList(servicePerTypes, ids);
    }

}
