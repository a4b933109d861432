/*
 * Shows one tutorial page: newInstance stores a TutorialPage's image resource, title and text in
 * the fragment arguments, onCreate reads them back, and onCreateView binds them into the
 * fragment_tutorial_page layout.
 */
package com.melvabex.orderalert.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.tutorial.TutorialPage;

public class TutorialPageFragment extends Fragment {

    private static final String ARG_IMAGE = "image";
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    private int mImageRes;
    private String mTitle;
    private String mText;

    /**
     * The framework recreates fragments through this no-argument constructor, and the values
     * survive that recreation only because they are in the arguments.
     */
    public TutorialPageFragment() {
        // Required empty public constructor
    }

    public static TutorialPageFragment newInstance(TutorialPage page) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, page.getImageRes());
        args.putString(ARG_TITLE, page.getTitle());
        args.putString(ARG_TEXT, page.getText());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing image key yields 0, which onCreateView then passes to getDrawable, so
            // every page must come from newInstance.
            mImageRes = getArguments().getInt(ARG_IMAGE);
            mTitle = getArguments().getString(ARG_TITLE);
            mText = getArguments().getString(ARG_TEXT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

        ImageView image = v.findViewById(R.id.tutorial_page_image);
        // Uses the resource id stored by newInstance; the title and text may be null and are set
        // as given.
        image.setImageDrawable(getResources().getDrawable(mImageRes));

        TextView title = v.findViewById(R.id.tutorial_page_title);
        title.setText(mTitle);

        TextView text = v.findViewById(R.id.tutorial_page_text);
        text.setText(mText);

        return v;
    }

}
