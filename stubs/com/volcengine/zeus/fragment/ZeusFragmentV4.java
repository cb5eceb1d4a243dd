// Stand-in for the plug-in runtime's fragment base: a plain platform Fragment.
package com.volcengine.zeus.fragment;

import android.app.Fragment;

public class ZeusFragmentV4 extends Fragment {
}
