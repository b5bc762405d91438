/*
 * Fragment whose onCreateView hands view creation to xUtils injection, so subclasses write no
 * layout code.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Base of the app's fragments: the view comes from the subclass's @ContentView, with its
 * @ViewInject fields and @Event methods bound.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass that overrides onCreateView must call through, or its annotated fields stay
        // unbound.
        return x.view().inject(this, inflater, container);
    }
}
