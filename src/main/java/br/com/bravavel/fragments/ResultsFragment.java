/*
 * Starts the search in onCreate by handing ResultsTask the query "busca=" plus the encoded text.
 * showResults receives the businesses, keeps them in subscribers and turns each into a three-line
 * row. A tap uses the row position to look up the same list, so rows and subscribers must stay in
 * the same order.
 */
package br.com.bravavel.fragments;

import android.app.ListFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.bravavel.R;
import br.com.bravavel.model.Business;
import br.com.bravavel.tasks.ResultsTask;

import java.util.ArrayList;

/**
 * Lists the businesses that match a search; a tap opens BusinessFragment.
 */
public class ResultsFragment extends ListFragment {

    /**
     * Empty until showResults replaces it; list positions index straight into it.
     */
    private ArrayList<Business> subscribers = new ArrayList<>();

    public static ResultsFragment newInstance(String text) {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putString("busca", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getArguments().getString("busca");
        // Uri.encode percent-encodes UTF-8, e.g. "pão" becomes "p%C3%A3o" and a space becomes
        // "%20".
        new ResultsTask(this).execute("busca=" + Uri.encode(text));
    }

    public void showResults(ArrayList<Business> subscribers) {
        this.subscribers = subscribers;
        ArrayList<String> lines = new ArrayList<>();
        for (Business s : subscribers) {
            // One row per business as name, activity and address on separate lines, shown in the
            // single TextView of simple_list_item_1.
            lines.add(s.name + "\n" + s.activity + "\n" + s.address);
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Added to the back stack so Back returns to this list instead of leaving the app.
        getFragmentManager().beginTransaction()
                .replace(R.id.content, BusinessFragment.newInstance(subscribers.get(position).id))
                .addToBackStack(null)
                .commit();
    }
}
