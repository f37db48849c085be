package com.samsung.overmob.mygalaxy.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Avvisa quando la lista scorre verso il basso oltre una soglia (onHide) e quando torna verso
 * l'alto o in cima (onShow), per nascondere e mostrare i comandi sovrapposti.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

	private static final int HIDE_THRESHOLD = 20;
	private int scrolledDistance = 0;
	private boolean controlsVisible = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (!recyclerView.canScrollVertically(-1)) {
			// in cima i comandi tornano sempre visibili
			if (!controlsVisible) {
				onShow();
				controlsVisible = true;
			}
			scrolledDistance = 0;
			return;
		}
		if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
			onHide();
			controlsVisible = false;
			scrolledDistance = 0;
		} else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
			onShow();
			controlsVisible = true;
			scrolledDistance = 0;
		}
		if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0))
			scrolledDistance += dy;
	}

	public abstract void onHide();

	public abstract void onShow();
}
