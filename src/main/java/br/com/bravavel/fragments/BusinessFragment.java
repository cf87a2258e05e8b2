/*
 * Shows one business fetched by id: onViewCreated starts InfoTask and GalleryTask on the server's
 * info.php and galeria.php for the same id. showBusiness and showGallery take the parsed results,
 * or null on failure, and fill the inflated layout. Each method fills only its own views, so the
 * order in which the two arrive does not matter. Phone numbers and social addresses become click
 * listeners only once the business data is in.
 */
package br.com.bravavel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import br.com.bravavel.R;
import br.com.bravavel.listeners.PhoneDialListener;
import br.com.bravavel.listeners.SocialLinkListener;
import br.com.bravavel.model.Business;
import br.com.bravavel.model.Item;
import br.com.bravavel.model.Photo;
import br.com.bravavel.tasks.GalleryTask;
import br.com.bravavel.tasks.InfoTask;
import br.com.bravavel.view.AppUtils;

import java.util.ArrayList;

/**
 * One business: its details, phones, social pages, site and gallery.
 */
public class BusinessFragment extends Fragment {

    /**
     * The id travels in the arguments Bundle so it survives the fragment being recreated;
     * onViewCreated reads it back under the same "id" key.
     */
    public static BusinessFragment newInstance(int id) {
        BusinessFragment fragment = new BusinessFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments exist only when the fragment was built through newInstance.
        int id = getArguments().getInt("id");
        // serverUrl ends with a slash, so the page name is appended directly, e.g. id 9 gives
        // ".../web/info.php?id=9".
        new InfoTask(this).execute(AppUtils.serverUrl() + "info.php?id=" + id);
        new GalleryTask(this).execute(AppUtils.serverUrl() + "galeria.php?id=" + id);
    }

    /** business is null when it could not be downloaded or parsed. */
    public void showBusiness(Business business) {
        View view = getView();
        // On failure the error text goes into the name field and every other view keeps its
        // inflated content; no listeners are attached.
        if (business == null) {
            ((TextView) view.findViewById(R.id.txtNome)).setText(R.string.msgInfoErro);
            return;
        }
        ((TextView) view.findViewById(R.id.txtNome)).setText(business.name);
        ((TextView) view.findViewById(R.id.txtAtividade)).setText(business.activity);
        ((TextView) view.findViewById(R.id.txtEndereco)).setText(business.address);
        ((TextView) view.findViewById(R.id.txtAtividades)).setText(business.activities);
        // Picasso loads the image in the background and sets it later, so the ImageView stays
        // empty for a while after this returns.
        Picasso.with(getActivity()).load(business.image).into((ImageView) view.findViewById(R.id.imgEmpresa));

        // Several numbers are separated by commas.
        String[] fones = business.fones.split(",");
        // Each trimmed number gets its position as index, e.g. "a, b" gives Item("a", 0) and
        // Item("b", 1); an empty fones string still gives one Item with empty text, because split
        // returns one empty element. Items are appended, so calling this twice with the same
        // Business repeats them.
        for (int i = 0; i < fones.length; i++) {
            business.phoneItems.add(new Item(fones[i].trim(), i));
        }
        // Must come after the loop above, since the listener is handed the Business whose
        // phoneItems it will offer.
        view.findViewById(R.id.btnChamar).setOnClickListener(new PhoneDialListener(getActivity(), business));

        // Each listener is tied to one address field plus a one-letter tag; the site button at the
        // end uses the same listener class.
        view.findViewById(R.id.imgFacebook).setOnClickListener(new SocialLinkListener(getActivity(), business.facebook, 'f'));
        view.findViewById(R.id.imgInstagram).setOnClickListener(new SocialLinkListener(getActivity(), business.instagram, 'i'));
        view.findViewById(R.id.imgTwitter).setOnClickListener(new SocialLinkListener(getActivity(), business.twitter, 't'));
        view.findViewById(R.id.imgYoutube).setOnClickListener(new SocialLinkListener(getActivity(), business.youtube, 'y'));
        view.findViewById(R.id.btnSite).setOnClickListener(new SocialLinkListener(getActivity(), business.site, 's'));
    }

    /** photos is null when the gallery could not be downloaded or parsed. */
    public void showGallery(ArrayList<Photo> photos) {
        LinearLayout gallery = getView().findViewById(R.id.galeria);
        // On failure the gallery gets a single TextView child holding the error message.
        if (photos == null) {
            TextView message = new TextView(getActivity());
            message.setText(R.string.msgGaleriaErro);
            gallery.addView(message);
            return;
        }
        // Each photo adds two children, image then description, so n photos give 2n children with
        // images at even indices; two photos give four children, descriptions at 1 and 3.
        for (Photo photo : photos) {
            ImageView image = new ImageView(getActivity());
            // Full width and a fixed height of 400 pixels, so the row has its size before Picasso
            // fills the image in.
            gallery.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
            Picasso.with(getActivity()).load(photo.image).into(image);
            TextView description = new TextView(getActivity());
            description.setText(photo.description);
            gallery.addView(description);
        }
    }
}
