/*
 * Releases a view tree's drawables depth first: each view's background has its callback detached
 * and is cleared, an ImageView also loses its image, and a ViewGroup recycles every child before
 * it is emptied.
 */
package com.zaltetec.master;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * 화면이 끝날 때 뷰 트리의 드로어블과 콜백을 놓아 메모리를 돌려준다.
 */
public class RecycleUtils {

	@SuppressWarnings("deprecation")
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		Drawable background = root.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		root.setBackgroundDrawable(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView rejects removeAllViews, so adapter-backed lists keep their child views.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
