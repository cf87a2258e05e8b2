/*
 * Downloads one business's details from the given URL on a background thread, maps the first
 * "info" entry into a Business, and passes it to the fragment's showBusiness on the UI thread. A
 * new Business is filled field by field while parsing, but it is returned only if every read
 * succeeds. Otherwise the task returns null instead of a half-filled object.
 */
package br.com.bravavel.tasks;

import android.os.AsyncTask;

import br.com.bravavel.fragments.BusinessFragment;
import br.com.bravavel.model.Business;
import br.com.bravavel.view.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoTask extends AsyncTask<String, Void, Business> {

    /**
     * The fragment that receives the result in onPostExecute.
     */
    private BusinessFragment listener;

    public InfoTask(BusinessFragment listener) {
        this.listener = listener;
    }

    @Override
    protected Business doInBackground(String... params) {

        Business subscriber = new Business();
        JSONObject fetchedObject = null;
        // Making HTTP request
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // Only params[0] is used, as a complete address.
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder buffer = new StringBuilder();

            String line;
            // Lines are joined without their line breaks before parsing.
            while ((line =reader.readLine())!=null){

                buffer.append(line);
            }
            String jsonStr = buffer.toString();
            fetchedObject = new JSONObject(jsonStr);

            // Only the first element of "info" is read. An empty array throws and fails the load.
            JSONArray jArray = fetchedObject.getJSONArray("info");

            JSONObject json = jArray.getJSONObject(0);

            // Every key is required. getString and getInt throw on a missing key.
            subscriber.id = json.getInt("id");
            // City and neighborhood are not read here, so they keep whatever new Business() gives
            // them.
            subscriber.name = json.getString("nome");
            subscriber.activity = json.getString("atividade");
            subscriber.image = json.getString("imagem");
            subscriber.youtube = json.getString("youtube");
            subscriber.instagram = json.getString("instagram");
            subscriber.twitter = json.getString("twitter");
            subscriber.facebook = json.getString("facebook");
            subscriber.video1 = json.getString("video1");
            subscriber.video2 = json.getString("video2");
            subscriber.video3 = json.getString("video3");
            // vip is read as an int, so a non-numeric value throws and the load fails.
            subscriber.vip = json.getInt("vip");
            subscriber.address = json.getString("endereco");
            subscriber.keywords = json.getString("keywords");
            subscriber.activities = json.getString("atividades");
            // Phone and WhatsApp lists stay as the raw strings from the server; this task does no
            // splitting.
            subscriber.fones = json.getString("fones");
            subscriber.wpps = json.getString("wpps");
            subscriber.site = json.getString("site");
            subscriber.email = json.getString("email");

        } catch (JSONException | IOException e) {
            AppUtils.logError(e, "JsonInfoTask: ");
            e.printStackTrace();
            // null means the download or parse failed.
            return null;
        } finally {
            // The connection and reader are closed here whether the method returns the business or
            // null.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    AppUtils.logError(e, "JsonInfoTask2");
                    e.printStackTrace();
                }
            }
        }

        // Reached only when the request, the parse and every key read have all succeeded.
        return subscriber;


    }

    @Override
    protected void onPostExecute(Business business) {
        super.onPostExecute(business);
        // Also called with null, so showBusiness must handle a failed load.
        listener.showBusiness(business);
    }
}
