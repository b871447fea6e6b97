/*
 * Builds a sharing screen around the user's stored referral code: the code is shown, copied to the
 * clipboard on tap, and embedded with the app's store link in messages sent through several share
 * targets. onCreateView inflates the layout, binds the views, reads the code once from PrefHelper
 * and wires one click listener per card. Every listener captures that same final code string, so a
 * code changed later in preferences appears only after the view is recreated. Handlers that target
 * one specific app catch ActivityNotFoundException and fall back to a toast or a web link instead
 * of crashing.
 */
package com.dralevo.loancreditmaster.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView;
import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView1;
import com.dralevo.loancreditmaster.R;

import unnamed.PrefHelper;

public class ShareFragment extends Fragment {
    View rootView;
    TextView referralCodeView;
    HomeCustomTextView referralTextView;
    HomeCustomTextView1 rateUsView;
    LinearLayout referralLayout;
    CardView whatsAppCard;
    CardView facebookCard;
    CardView mailCard;
    CardView moreCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share,container,false);
        referralCodeView = (TextView) rootView.findViewById(R.id.txtReferralCode);
        referralTextView = (HomeCustomTextView) rootView.findViewById(R.id.txtReferral);
        rateUsView = (HomeCustomTextView1)rootView.findViewById(R.id.txtRateUs);
        referralLayout = (LinearLayout)rootView.findViewById(R.id.linearReferral);
        whatsAppCard = (CardView)rootView.findViewById(R.id.linearWhatsApp);
        facebookCard = (CardView)rootView.findViewById(R.id.linearFacebook);
        mailCard = (CardView)rootView.findViewById(R.id.linearMail);
        moreCard = (CardView)rootView.findViewById(R.id.linearMore);

        // Read once here; an absent preference yields the empty string, so the view and every
        // message then carry an empty code rather than null.
        final String referralCode = PrefHelper.getString(getActivity(), PrefHelper.REFERRAL_CODE,"");
        referralCodeView.setText(""+referralCode);
        // The on-screen preview is shorter than the messages the share cards actually send; its
        // store URL is built from the running app's package name, so it matches whatever
        // application id the build has.
        referralTextView.setText("Hey,Try Win Money by Loan Credit Master app.\n" +
                        "Here is my Referral Code "+referralCode+
                "\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());

        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme is handled by an installed store app, and the package name
                // makes it open this app's own listing.
                final Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it,
                // while NEW_DOCUMENT combined with MULTIPLE_TASK launches it in its own task
                // instead of on top of this activity.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same listing is opened as an http
                    // URL, which a browser can take.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
            }
        });

        referralLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently shown in the code view, which is the stored referral
                // code set above; the label "code" is only a description attached to the clip.
                ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("code",referralCodeView.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(),"Copied to clipboard",Toast.LENGTH_SHORT).show();
            }
        });


        whatsAppCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage pins the send intent to one messaging app by package name, so no
                // chooser appears; if that app is absent, startActivity throws
                // ActivityNotFoundException, which is caught below.
                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                whatsAppIntent.setType("text/plain");
                whatsAppIntent.setPackage("com.whatsapp");
                // This body is identical across this card, the mail card, the messenger card and
                // the more card; only the delivery route differs.
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, "Hey,I found Loan Credit Master App.\n" +
                        "\nMake your digital wallet and Earn Real Money daily by completing daily task and through your below user level." +
                        "\n\nHere is my Referral Code "+referralCode +
                        "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() +
                        "\n\nTry it.");
                try {
                    startActivity(whatsAppIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mailCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI and an empty address matches only apps that
                // handle mail, leaving the recipient for the user to fill in.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "", null));
                // The subject is the app name string resource.
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
                mailIntent.putExtra(Intent.EXTRA_TEXT, "Hey,I found Loan Credit Master App.\n" +
                        "\nMake your digital wallet and Earn Real Money daily by completing daily task and through your below user level." +
                        "\n\nHere is my Referral Code "+referralCode +
                        "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() +
                        "\n\nTry it.");
                try {
                    // The chooser makes the user pick among mail apps each time instead of going
                    // to a remembered default.
                    startActivity(Intent.createChooser(mailIntent, "Send email..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "Mail have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messengerIntent = new Intent(Intent.ACTION_SEND);
                messengerIntent.setType("text/plain");
                // Same pattern as the first messaging card, but pinned to a different package,
                // with its own toast when that package is missing.
                messengerIntent.setPackage("com.facebook.orca");
                messengerIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey,I found Loan Credit Master App.\n" +
                        "\nMake your digital wallet and Earn Real Money daily by completing daily task and through your below user level." +
                        "\n\nHere is my Referral Code "+referralCode +
                        "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() +
                        "\n\nTry it.");
                try {
                    startActivity(messengerIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Facebook Messenger have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        moreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No package is set, so the chooser lists every app that accepts plain text.
                Intent otherShareIntent = new Intent(Intent.ACTION_SEND);
                otherShareIntent.setType("text/plain");
                // Unlike the mail card's resource-based subject, this subject is a literal string.
                otherShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Loan Credit Master");
                otherShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey,I found Loan Credit Master App.\n" +
                        "\nMake your digital wallet and Earn Real Money daily by completing daily task and through your below user level." +
                        "\n\nHere is my Referral Code "+referralCode +
                        "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName() +
                        "\n\nTry it.");

                startActivity(Intent.createChooser(otherShareIntent, "Share via"));
            }
        });

        return rootView;
    }
}
