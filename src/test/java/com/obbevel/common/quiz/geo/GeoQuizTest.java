/*
 * Checks GeoQuiz's question building over the country and capital pairs from CountryCapitals. It
 * covers a random pair and its index lookup, and the answer lists that mix the right answer among
 * distinct wrong ones.
 */
package com.obbevel.common.quiz.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quiz questions from the country and capital pairs. */
@RunWith(RobolectricTestRunner.class)
public class GeoQuizTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aQuestionOffersItsCapitalAmongDistinctWrongOnes() {
        String[] pair = GeoQuiz.getRandomPair(context);
        // The pair's capital must be the one stored at the index found for its country.
        assertEquals(pair[1], CountryCapitals.getArray(context)[GeoQuiz.getCapitalIndex(pair[0], context)][1]);

        ArrayList<String> capitals = GeoQuiz.getRandomCapitalArrayFor(pair, 4, context);
        assertEquals(4, capitals.size());
        // A set of the same size shows that no capital is offered twice.
        assertEquals(4, new HashSet<>(capitals).size());
        assertTrue(capitals.contains(pair[1]));
    }

    @Test
    public void theRightAnswerCanStandAtEveryPlace() {
        String[] pair = {"Japan", "Tokyo"};
        Set<Integer> capitalPlaces = new HashSet<>();
        Set<Integer> countryPlaces = new HashSet<>();
        // Over 200 draws of 3 options, a uniform placement leaves some place unused with odds of
        // about 3 × (2/3)^200, below 1e-34; indexOf gives -1 when the answer is absent, which also
        // fails the check.
        for (int i = 0; i < 200; i++) {
            capitalPlaces.add(GeoQuiz.getRandomCapitalArrayFor(pair, 3, context).indexOf("Tokyo"));
            countryPlaces.add(GeoQuiz.getRandomCountriesArrayFor(pair, 3, context).indexOf("Japan"));
        }
        assertEquals(Set.of(0, 1, 2), capitalPlaces);
        assertEquals(Set.of(0, 1, 2), countryPlaces);
    }
}
