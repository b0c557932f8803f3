/*
 * Fragment with no logic that inflates a fixed layout; attachToRoot is false because the fragment
 * manager attaches the returned view itself.
 */
package com.obledor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obledor.R;

/*
 * 好友界面
 */
public class TabFragment_3 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_fragment_3, container, false);
	}
}
