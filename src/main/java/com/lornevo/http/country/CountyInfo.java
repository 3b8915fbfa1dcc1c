package com.lornevo.http.country;

/**
 * The data of CountryService.getCountry: {"country":"<ISO code>"}.
 */
public class CountyInfo {
    private String country;

    @Override
    public String toString() {
        return "CountyInfo{" +
                "country='" + country + '\'' +
                '}';
    }
}
