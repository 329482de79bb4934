package com.zaltetec.master;

/**
 * 갤러리 이미지 한 장 (경로와 선택 여부).
 */
public class CustomGallery {
	public String sdcardPath;
	/**
	 * GalleryAdapter.changeSelection toggles this flag. It is drawn only in multiple-pick mode.
	 */
	public boolean isSeleted = false;
}
