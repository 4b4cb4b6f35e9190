/*
 * Builds a page fragment from two strings and shows them in the two text views of its layout. The
 * strings travel in the arguments bundle, so newInstance is how a page is made, and onCreateView
 * reads them back.
 */
package co.jp.bratedex.activity.main.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.jp.bratedex.R;

/**
 * One page of IntroduceSampleActivity: the sample's number label and its text.
 */
public class IntroSampleFragment extends Fragment {

    /**
     * Arguments, unlike constructor fields, are kept when the system recreates the fragment, so a
     * restored page still shows its label and text.
     */
    public static IntroSampleFragment newInstance(String label, String text) {
        IntroSampleFragment fragment = new IntroSampleFragment();
        Bundle args = new Bundle();
        args.putString("label", label);
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro_sample, container, false);
        ((TextView) v.findViewById(R.id.tv_label)).setText(getArguments().getString("label"));
        ((TextView) v.findViewById(R.id.tv_text)).setText(getArguments().getString("text"));
        return v;
    }
}
