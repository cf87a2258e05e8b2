/*
 * Runs a search. The parameter is a query string appended to the server's results.php address, the
 * response's "assinantes" array is mapped to a list of Business summaries, and the list is passed
 * to ResultsFragment.showResults on the UI thread. Unlike the other tasks, a failure is not passed
 * on: onPostExecute drops a null result, so the fragment is not called at all.
 */
package br.com.bravavel.tasks;

import android.os.AsyncTask;

import br.com.bravavel.fragments.ResultsFragment;
import br.com.bravavel.model.Business;
import br.com.bravavel.view.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultsTask extends AsyncTask<String, Void, ArrayList<Business>> {

    /**
     * The fragment that shows the list; it is only called when the search succeeds.
     */
    private ResultsFragment listener;

    public ResultsTask(ResultsFragment listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Business> doInBackground(String... params) {
        ArrayList<Business> subscribers = new ArrayList<> ();
        // params[0] is a query string, not an address.
        String url = params[0];
        JSONObject fetchedObject = null;

        // Making HTTP request
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // For example "q=pizza" becomes serverUrl() + "results.php?q=pizza"; the query is
            // appended exactly as given.
            url = AppUtils.serverUrl()+"results.php?"+url;
            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder buffer = new StringBuilder();

            String line;
            while ((line =reader.readLine())!=null){

                buffer.append(line);
            }
            String jsonStr = buffer.toString();

            fetchedObject = new JSONObject(jsonStr);

            // Each element of this array becomes one Business, in server order; an empty array
            // gives an empty list.
            JSONArray jArray = fetchedObject.getJSONArray("assinantes");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                Business subscriber = new Business();
                // Only summary fields are read here, including city and neighborhood, which
                // InfoTask does not read. All eleven keys are required on every element.
                subscriber.id = json.getInt("id");
                subscriber.name = json.getString("nome");
                subscriber.activity = json.getString("atividade");
                subscriber.image = json.getString("imagem");
                subscriber.vip = json.getInt("vip");
                subscriber.address = json.getString("endereco");
                subscriber.city = json.getString("cidade");
                subscriber.neighborhood = json.getString("bairro");
                subscriber.activities = json.getString("atividades");
                subscriber.wpps = json.getString("wpps");
                subscriber.fones = json.getString("fones");

                subscribers.add(subscriber);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logError(e, "ResultsTask: ");
            // null signals that this task failed
            subscribers = null;
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.logError(e, "ResultsTask: ");
            subscribers = null;
        }finally {
            // Cleanup runs on both paths, since the catch blocks set subscribers to null instead
            // of returning early.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                    AppUtils.logError(e, "JsonResultsTask: ");
                }
            }
        }

        // Either the complete list or null; one bad element discards all the others.
        return  subscribers;
    }

    @Override
    protected void onPostExecute(ArrayList<Business> subscribers) {
        super.onPostExecute(subscribers);
        // On failure nothing is shown, while an empty but successful search is still passed on.
        if (subscribers != null)
            listener.showResults(subscribers);

    }

}
