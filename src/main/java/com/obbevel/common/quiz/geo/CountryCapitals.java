package com.obbevel.common.quiz.geo;

import android.content.Context;
import android.content.res.Resources;

import com.obbevel.common.R;

/**
 * Country and capital pairs from the string arrays geo_countries and geo_capitals (same order):
 * rows of {country, capital}.
 */
public class CountryCapitals {

    public static String[][] getArray(Context context) {
        Resources res = context.getResources();
        String[] countries = res.getStringArray(R.array.geo_countries);
        String[] capitals = res.getStringArray(R.array.geo_capitals);
        String[][] pairs = new String[countries.length][];
        for (int i = 0; i < countries.length; i++) {
            pairs[i] = new String[] {countries[i], capitals[i]};
        }
        return pairs;
    }
}
