/*
 * Shows a chooser of a business's phone entries when a view is tapped, then opens the phone dialer
 * with the chosen entry after removing some formatting. The click builds the labels from
 * subscriber.phoneItems, preselects the first row, and reads the checked row back from the
 * dialog's list view when the call button is pressed. The dialer is started through the context
 * given to the constructor, not through the tapped view's context.
 */
package br.com.bravavel.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import br.com.bravavel.R;
import br.com.bravavel.model.Business;
import br.com.bravavel.view.AppUtils;

public class PhoneDialListener implements View.OnClickListener{

    Business subscriber;
    Context context;

    public PhoneDialListener(Context context, Business s){
        subscriber = s;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The item names are both the labels shown and the text that gets dialed, so each name is
        // expected to be a phone number.
        CharSequence []names = new CharSequence[subscriber.phoneItems.size()];

        for (int i=0;i<subscriber.phoneItems.size();i++){
            names[i] = subscriber.phoneItems.get(i).name;
        }

        // Passing 0 to setSingleChoiceItems preselects the first row, and the null listener means
        // tapping a row only moves the check mark until a button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setTitle("Ligar para "+subscriber.name)
                .setSingleChoiceItems(names, 0, null)
                .setPositiveButton(R.string.lblChamar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = null;

                        dialog.dismiss();
                        AlertDialog ad = (AlertDialog) dialog;
                        // The position is read from the dialog's own list view because the
                        // single-choice listener above is null and stores nothing.
                        int position = ad.getListView().getCheckedItemPosition();
                        // Strip the local area code and formatting characters
                        number = names[position].toString().replace("(35)", "").replace("-", "").replace("(", "").replace(")", "");
                        // For example "(35)1234-5678" becomes "12345678", while "(11)1234-5678"
                        // becomes "1112345678", because only the exact text "(35)" is removed
                        // whole.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+number));
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context
                        // is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        }catch (Exception e){
                            // If the dial intent cannot be started, the error is only logged and
                            // the user sees nothing.
                            AppUtils.logError(e, "PFc1: ");
                        }
                    }
                })
                .setNegativeButton(R.string.lblCancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
