/*
 * A fragment that inflates the fragment_filter layout. It passes URIs to its host through
 * OnFragmentInteractionListener, but only when the host implements that interface. setup runs on
 * every onStart, and both it and onViewCreated have empty bodies.
 */
package com.fg.womenhistory;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.adroitandroid.chipcloud.ChipCloud;

public class FilterFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private ChipCloud chipCloud;

    public FilterFragment() {
    }




    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, so onButtonPressed
        // then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            this.mListener = (OnFragmentInteractionListener) context;
        }
    }

    public void onDetach() {
        super.onDetach();

        // Cleared on detach so the fragment stops referring to an activity it no longer belongs
        // to.
        this.mListener = null;
    }

    public void onButtonPressed(Uri uri) {
        if (this.mListener != null) {
            this.mListener.onFragmentInteraction(uri);
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The final false is needed because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_filter, viewGroup, false);
    }

    public void onViewCreated(View view, @Nullable Bundle bundle) {

    }

    private void setup() {

    }

    public void onStart() {
        super.onStart();
        // This runs each time the fragment starts, not only on first creation.
        setup();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
