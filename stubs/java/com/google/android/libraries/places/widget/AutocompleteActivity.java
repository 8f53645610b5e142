/*
 * Stand-in for Google Places (not served on Maven Central): the autocomplete screen. No place
 * server is rebuilt, so the user types the address ("12 Main St, Apt 4, Springfield, IL 62704")
 * and it comes back as a Place whose address components are read from the typed text.
 * Declared in the app's manifest.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutocompleteActivity extends Activity {

    private static final Pattern STREET = Pattern.compile("^(\\d+[A-Za-z]?(?:-\\d+)?)\\s+(.+)$");
    private static final Pattern STATE_ZIP = Pattern.compile("^([A-Za-z][A-Za-z .]*?)?\\s*(\\d{5}(?:-\\d{4})?)?$");
    private static final Pattern COUNTRY = Pattern.compile("(?i)^(US|USA|U\\.S\\.A?\\.?|United States(?: of America)?)$");

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input = new EditText(this);
        input.setHint("Search address");
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> submit());
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(ok);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(input);
        root.addView(buttons);
        setContentView(root);
    }

    /** Returns the typed address as the picked place; nothing typed picks nothing. */
    private void submit() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Intent intent = getIntent();
        List<String> fields = intent.getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        List<String> countries = intent.getStringArrayListExtra(Autocomplete.EXTRA_COUNTRIES);
        AddressComponents components = parse(text, countries);
        StringBuilder address = new StringBuilder();
        for (AddressComponent c : components.asList()) {
            if (!c.getTypes().contains("country")) {
                address.append(address.length() == 0 ? "" : ", ").append(c.getName());
            }
        }
        Place place = new Place(
                want(fields, Place.Field.ID) ? UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString() : null,
                want(fields, Place.Field.NAME) ? text : null,
                want(fields, Place.Field.ADDRESS) ? address.toString() : null,
                want(fields, Place.Field.ADDRESS_COMPONENTS) ? components : null);
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        finish();
    }

    private static boolean want(List<String> fields, Place.Field field) {
        return fields == null || fields.contains(field.name());
    }

    /**
     * Reads "street, [unit,] city, state zip[, country]": the first part gives street number and
     * route, the last gives state and postal code, the one before it the locality and any in
     * between the unit. A single country filter names the country when none is typed.
     */
    static AddressComponents parse(String text, List<String> countries) {
        List<String> parts = new ArrayList<>();
        for (String p : text.split(",")) {
            if (!p.trim().isEmpty()) parts.add(p.trim());
        }
        List<AddressComponent> out = new ArrayList<>();
        String country = null;
        if (parts.size() > 1 && COUNTRY.matcher(parts.get(parts.size() - 1)).matches()) {
            parts.remove(parts.size() - 1);
            country = "US";
        } else if (countries != null && countries.size() == 1) {
            country = countries.get(0);
        }
        Matcher street = STREET.matcher(parts.get(0));
        if (street.matches()) {
            out.add(component(street.group(1), street.group(1), "street_number"));
            out.add(component(street.group(2), street.group(2), "route"));
        } else {
            out.add(component(parts.get(0), parts.get(0), "route"));
        }
        if (parts.size() > 1) {
            int last = parts.size() - 1;
            Matcher stateZip = STATE_ZIP.matcher(parts.get(last));
            int localityIndex = last;
            if (parts.size() > 2 || (stateZip.matches() && stateZip.group(2) != null)) {
                localityIndex = last - 1;
            }
            for (int i = 1; i < localityIndex; i++) {
                out.add(component(parts.get(i), parts.get(i), "subpremise"));
            }
            if (localityIndex > 0) {
                out.add(component(parts.get(localityIndex), parts.get(localityIndex), "locality", "political"));
            }
            if (localityIndex < last && stateZip.matches()) {
                String state = stateZip.group(1);
                if (state != null && !state.trim().isEmpty()) {
                    state = state.trim();
                    state = state.length() == 2 ? state.toUpperCase(Locale.US) : state;
                    out.add(component(state, state, "administrative_area_level_1", "political"));
                }
                if (stateZip.group(2) != null) {
                    out.add(component(stateZip.group(2), stateZip.group(2), "postal_code"));
                }
            } else if (localityIndex < last) {
                out.add(component(parts.get(last), parts.get(last), "administrative_area_level_1", "political"));
            }
        }
        if (country != null) {
            out.add(component(country, country, "country", "political"));
        }
        return new AddressComponents(out);
    }

    private static AddressComponent component(String name, String shortName, String... types) {
        return new AddressComponent(name, shortName, Arrays.asList(types));
    }
}
