/*
 * Each tap on the search button reads the field's text at that moment and replaces the content
 * container with a new ResultsFragment for it.
 */
package br.com.bravavel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import br.com.bravavel.fragments.ResultsFragment;

/**
 * Launcher: a search field whose button shows ResultsFragment for the typed text.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EditText search = findViewById(R.id.txtBusca);
        // No back stack entry is added here, so Back from the results leaves the activity, while
        // ResultsFragment does add one when it opens a business.
        findViewById(R.id.btnBuscar).setOnClickListener(v -> getFragmentManager().beginTransaction()
                .replace(R.id.content, ResultsFragment.newInstance(search.getText().toString()))
                .commit());
    }
}
