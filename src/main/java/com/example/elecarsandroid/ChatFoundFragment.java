/*
 * Fragment for the "found" tab with three rows for fault records, vehicle position and scan. Click
 * listeners are attached only when the saved state does not carry the isConflict flag, and onClick
 * matches no view id, so clicks have no effect. onSaveInstanceState reads isConflict and the
 * account-removed state from the host, which must be a ChatMainActivity.
 */
package com.example.elecarsandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ChatFoundFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout found_recent_relative;// 故障记录
	private RelativeLayout found_people_relative;// 车辆位置
	private RelativeLayout found_sweep_relative = null;// 扫一扫

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_found, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A state saved with isConflict true skips looking up the rows and attaching listeners.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)){
			return;
		}
		
		found_recent_relative = (RelativeLayout) getView().findViewById(R.id.found_recent_relative);// 故障记录
		found_people_relative = (RelativeLayout) getView().findViewById(R.id.found_people_relative);// 车辆位置
		found_sweep_relative = (RelativeLayout) getView().findViewById(R.id.found_sweep_relative);// 扫一扫
		
		found_recent_relative.setOnClickListener(this);
		found_people_relative.setOnClickListener(this);
		found_sweep_relative.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    // The host is cast to ChatMainActivity; at most one flag is written, and a conflict takes
	    // priority over a removed account.
	    if (((ChatMainActivity)getActivity()).isConflict) {
	        outState.putBoolean("isConflict", true);
	    } else if (((ChatMainActivity)getActivity()).getCurrentAccountRemoved()) {
	        outState.putBoolean("account_removed", true);
	    }
	}
}
