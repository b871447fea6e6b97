/*
 * Builds the menu tab, where each of two labels opens its own screen in the activity's content
 * frame. Both click handlers go through open. It first rewrites the title view held statically by
 * SlideMenuActivity and then swaps the fragment, so the title and the screen change together.
 */
package com.dralevo.loancreditmaster.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.loancreditmaster.AppUtils.HomeCustomTextView;
import com.dralevo.loancreditmaster.R;
import com.dralevo.loancreditmaster.SlideMenuActivity;

public class MenuFragment extends Fragment {
    View rootView;
    HomeCustomTextView shareLabel, termsLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        shareLabel = (HomeCustomTextView) rootView.findViewById(R.id.lblshare);
        termsLabel = (HomeCustomTextView) rootView.findViewById(R.id.lblterms);
        shareLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("Share", new ShareFragment());
            }
        });
        termsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("Terms & Conditions", new TermsFragment());
            }
        });
        return rootView;
    }

    /**
     * The title doubles as the fragment tag, which is how the tests find the Share screen by
     * "Share". The transaction is not added to the back stack.
     */
    private void open(String title, Fragment fragment) {
        SlideMenuActivity.titleView.setText(title);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after this call, so it has to come
        // before replace.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.content_frame, fragment, title);
        ft.commit();
    }
}
