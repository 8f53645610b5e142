/*
 * Stand-in for Google Places (not served on Maven Central): builds the intent for the
 * autocomplete screen (AutocompleteActivity beside this file) and reads the place it returns.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    static final String EXTRA_PLACE = "places.place";
    static final String EXTRA_FIELDS = "places.fields";
    static final String EXTRA_COUNTRIES = "places.countries";
    static final String EXTRA_TYPES = "places.types";
    static final String EXTRA_MODE = "places.mode";

    private Autocomplete() {
    }

    /** The place in a result from the autocomplete screen. */
    @SuppressWarnings("deprecation")
    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private List<String> countries = new ArrayList<>();
        private List<String> types = new ArrayList<>();

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setCountries(List<String> countries) {
            this.countries = countries;
            return this;
        }

        public IntentBuilder setTypesFilter(List<String> types) {
            this.types = types;
            return this;
        }

        public Intent build(Context context) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field f : fields) {
                fieldNames.add(f.name());
            }
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, fieldNames)
                    .putStringArrayListExtra(EXTRA_COUNTRIES, new ArrayList<>(countries))
                    .putStringArrayListExtra(EXTRA_TYPES, new ArrayList<>(types));
        }
    }
}
