/*
 * Process-wide cache holding one initialised DAO per class. getDAO creates and initialises an
 * entry on first request, removeDAO resets and then drops one, and resetDAOMap drops every entry
 * without resetting it.
 */
package com.lornevo.storage.dao;

import java.util.concurrent.ConcurrentHashMap;

public class DAOFactory {
    private static DAOFactory instance;
    private ConcurrentHashMap<Class<? extends DAO>, DAO> daoMap;

    static {
        instance = new DAOFactory();
    }

    public static DAOFactory getInstance() {
        return instance;
    }

    private DAOFactory() {
        daoMap = new ConcurrentHashMap<>();
    }

    /**
     * On a miss the instance is created and init() run before publication; putIfAbsent followed by
     * get makes racing callers share whichever instance was stored first. Returns null for a null
     * class or any creation or init failure, and failures are not cached, so the next call tries
     * again.
     */
    public <T extends DAO> T getDAO(Class<T> daoClass) {
        if (daoClass != null) {
            DAO dao = daoMap.get(daoClass);

            if (dao == null) {
                try {
                    dao = daoClass.newInstance();

                    dao.init();

                    daoMap.putIfAbsent(daoClass, dao);

                    dao = daoMap.get(daoClass);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    return null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return null;
                } catch (DAOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return (T) dao;
        } else {
            return null;
        }
    }

    public void removeDAO(Class<? extends DAO> daoClass) {
        DAO dao = daoMap.get(daoClass);

        if (dao != null) {
            // A failing reset() is only logged; the entry is removed anyway.
            try {
                dao.reset();
            } catch (DAOException e) {
                e.printStackTrace();
            }

            daoMap.remove(daoClass);
        }
    }

    public void removeDAO(DAO dao) {
        // Only an instance held in the map is accepted, and its entry is found by its runtime
        // class.
        if (dao != null && daoMap.containsValue(dao)) {
            try {
                dao.reset();
            } catch (DAOException e) {
                e.printStackTrace();
            }

            daoMap.remove(dao.getClass());
        }
    }

    public void resetDAOMap() {
        if (daoMap != null) {
            daoMap.clear();
        }
    }
}
