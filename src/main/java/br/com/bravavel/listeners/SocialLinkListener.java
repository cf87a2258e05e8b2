/*
 * Opens a social network profile when its logo is tapped. The constructor turns a handle into a
 * full address by network code, and the click sends it to any app that handles ACTION_VIEW.
 */
package br.com.bravavel.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Listeners que lidam com toques nos logotipos das redes sociais
 */

public class SocialLinkListener implements View.OnClickListener {

    String url;
    Context context;

    public SocialLinkListener(Context context, String url, char socialMedia){
        if (socialMedia == 'f')
            url = "https://www.facebook.com/"+url;
        else if (socialMedia == 'i')
            url = "https://www.instagram.com/"+url;
        else if (socialMedia == 't')
            url = "https://www.twitter.com/"+url;
        else if (socialMedia == 'y')
            url = "https://www.youtube.com/"+url;

        this.url = url;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
