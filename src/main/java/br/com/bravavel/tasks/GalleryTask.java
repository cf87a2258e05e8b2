/*
 * Downloads a JSON document from the given URL on a background thread, turns each element of its
 * "fotos" array into a Photo, and passes the list to the fragment's showGallery on the UI thread.
 * Any network or parse error makes doInBackground return null, and onPostExecute passes that null
 * on unchanged. The fragment therefore gets either every photo or null, never a partial list, and
 * an empty array gives an empty list.
 */
package br.com.bravavel.tasks;

import android.os.AsyncTask;

import br.com.bravavel.fragments.BusinessFragment;
import br.com.bravavel.model.Photo;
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

public class GalleryTask extends AsyncTask<String, Void, ArrayList<Photo>> {

    /**
     * Held for the whole life of the task so the result can be delivered after the download.
     */
    private BusinessFragment listener;

    public GalleryTask(BusinessFragment listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Photo> doInBackground(String... params) {
        ArrayList<Photo> photos = new ArrayList<>();
        JSONObject fetchedObject = null;

        // Making HTTP request
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            // Only params[0] is used; any other arguments are ignored.
            URL url = new URL(params[0]);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder buffer = new StringBuilder();

            String line;
            // readLine drops line breaks, so the lines are joined with no separator.
            while ((line =reader.readLine())!=null){

                buffer.append(line);
            }
            String jsonStr = buffer.toString();
            fetchedObject = new JSONObject(jsonStr);

            JSONArray jArray = fetchedObject.getJSONArray("fotos");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                Photo ph = new Photo();

                // Both keys are required, so one missing key on any photo throws JSONException and
                // the whole result becomes null.
                ph.image = json.getString("imagem");
                ph.description = json.getString("descricao");
                photos.add(ph);
            }

        } catch (JSONException | IOException e) {
            e.printStackTrace();
            AppUtils.logError(e, "JsonGaleria: ");
            return null;
        } finally{
            // The finally block also runs after the return in the catch, so the connection and
            // reader are closed on both success and failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    AppUtils.logError(e, "JsonGaleria: ");
                }
            }
        }

        return photos;
    }

    @Override
    protected void onPostExecute(ArrayList<Photo> galeria) {
        super.onPostExecute(galeria);
        // Also called with null when the download or parse failed.
        listener.showGallery(galeria);
    }

}
