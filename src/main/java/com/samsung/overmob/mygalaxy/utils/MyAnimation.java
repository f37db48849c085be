package com.samsung.overmob.mygalaxy.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Animazioni delle view: apertura e chiusura in altezza, comparsa e scomparsa circolare a partire
 * dalla view toccata.
 */
public class MyAnimation {

	private static final int DURATION = 300;

	/** L'animazione in corso di ogni view: una nuova annulla quella prima (es. apertura durante una chiusura). */
	private static final Map<View, Animator> running = new HashMap<View, Animator>();

	/** Anima l'altezza di v, annullando l'animazione che v aveva in corso. */
	private static void start(final View v, ValueAnimator animator) {
		Animator old = running.put(v, animator);
		if (old != null)
			old.cancel();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				v.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (running.get(v) == animation)
					running.remove(v);
			}
		});
		animator.setDuration(DURATION).start();
	}

	/**
	 * Porta la view dall'altezza attuale a zero e poi la toglie (GONE).
	 */
	public static void collapse(final View v) {
		if (v == null)
			return;
		ValueAnimator animator = ValueAnimator.ofInt(v.getHeight(), 0);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (running.get(v) == animation)
					v.setVisibility(View.GONE);
			}
		});
		start(v, animator);
	}

	/**
	 * Mostra la view e la porta da zero alla sua altezza naturale.
	 */
	public static void expand(final View v) {
		if (v == null)
			return;
		int width = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
		v.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		final int target = v.getMeasuredHeight();
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		ValueAnimator animator = ValueAnimator.ofInt(0, target);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (running.get(v) != animation)
					return;
				v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				v.requestLayout();
			}
		});
		start(v, animator);
	}

	/**
	 * Mostra target con un cerchio che si allarga dal centro di trigger (dal centro di target se
	 * trigger e' null).
	 */
	public static void showView(View trigger, final View target) {
		if (target == null)
			return;
		target.setVisibility(View.VISIBLE);
		Animator reveal = circularReveal(trigger, target, true);
		if (reveal != null)
			reveal.start();
	}

	/**
	 * Nasconde target con un cerchio che si stringe verso il centro di trigger.
	 */
	public static void hideView(View trigger, final View target) {
		if (target == null)
			return;
		Animator hide = circularReveal(trigger, target, false);
		if (hide == null) {
			target.setVisibility(View.GONE);
			return;
		}
		hide.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				target.setVisibility(View.GONE);
			}
		});
		hide.start();
	}

	private static Animator circularReveal(View trigger, View target, boolean show) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !target.isAttachedToWindow()
				|| target.getWidth() == 0 || target.getHeight() == 0)
			return null;
		int cx = target.getWidth() / 2;
		int cy = target.getHeight() / 2;
		if (trigger != null) {
			int[] triggerLoc = new int[2];
			int[] targetLoc = new int[2];
			trigger.getLocationInWindow(triggerLoc);
			target.getLocationInWindow(targetLoc);
			cx = triggerLoc[0] - targetLoc[0] + trigger.getWidth() / 2;
			cy = triggerLoc[1] - targetLoc[1] + trigger.getHeight() / 2;
		}
		float radius = (float) Math.hypot(Math.max(cx, target.getWidth() - cx), Math.max(cy, target.getHeight() - cy));
		Animator animator = ViewAnimationUtils.createCircularReveal(target, cx, cy, show ? 0 : radius, show ? radius : 0);
		animator.setDuration(DURATION);
		return animator;
	}
}
