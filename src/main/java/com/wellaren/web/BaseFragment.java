package com.wellaren.web;

import android.support.v4.app.Fragment;

/** The base of the app's module screens. */
public class BaseFragment extends Fragment
{
}
