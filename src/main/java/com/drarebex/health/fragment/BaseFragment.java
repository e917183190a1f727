package com.drarebex.health.fragment;

import android.app.Fragment;

/**
 * Base of the fragments TabActivity and HomeFragment switch between with the platform
 * FragmentManager.
 */
public class BaseFragment extends Fragment {
}
