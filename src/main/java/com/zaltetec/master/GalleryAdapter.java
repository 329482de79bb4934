/*
 * Backs an image grid built from CustomGallery items. addAll replaces the list. getView loads each
 * file path through the universal image loader and shows a check mark only when multiple pick is
 * on and the item is selected. changeSelection flips an item's flag and updates the mark on the
 * given view. getSelected returns the flagged items in list order.
 */
package com.zaltetec.master;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cknb.zaltetec.master.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 커스텀 갤러리 어댑터: 이미지 목록과 다중 선택.
 */
public class GalleryAdapter extends BaseAdapter {
	private LayoutInflater infalter;
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	ImageLoader imageLoader;
	private boolean isActionMultiplePick;

	public GalleryAdapter(Context c, ImageLoader imageLoader) {
		infalter = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * Builds a new list on each call. If nothing is selected, the list is empty.
	 */
	public ArrayList<CustomGallery> getSelected() {
		ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();
		for (CustomGallery item : data) {
			if (item.isSeleted) {
				dataT.add(item);
			}
		}
		return dataT;
	}

	public void addAll(ArrayList<CustomGallery> files) {
		// Clearing first means the call replaces the items rather than appending.
		// notifyDataSetChanged then redraws the grid.
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	// 선택 상태를 바꾸고 표시
	public void changeSelection(View v, int position) {
		data.get(position).isSeleted = !data.get(position).isSeleted;
		// Updates only the view passed in. Unlike getView, it ignores isActionMultiplePick.
		v.findViewById(R.id.imgQueueMultiSelected).setVisibility(data.get(position).isSeleted ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.gallery_item, parent, false);
		}
		ImageView imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
		View imgQueueMultiSelected = convertView.findViewById(R.id.imgQueueMultiSelected);
		imageLoader.displayImage("file://" + data.get(position).sdcardPath, imgQueue);
		imgQueueMultiSelected.setVisibility(isActionMultiplePick && data.get(position).isSeleted ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
