/*
 * Inflates the main edit toolbar and turns a click on any of its twelve buttons into one
 * EditAction value sent to a single MainEditBarListener. One shared BarClickListener is attached
 * to every button in init, which both constructors call. It maps the clicked view's id to the
 * action.
 */
package com.dorvaTro.videoeditor.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.bridazo.musicvideo.slideshowtemp.R;

public class MainEditBarView extends FrameLayout {

	private MainEditBarListener listener;
	private BarClickListener clickListener = new BarClickListener();

	/**
	 * Each constant belongs to one button: the music button maps to MutiMusic and the down arrow
	 * to Back.
	 */
	public enum EditAction {
		Edit,
		Text,
		Filter,
		Sticker,
		MovieSticker,
		MutiMusic,
		RecordAudio,
		Trans,
		SpecialEffect,
		FitBg,
		AddRes,
		Back
	}

	public interface MainEditBarListener {
		public void onBarAction(EditAction action);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_main_edit_bar, this, true);
		findViewById(R.id.edit).setOnClickListener(clickListener);
		findViewById(R.id.text).setOnClickListener(clickListener);
		findViewById(R.id.filter).setOnClickListener(clickListener);
		findViewById(R.id.sticker).setOnClickListener(clickListener);
		findViewById(R.id.movieSticker).setOnClickListener(clickListener);
		findViewById(R.id.music).setOnClickListener(clickListener);
		findViewById(R.id.record).setOnClickListener(clickListener);
		findViewById(R.id.trans).setOnClickListener(clickListener);
		findViewById(R.id.specialEffect).setOnClickListener(clickListener);
		findViewById(R.id.fitBg).setOnClickListener(clickListener);
		findViewById(R.id.addRes).setOnClickListener(clickListener);
		findViewById(R.id.main_edit_arrow_down).setOnClickListener(
				clickListener);
	}

	public MainEditBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public MainEditBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Replaces any earlier listener; passing null makes the bar drop every click.
	 */
	public void setMainEditBarListener(MainEditBarListener listener) {
		this.listener = listener;
	}

	class BarClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks that arrive before a listener is set are dropped.
			if (listener == null) {
				return;
			}
			if (v != null) {
				// The id is matched against the twelve buttons wired in init; any other id
				// produces no action.
				int id = v.getId();
				if (id == R.id.edit) {
					listener.onBarAction(EditAction.Edit);
				} else if (id == R.id.text) {
					listener.onBarAction(EditAction.Text);
				} else if (id == R.id.filter) {
					listener.onBarAction(EditAction.Filter);
				} else if (id == R.id.sticker) {
					listener.onBarAction(EditAction.Sticker);
				} else if (id == R.id.movieSticker) {
					listener.onBarAction(EditAction.MovieSticker);
				} else if (id == R.id.music) {
					listener.onBarAction(EditAction.MutiMusic);
				} else if (id == R.id.record) {
					listener.onBarAction(EditAction.RecordAudio);
				} else if (id == R.id.trans) {
					listener.onBarAction(EditAction.Trans);
				} else if (id == R.id.specialEffect) {
					listener.onBarAction(EditAction.SpecialEffect);
				} else if (id == R.id.fitBg) {
					listener.onBarAction(EditAction.FitBg);
				} else if (id == R.id.addRes) {
					listener.onBarAction(EditAction.AddRes);
				} else if (id == R.id.main_edit_arrow_down) {
					listener.onBarAction(EditAction.Back);
				}
			}
		}
	}
}
