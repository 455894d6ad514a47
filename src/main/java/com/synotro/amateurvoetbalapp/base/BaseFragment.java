/*
 * An empty support-library Fragment subclass that adds no behaviour of its own.
 */
package com.synotro.amateurvoetbalapp.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
