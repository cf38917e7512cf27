/*
 * Picks quiz questions and multiple-choice answers from the country and capital table returned by
 * CountryCapitals.getArray, where each row holds a country at index 0 and its capital at index 1.
 * getRandomPair chooses the question row, and the two ArrayFor methods build the answer list
 * around that row from distinct random decoys drawn through getRandomCapital or getRandomCountry.
 */
package com.obbevel.common.quiz.geo;

import android.content.Context;

import java.util.ArrayList;

public class GeoQuiz {
    /**
     * Linear search by country name; if no row matches, the loop runs to the end and the table
     * length is returned, one past the last valid index.
     */
    public static int getCapitalIndex(String country, Context context) {
        String[][] arr = CountryCapitals.getArray(context);
        int index = 0;
        for (String[] pair : arr) {
            if (pair[0].equals(country))
                break;
            ++index;
        }
        return index;
    }

    public static String getRandomCapital(Context context) {
        int rand = (int) (Math.random() * CountryCapitals.getArray(context).length);
        return CountryCapitals.getArray(context)[rand][1];
    }

    public static ArrayList<String> getRandomCapitalArrayFor(String[] pair, int arraySize, Context context) {
        ArrayList<String> capitals = new ArrayList<>(arraySize);
        // Draws arraySize - 1 decoys, redrawing any that equal the correct capital or repeat one
        // already chosen; the table needs at least arraySize distinct capitals or this loop cannot
        // finish.
        for (int i = 0; i < arraySize - 1; ++i) {
            String rand;
            do {
                rand = getRandomCapital(context);
            } while (rand.equals(pair[1]) || capitals.contains(rand));
            capitals.add(rand);
        }
        // The index falls in 0..arraySize-1, which is always valid for a list holding arraySize-1
        // items; with arraySize 4 the answer lands at a random one of 4 positions.
        capitals.add((int) (Math.random() * arraySize), pair[1]);
        return capitals;
    }

    /**
     * Same scheme as getRandomCapitalArrayFor, applied to country names, with pair[0] as the
     * correct answer.
     */
    public static ArrayList<String> getRandomCountriesArrayFor(String[] pair, int arraySize, Context context) {
        ArrayList<String> countries = new ArrayList<>(arraySize);
        for (int i = 0; i < arraySize - 1; ++i) {
            String rand;
            do {
                rand = getRandomCountry(context);
            } while (rand.equals(pair[0]) || countries.contains(rand));
            countries.add(rand);
        }
        countries.add((int) (Math.random() * arraySize), pair[0]);
        return countries;
    }

    public static String getRandomCountry(Context context) {
        int rand = (int) (Math.random() * CountryCapitals.getArray(context).length);
        return CountryCapitals.getArray(context)[rand][0];
    }

    public static String[] getRandomPair(Context context) {
        int rand = (int) (Math.random() * CountryCapitals.getArray(context).length);
        return CountryCapitals.getArray(context)[rand];

    }

}
