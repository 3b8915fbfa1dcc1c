package com.lornevo.http.location;

import java.util.List;

/**
 * {"locations":[{"id":…,"uid":…,"obj":…,"type":…,"la":…,"lo":…}]}.
 */
public class UpdateLocationRequestBody {
    private List<LocationsBean> locations;

    public void setLocations(List<LocationsBean> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        return "UpdateLocationRequestBody{" +
                "locations=" + locations +
                '}';
    }

    public static class LocationsBean {
        private String id;
        private String uid;
        private String obj;
        private String type;
        private double la;
        private double lo;

        public void setId(String id) {
            this.id = id;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setObj(String obj) {
            this.obj = obj;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setLa(double la) {
            this.la = la;
        }

        public void setLo(double lo) {
            this.lo = lo;
        }
    }
}
