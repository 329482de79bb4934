/*
 * Shows the device's images in a grid and lets the user pick up to a limit read from shared
 * preferences, then returns the chosen file paths to the caller. onCreate builds the image loader,
 * then the grid and adapter, then reads the limit; the photo list is loaded through a posted
 * runnable. The click listener keeps the slot array check, the counter countup and the on-screen
 * "n / total" label in step with the adapter's own selection. The OK button copies the adapter's
 * selected items into the result extra "all_path" and finishes.
 */
package com.zaltetec.master;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 커스텀 갤러리 class
 * @see
 * 커스텀 갤러리 actiivty
 * 이미지 다중 선택을 구현
 */
public class CustomGalleryActivity extends Activity
{
	GridView gridGallery = null; //갤러리뷰
	Handler handler = null; //핸들러
	GalleryAdapter adapter = null; //갤러리어댑터
	
	ImageView imgNoMedia = null; //이미지뷰 인스턴스
	Button btnGalleryOk = null; //버튼 인스턴스
	RelativeLayout m_backBtn = null;
	String action = ""; //액션
	
	private ImageLoader imageLoader = null; //이미지로더
	String m_count = null;
	/**
	 * Holds at most eight selected grid positions as strings; only slots 0..m_countch are used, so
	 * the stored limit must stay below eight.
	 */
	String[] check = {"A","A","A","A","A","A","A","A"}; //선택된 위치 목록 ("A"는 빈 자리)
	String alertch = "T"; //알럿용 변수
	/**
	 * Number of filled slots, shown on the left of the counter label.
	 */
	int countup = 0; //카운트 업
	/**
	 * Set to "T" within one click when that click removed an existing selection, so the same click
	 * does not also fill a free slot.
	 */
	String m_check = null; //선택 해제 여부 체크 변수
	
	Dialog dialog = null; //다이얼로그창
	String m_alerttitle = ""; //알럿 타이틀용 변수
	String m_alertcont = ""; //알럿 컨텐츠용 변수
	String m_alertcloses = ""; //알럿 선택창 닫기 버튼용 변수
	String m_alertok = ""; //알럿 선택창 확인 버튼용 변수
	
	TextView textcount; //텍스트뷰
	String m_alertgubun = ""; //알럿 게시글 구분용 변수
	/**
	 * Highest usable slot index, parsed from the stored "count" preference.
	 */
	int m_countch; //인덱스 체크 변수
	/**
	 * Maximum number of selections, one more than m_countch because slots are counted from zero.
	 */
	int m_counttotal; //카운트 체크용 변수
	/**
	 * Stops the OK handler from setting a result again once it has finished the activity.
	 */
	Boolean m_clickcheck = false;

    /**
     * OnCreate 생성
     * @param 
     * Bundle savedInstanceState
     * @return
     * void
     */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); //액션바 타이틀 삭제		
		setContentView(R.layout.gallery);
		
		textcount = (TextView)findViewById(R.id.gallery_count);
		m_check = "F";
		action = getIntent().getAction();
		// The screen is only used through an Intent with an action; without one it closes before
		// any view setup.
		if (action == null)
		{
			finish();
			return;
		}
		
		// The loader must exist before init, because the adapter and the scroll listener are both
		// built with it; getcounts needs textcount, found above.
		initImageLoader();
		init();
		getcounts();
		
		m_backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v)
			{
				// References are dropped before finishing; no result is set, so the caller gets
				// RESULT_CANCELED.
				setitemnull();
				System.gc();
				finish();
			}
		});
	}
	
	/**
     * ImageLoader 초기화
     * @param 
     * N/A
     * @return
     * void
     */
	private void initImageLoader() 
	{
		try
		{
			// Cached images go to a hidden folder on external storage, created first so the disc
			// cache has a directory to write into.
			String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp_tmp"; //캐시 디렉터리
			new File(CACHE_DIR).mkdirs();
			
			File cacheDir = StorageUtils.getOwnCacheDirectory(getBaseContext(), CACHE_DIR);
			
			// RGB_565 keeps decoded thumbnails at two bytes per pixel; if any step here throws,
			// the error is only logged.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true) //디스크 캐시
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
			
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getBaseContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.memoryCache(new WeakMemoryCache());
			
			ImageLoaderConfiguration config = builder.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		catch (Exception e) 
		{
			PrinLog.Debug("error", "error :: " + e);
		}
	}

	/**
     * Init
     * @param 
     * N/A
     * @return
     * void
     */
	private void init() 
	{
		handler = new Handler();		
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setFastScrollEnabled(true);
		
		adapter = new GalleryAdapter(getApplicationContext(), imageLoader);
		
		// Both flags pause image loading while the grid scrolls and while it flings, so thumbnails
		// load when it settles.
		PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, true, true);
		gridGallery.setOnScrollListener(listener);
		
		// Only this action turns on the bottom bar, multi-pick mode and the item click handler;
		// any other action shows a grid without a click handler.
		if (action.equalsIgnoreCase("ACTION_MULTIPLE_PICK2"))
		{
			findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
			gridGallery.setOnItemClickListener(mItemMulClickListener);				
			adapter.setMultiplePick(true);
		}
		
		gridGallery.setAdapter(adapter);
		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
		
		btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
		btnGalleryOk.setOnClickListener(mOkClickListener);

		// handler was created on the main thread, so the posted runnable, including the MediaStore
		// query and the adapter update, runs on the main thread, while this thread only waits in
		// its loop until that runnable calls quit on its looper.
		new Thread()
		{
			@Override
			public void run() 
			{
				Looper.prepare();
				final Looper l_looper = Looper.myLooper();
				
				handler.post
				(
					new Runnable()
					{
						@Override
						public void run() 
						{
							adapter.addAll(getGalleryPhotos());
							checkImageStatus();
							// The thread's loop ends once the gallery is filled.
							l_looper.quit();
						}
					}
				);
				Looper.loop();
			};
		}.start();
	}

	/**
     * Image 상태 체크
     * @param 
     * N/A
     * @return
     * void
     */
	private void checkImageStatus()
	{
		// Shows the "no media" image only when the query gave no photos.
		if (adapter.isEmpty())
		{
			imgNoMedia.setVisibility(View.VISIBLE);
		}
		else
		{
			imgNoMedia.setVisibility(View.GONE);
		}
	}

	View.OnClickListener mOkClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			if (!m_clickcheck) {
				ArrayList<CustomGallery> selected = adapter.getSelected();
				
				// Paths are copied in the order the adapter returns its selection, not in slot
				// order.
				String[] allPath = new String[selected.size()];
				for (int i = 0; i < allPath.length; i++)
				{
					allPath[i] = selected.get(i).sdcardPath;
				}
				
				Intent data = new Intent().putExtra("all_path", allPath);
				setResult(RESULT_OK, data);
				finish();
				m_clickcheck = true;
			}
		}
	}; 
	
	/**
     * 다중 이미지 클릭
     * @param 
     * N/A
     * @return
     * void
     */
	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) 
		{
			// First pass: if the tapped position already sits in a usable slot, the slot is
			// emptied and the count drops by one, which later lets the adapter toggle the item
			// off. Example: limit 3 (m_countch 2), positions 5, 9 and 12 fill slots 0 to 2;
			// tapping 9 again clears check[1] and the label reads 2 / 3.
			for (int i = 0; i <= m_countch; i++) 
			{
				if (check[i].equals(String.valueOf(position))) 
				{
					check[i] = "A";
					alertch = "T";
					countup = countup - 1;
					m_check = "T";
					getcountchange();
				}
			}
			
			// Second pass, for a new pick: fill the first empty slot whose index is within the
			// limit. With check[1] cleared above, a tap on 20 lands in slot 1.
			if (m_check.equals("F")) 
			{
				if (check[0].equals("A") && 0 <= m_countch) 
				{
					check[0] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				else if (check[1].equals("A") && 1 <= m_countch) 
				{
					check[1] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				else if (check[2].equals("A") && 2 <= m_countch) 
				{
					check[2] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				
				else if (check[3].equals("A") && 3 <= m_countch) 
				{
					check[3] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				
				
				else if (check[4].equals("A") && 4 <= m_countch) 
				{
					check[4] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				else if (check[5].equals("A") && 5 <= m_countch) 
				{
					check[5] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				else if (check[6].equals("A") && 6 <= m_countch) 
				{
					check[6] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				else if (check[7].equals("A") && 7 <= m_countch) 
				{
					check[7] = String.valueOf(position);
					if (countup <= m_countch) 
					{
						countup = countup + 1;
					}
					getcountchange();
				} 
				else 
				{
					// No free slot within the limit; the pick is refused and an alert follows.
					// alertch returns to "T" only when a later tap removes a selection.
					alertch = "F";
				}
				
			}
			
			m_check = "F";
			
			// When the pick was refused, the adapter's selection is left unchanged.
			if (alertch.equals("F")) 
			{
				m_alerttitle = getResources().getString(R.string.text_common_alarm);
				m_alertcont = getResources().getString(R.string.text_gallery_nomoreselec);
				m_alertcloses = getResources().getString(R.string.text_common_confirm);
				m_alertgubun = "over";
				alertviewinit2();
				dialog.show();
			} 
			else 
			{
				adapter.changeSelection(v, position);
			}
			
		}
	};
	
	/**
     * 선택된 이미지 갯수 초기화
     * @param 
     * N/A
     * @return
     * void
     */
	private void getcounts() 
	{
		// The "count" preference must hold a decimal integer; Integer.parseInt throws otherwise.
		m_count = Tservice.getSharePrefrerenceStringData(this, "count");
		m_countch = Integer.parseInt(m_count);
		m_counttotal = m_countch + 1;
		textcount.setText("0" + " / " + m_counttotal);
	}

	/**
     * 선택된 이미지 갯수 변경
     * @param 
     * N/A
     * @return
     * void
     */
	private void getcountchange() 
	{
		textcount.setText(String.valueOf(countup) + " / " + m_counttotal);
	}

	/**
     * 겔러리에서 이미지를 모두 가져온다.
     * @param 
     * N/A
     * @return
     * ArrayList<CustomGallery>
     */
	private ArrayList<CustomGallery> getGalleryPhotos() 
	{
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
		
		try
		{
			// Only DATA is read into each item; rows are sorted by _ID ascending and the list is
			// reversed below, so the highest _ID comes first.
			final String[]	columns		= {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
			final String	orderBy		= MediaStore.Images.Media._ID;
									
			Cursor imagecursor = this.managedQuery
			(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				columns, 
				null, 												
				null, 
				orderBy
			);
			
			if (imagecursor != null && imagecursor.getCount() > 0)
			{
				while (imagecursor.moveToNext())
				{
					CustomGallery item = new CustomGallery();
										
					int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					item.sdcardPath = imagecursor.getString(dataColumnIndex);
					
					galleryList.add(item);
				}
			}
		}
		catch (Exception e) 
		{
			// Whatever rows were read before the error are still returned.
			PrinLog.Debug("error", "CustomGalleryActivity ArrayList error :: " + e);
			e.printStackTrace();
		}
		
		Collections.reverse(galleryList);
		return galleryList;
	}
	
	/**
     * 경고창 사진 게시 화면
     * @param 
     * N/A
     * @return
     * void
     */
	private void alertviewinit2() 
	{
		// A new dialog is built on every refused pick, using the text fields set just before the
		// call.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog2);
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

		TextView ct_title = (TextView) dialog.findViewById(R.id.ct2_title);
		TextView ct_cont = (TextView) dialog.findViewById(R.id.ct2_text);
		Button ct_closes = (Button) dialog.findViewById(R.id.ct2_btn_cloes);

		ct_closes.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Clearing the field after dismissing lets the next refused pick build a fresh
				// dialog.
				dialog.dismiss();
				dialog = null;
			}
		});

		ct_title.setText(m_alerttitle);
		ct_cont.setText(m_alertcont);
		ct_closes.setText(m_alertcloses);
	}
	

	/**
	 * Drops the view, loader and dialog references before finishing; only the back button calls
	 * it.
	 */
	public void setitemnull()
	{
		if (gridGallery != null) 
		{
			gridGallery = null;
		}
		
		if (handler != null) 
		{
			handler = null;
		}
		
		if (adapter != null) 
		{
			adapter = null;
		}
		
		if (imgNoMedia != null) 
		{
			imgNoMedia = null;
		}
		
		if (btnGalleryOk != null) 
		{
			btnGalleryOk = null;
		}
		
		if (imageLoader != null) 
		{
			imageLoader = null;
		}
		
		if (dialog != null) 
		{
			dialog = null;
		}
		
		if (m_backBtn != null) 
		{
			m_backBtn = null;
		}
	}
}
