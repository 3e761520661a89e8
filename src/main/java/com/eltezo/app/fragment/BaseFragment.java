/*
 * Fragment base that lets callers ask any subclass to refresh its displayed data.
 */
package com.eltezo.app.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void notifyDataSetChange();
}
