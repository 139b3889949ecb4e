/*
 * Full-screen, non-cancelable rating dialog that tells the user they have logged out and asks for
 * stars. The submit button turns from grey to active once the rating is above zero. Submitting
 * records PLAYSTORE for more than 3 stars or FEEDBACK otherwise, and the remind link records
 * REMIND_LATER; each of these then dismisses the dialog. onDismiss passes that choice as a RATING
 * call to the host when the host is a UserLogoutActivity.
 */
package com.mobile.cbiepassbook;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

public class ApplyRating extends DialogFragment {
    Button submit;
    Activity _activity;
    TextView remind,lblmessage1,lblmessage2;
    RatingBar ratingBar;
    /**
     * Stays empty unless submit or remind was used; onDismiss then skips the server call.
     */
    String _dismissType="";

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.apprating);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel and outside touch disabled, the dialog closes here only through submit or
        // remind, which both set _dismissType first.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        _activity = getActivity();

        lblmessage1 = (TextView) dialog.findViewById(R.id.lblmessage1);
        lblmessage2 = (TextView) dialog.findViewById(R.id.lblmessage2);

        remind = (TextView) dialog.findViewById(R.id.remind);
        submit = (Button) dialog.findViewById(R.id.submit);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);

        lblmessage1.setText("You have been successfully logged out from "+getResources().getString(R.string.app_name));
        lblmessage2.setText("Please Rate Us");

        remind.setText(Html.fromHtml("<font color=##8b8b8b><u>Remind Me Later</u></font>"));



        lblmessage1.setTypeface(ApplicationReference.font3);
        lblmessage2.setTypeface(ApplicationReference.font3);


        submit.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_button_grey));

        ratingBar.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                        // Reads the bar's current rating, so clearing the stars back to zero greys
                        // the button again.
                        if(ratingBar.getRating()>0){
                            submit.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_submitbtn));
                        }else {
                            submit.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_button_grey));
                        }
                    }
                }
        );

        submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // High ratings go to the store, low ratings to feedback
                if(ratingBar.getRating()>0){
                    if(ratingBar.getRating()>3){
                        _dismissType="PLAYSTORE";
                    }else {
                        _dismissType="FEEDBACK";
                    }
                    dismiss();
                }


            }
        });


        remind.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                _dismissType="REMIND_LATER";
                dismiss();
            }
        });


        try {
            // FLAG_SECURE keeps the dialog out of screenshots and screen recordings; a failure
            // here is ignored and the dialog is still returned.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {

        }


        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        // getActivity is null once the fragment is detached, and instanceof on null is false, so
        // no call is made then.
        if (activity instanceof UserLogoutActivity && !_dismissType.equalsIgnoreCase("")) {
            ((UserLogoutActivity) activity).makeServerCall("RATING",_dismissType );
        }
    }

}
