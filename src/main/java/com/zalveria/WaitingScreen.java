/*
 * A loading dialog built in the fragment order: onCreate sets the translucent style, onCreateView
 * inflates the layout and starts the frame animation, and dismiss stops it. The image field exists
 * only between onCreateView and dismiss.
 */
package com.zalveria;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Full-screen translucent dialog with a looping frame animation. Cancelling it calls cancel() on
 * the host activity, which must be a SAZalveriaActivity.
 */
public class WaitingScreen extends DialogFragment {
	private ImageView waitScrImg;
	private int layoutResId = R.layout.waiting_screen;
	
	static WaitingScreen newInstance() {
		return new WaitingScreen();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Guards against a dismiss before onCreateView has run or a second dismiss.
		if (waitScrImg != null) {
			waitScrImg.clearAnimation();
			waitScrImg.setVisibility(View.GONE);
			waitScrImg = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(android.R.style.Theme_Translucent_NoTitleBar, android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(layoutResId, container, false);

		waitScrImg = (ImageView) view.findViewById(R.id.gaugeProgress);
		waitScrImg.setImageResource(R.drawable.loading_icon);
		// The drawable is fetched again as an AnimationDrawable so it can be started; the cast
		// requires loading_icon to be a frame animation, and this drawable replaces the one set
		// just above.
		final AnimationDrawable frameAnimation = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.loading_icon);
		waitScrImg.setImageDrawable(frameAnimation); 

		// Starting is posted to the view's queue so it runs after the dialog's views are set up.
		waitScrImg.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
		});
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		SAZalveriaActivity activity = (SAZalveriaActivity)getActivity();
		activity.cancel();
	}
}
