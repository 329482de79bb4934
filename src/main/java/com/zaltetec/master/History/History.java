/*
 * Shows the saved scan history as a list and lets the user open, delete one, or delete all
 * entries. onCreate reads every row of the ht_datainfo table once into m_items, and ListAdapter
 * draws m_items in the ListView. Each delete removes the row from the database and the matching
 * item from m_items, so both stay in step without a reload. Short clicks hand one item's fields to
 * HistoryDetail through Intent extras. The pause and resume hooks share timing flags in
 * CommonData, which can send the app back to Loading after a long absence.
 */
package com.zaltetec.master.History;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.DBHelper;
import com.zaltetec.master.Loading;
import com.zaltetec.master.RecycleUtils;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.util.PrinLog;

import data.CommonData;

import java.util.ArrayList;

@SuppressLint ({"CutPasteId", "InflateParams"}) public class History extends Activity{
	ArrayList<Item> m_items          = null;
	ListAdapter m_adapter            = null;
	SQLiteDatabase db                = null;
	// Per-item fields; the shown code never assigns these, and setitemnull clears i_image.
	String i_info,i_date,i_type,i_kind;
	Intent m_intent                  = null;
	AlertDialog m_dialog             = null;
	byte[] i_image                   = null;
	ListView MyList                  = null;
	// Static, so it outlives this activity; setitemnull is the only shown code that touches it.
	static Bitmap historybitmap      = null;
	// Screen size in pixels, read once in onCreate.
	int width  = 0;
	int height = 0;
	// idx holds the database id and index holds the list position of the row picked by a long
	// click; the confirm button in alertviewinit reads both.
	int idx    = 0;
	int index  = 0;
	LinearLayout mlinear             = null;
	DBHelper m_helper                = null;
	LinearLayout deleteview          = null;
	RelativeLayout deleteicon        = null;
	RelativeLayout optionview        = null;
	RelativeLayout btn_cancel        = null;
	RelativeLayout btn_alldelete     = null;
	Dialog dialog                    = null;
	
	String m_alerttitle              = "";
	String m_alertcont               = "";
	String m_alertcloses             = "";
	String m_alertok                 = "";
	// Picks the confirm button's action: "alldel" deletes everything, "seldel" deletes one row,
	// and "error" marks the one-button notice built by alertviewinit2.
	String m_alertgubun              = "";
	RelativeLayout m_back_btn        = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager nWMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// getWidth and getHeight on Display are deprecated but still return the pixel size here.
		width     = nWMgr.getDefaultDisplay().getWidth();
		height    = nWMgr.getDefaultDisplay().getHeight();
		
		m_items = new ArrayList<Item>();
		setContentView(R.layout.histroy_list);

		//선택삭제 패널
		deleteview       = (LinearLayout)   findViewById(R.id.delete_layout);
		optionview       = (RelativeLayout) findViewById(R.id.cancebtn);
		btn_alldelete    = (RelativeLayout) findViewById(R.id.btn_alldelete);
		btn_cancel       = (RelativeLayout) findViewById(R.id.btn_cance);

		// The delete panel starts hidden; the trash icon and the cancel button below switch
		// between the two states.
		deleteview.setVisibility(View.GONE);
		optionview.setVisibility(View.GONE);
		deleteicon = (RelativeLayout) findViewById(R.id.history_delete);
		
		deleteicon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteview.setVisibility(View.VISIBLE);
				deleteicon.setVisibility(View.GONE);
				optionview.setVisibility(View.VISIBLE);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteview.setVisibility(View.GONE);
				deleteicon.setVisibility(View.VISIBLE);
				optionview.setVisibility(View.GONE);
			}
		});

		// The adapter wraps m_items itself, so filling or changing the list followed by
		// notifyDataSetChanged is enough to redraw.
		m_adapter = new ListAdapter(getApplicationContext(),R.layout.history_item, m_items);

		//디비생성
		m_helper = new DBHelper(getApplicationContext());
		db = m_helper.getWritableDatabase();
  
		// Descending id puts the newest entry at position 0.
		Cursor cursor = db.rawQuery("SELECT * FROM ht_datainfo order by id desc", null);  
  
		// Each column is read twice: once to test it and once to keep it. A null text or blob, or
		// a zero number, leaves the default set just above.
		while(cursor.moveToNext()){    
			int _id = 0;
			int _width  = 0;
			int _height = 0;
			int t = 0;
			byte[] _image = null;
			String _info = null;
			String _date  = null;
			if(cursor.getString(cursor.getColumnIndex("info")) != null){
				_info  = cursor.getString(cursor.getColumnIndex("info")); 
			}
			if(cursor.getString(cursor.getColumnIndex("date")) != null){
				_date  = cursor.getString(cursor.getColumnIndex("date"));
			}
			if(cursor.getBlob(cursor.getColumnIndex("image")) != null){
				_image = cursor.getBlob(cursor.getColumnIndex("image"));
			}
			if(cursor.getInt(cursor.getColumnIndex("width")) != 0){
				_width = cursor.getInt(cursor.getColumnIndex("width"));
			}
			if(cursor.getInt(cursor.getColumnIndex("height")) != 0){
				_height= cursor.getInt(cursor.getColumnIndex("height"));
			}
			if(cursor.getInt(cursor.getColumnIndex("id")) != 0){
				_id= cursor.getInt(cursor.getColumnIndex("id"));
			}
			if(cursor.getInt(cursor.getColumnIndex("type")) != 0){
				t = cursor.getInt(cursor.getColumnIndex("type"));
			}
      
			// Maps the stored type code to a label, for example 3 becomes "GPS"; 0 and any code
			// above 8 become "ETC".
			String _type;
			if(t == 1){
				_type = "VCARD";
			}else if(t == 2){
				_type = "EMAIL";
			}else if(t == 3){
				_type = "GPS";
			}else if(t == 4){
				_type = "TEL";
			}else if(t == 5){
				_type = "SMS";
			}else if(t == 6){
				_type = "URL";
			}else if(t == 7){
				_type = "MESSAGE";
			}else if(t == 8){
				_type = "SerialNumber";
			}else {
				_type = "ETC";
			}
			// Unlike the other columns, kind is taken as read, with no null test.
			String _kind = cursor.getString(cursor.getColumnIndex("kind"));
			m_items.add(new Item(_id, _type, _info, _image,_kind,_date,_width,_height));
       }    
	   // Everything needed is now in m_items, so the database is closed; the delete handlers
	   // reopen it for each statement.
	   cursor.close();    
	   db.close();
	   m_helper.close();
   
	   m_back_btn = (RelativeLayout) findViewById(R.id.backBtn);
		   
	   m_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Drops references before finishing; the same three steps are used for the
				// hardware back key.
				setitemnull();
				System.gc();
				History.this.finish();
			}
		});

	   btn_alldelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_alerttitle          = getResources().getString(R.string.text_history_pop_warning);
				m_alertcont           = getResources().getString(R.string.text_history_pop_warningdelete);
				m_alertcloses         = getResources().getString(R.string.text_common_cancel);
				m_alertok             = getResources().getString(R.string.text_common_confirm);
				// alertviewinit reads the m_alert fields when it builds the dialog, so they must
				// be set before the call.
				m_alertgubun          = "alldel";
				alertviewinit();
				dialog.show();
			}
	   });
   
		//리스트 생성
		MyList = (ListView)findViewById(R.id.list);
		MyList.setAdapter(m_adapter);
		//리스트 아이템 클릭
		MyList.setOnItemClickListener(itemclickListerner);
		//리스트 아이템 롱클릭
		MyList.setOnItemLongClickListener(longclickListerner);
   
		// Rows were added before setAdapter, so this refresh is only a safeguard.
		m_adapter.notifyDataSetChanged();
	}  
  
	@Override
	protected void onResume() {
		super.onResume();

		Intent l_intent = new Intent(this, EmptyService.class);
		// The service started in onPause runs only while this screen is in the background.
		stopService(l_intent);

		CommonData.g_endTime = System.currentTimeMillis();
		// Time spent away, in whole seconds. Example: paused at 10,000 ms and resumed at 75,000 ms
		// gives 65; if g_delayTime is 60, the app restarts at Loading.
		long l_delayTime = (CommonData.g_endTime-CommonData.g_startTime)/1000L;

		// The flag is true only when onPause ran first, so the very first resume never takes this
		// branch.
		if(CommonData.g_historyPage == true)
		{
			CommonData.g_historyPage = false;

			if(l_delayTime > CommonData.g_delayTime)
			{
				Intent intent = new Intent(History.this, Loading.class);
				startActivity(intent);
				System.gc();
				History.this.finish();
			}
		}
	}
	
	@Override
	protected void onPause() {
        super.onPause();
		// Records this activity, marks that History is the page being left, and stamps the start
		// time that onResume compares against.
		CommonData.g_activity = this;
		CommonData.g_historyPage = true;
		CommonData.g_startTime = System.currentTimeMillis();

		Intent l_intent = new Intent(this, EmptyService.class);
		startService(l_intent);
    }
  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// After finish, the event still goes to super.onKeyDown, so the framework's own back
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
			setitemnull();
			System.gc();
			finish();
		}    
		return super.onKeyDown(keyCode, event);
	}
    
   	// One history row; id is the database key that delete statements use.
   	class Item {
		int id;
		String type;
		String info;
		byte[] image;
		String date;
		String kind;
		int width;
		int height;
			
		public Item(int _id, String _type , String _info, byte[] _image, String _kind, String _date, int _width, int _height){
			this.id = _id;
			this.type = _type;
			this.info = _info;
			this.image = _image;
			this.date = _date;
			this.kind = _kind;
			this.width = _width;
			this.height = _height;
		}
  	}
  
   	private OnItemLongClickListener longclickListerner = new OnItemLongClickListener(){
		public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
			// Keep both values. idx is the database id used in the DELETE, and index is the list
			// position removed from m_items. They must refer to the same row.
			idx   = m_items.get(position).id;
			// Example: a long click on the third row sets index to 2 and idx to that row's id,
			// which is not necessarily 2.
			index = position;
			m_alerttitle          = getResources().getString(R.string.text_common_deleteconfirm);
			m_alertcont           = getResources().getString(R.string.text_history_pop_checkdelete);
			m_alertcloses         = getResources().getString(R.string.text_common_cancel);
			m_alertok             = getResources().getString(R.string.text_common_confirm);
			m_alertgubun          = "seldel";
			alertviewinit();
			dialog.show();
			// Returning true consumes the long click, so the short click listener does not fire as
			// well.
			return true;
		}
	};
  
	private OnItemClickListener itemclickListerner = new OnItemClickListener(){
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {	  
			try{
				Intent intent = new Intent(History.this, HistoryDetail.class);
				// All fields are copied into extras before setitemnull runs, because that call
				// sets m_items to null.
				intent.putExtra("id", m_items.get(position).id);
				intent.putExtra("type", m_items.get(position).type);
				intent.putExtra("image", m_items.get(position).image);
				intent.putExtra("info", m_items.get(position).info);
				intent.putExtra("kind", m_items.get(position).kind);
				intent.putExtra("date", m_items.get(position).date);
				intent.putExtra("width", m_items.get(position).width);
				intent.putExtra("height", m_items.get(position).height);
				// HistoryDetail gets its data from these extras alone; this screen finishes and
				// will rebuild from the database when opened again.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				setitemnull();
				System.gc();
				History.this.finish();
				// Passing zero for both animations makes the switch to HistoryDetail appear
				// instantly.
				overridePendingTransition(0, 0);
			}catch(Exception e){
				System.out.println(e);
				PrinLog.Debug("eee","+++++++++++++++++++++"+e);
			}
		}
	};
  
	@Override
	protected void onDestroy() {
		m_adapter = null;
		// Passes the window's root view to RecycleUtils before super.onDestroy tears the activity
		// down.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
	// Uses the list passed in, which is m_items, so changes to m_items show after
	// notifyDataSetChanged.
	private class ListAdapter extends ArrayAdapter<Item> {
		private ArrayList<Item> items;
      
		public ListAdapter(Context context, int textViewResourceId,ArrayList<Item> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
      
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
         
			// Inflates a row only when the ListView has no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.history_item, null);
            }
			Item item = items.get(position);
			if (item != null) {
				ImageView img = (ImageView) v.findViewById(R.id.image);				
				if(item.image!=null){					
					// The stored bytes are decoded every time a row is bound; the result is not
					// cached.
					Bitmap bitmap = BitmapFactory.decodeByteArray(item.image, 0, item.image.length);
					img.setImageBitmap(bitmap);
				}
				else{
					// Clearing the image matters for recycled rows, which would otherwise keep the
					// previous item's picture.
					img.setImageBitmap(null);
				}
				TextView txt_data = (TextView) v.findViewById(R.id.data);
				txt_data.setText(item.info);
				TextView txt_kind = (TextView) v.findViewById(R.id.kind);
				txt_kind.setText(item.kind);
				TextView txt_type = (TextView) v.findViewById(R.id.type);
				txt_type.setText(item.type);
				TextView txt_date = (TextView) v.findViewById(R.id.date);
				txt_date.setText(item.date);
			}
			return v;
		}	
   	}
  
   	private void alertviewinit(){
		// A new Dialog is built on every call and replaces the field; button handlers set the
		// field back to null when they dismiss.
		dialog        = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
	    TextView ct_title = (TextView)dialog.findViewById(R.id.ct_title);
	    TextView ct_cont  = (TextView)dialog.findViewById(R.id.ct_text);
	    Button ct_closes  = (Button)dialog.findViewById(R.id.ct_btn_cloes);
	    ct_closes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog=null;
			}
		});
		    
	    Button ct_ok  = (Button)dialog.findViewById(R.id.ct_btn_ok);
	    ct_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.dismiss();
				dialog=null;
				// The action is chosen from m_alertgubun as it stands when OK is pressed, which is
				// the value set by the click that opened this dialog.
				if(m_alertgubun.equals("alldel"))
				{
					try{
						// With nothing to delete, no SQL runs; a one-button notice replaces the
						// confirmation instead.
						if(m_items.size() == 0){
							m_alerttitle          = getResources().getString(R.string.text_common_alarm);
							m_alertcont           = getResources().getString(R.string.text_history_nodata);
							m_alertcloses         = getResources().getString(R.string.text_common_confirm);
							m_alertgubun          = "error";
							alertviewinit2();
							// alertviewinit2 assigned a new dialog just above, so this shows the
							// notice, not the dismissed confirmation.
							dialog.show();
							
						}else{
							db = m_helper.getWritableDatabase();
								
							// Removes every row, then clears the in-memory list to match.
							db.execSQL("DELETE FROM ht_datainfo");
							db.close();
							m_helper.close();
								
							m_items.clear();
							m_adapter.notifyDataSetChanged();
						}
					}catch(Exception ex){
						PrinLog.Debug("eeee","eeeeee his :: "+ex);
					}
				}else if(m_alertgubun.equals("seldel"))
				{
					db = m_helper.getWritableDatabase();
					// Deletes by database id, then removes by list position; both were captured by
					// the same long click.
					db.execSQL("DELETE FROM ht_datainfo WHERE id='"+idx+"';");
					db.close();
					m_helper.close();
					m_items.remove(index);
					m_adapter.notifyDataSetChanged();
				}
			}
		});
		 
	 	// Texts are applied last, from the m_alert fields as they stand when the dialog is built.
	 	ct_title.setText(m_alerttitle);
	 	ct_cont.setText(m_alertcont);
	 	ct_closes.setText(m_alertcloses);
	 	ct_ok.setText(m_alertok);
  	} 
    
   	// Builds the single-button notice from the custom_dialog2 layout, using the same m_alert
   	// fields for its title, text and button label.
   	private void alertviewinit2(){
   		dialog        = new Dialog(this);
   		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   		dialog.setContentView(R.layout.custom_dialog2);
   		dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
   		TextView ct2_title = (TextView)dialog.findViewById(R.id.ct2_title);
   		TextView ct2_cont  = (TextView)dialog.findViewById(R.id.ct2_text);
   		Button ct2_closes  = (Button)dialog.findViewById(R.id.ct2_btn_cloes);
	 	ct2_closes.setOnClickListener(new View.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			// The null check means a second tap after dismissal does nothing.
	 			if(dialog!=null){
	 				dialog.dismiss();
	 				dialog=null;
	 			}	 		
	 		}
	 	});
			  
	 	ct2_title.setText(m_alerttitle);
	 	ct2_cont.setText(m_alertcont);
	 	ct2_closes.setText(m_alertcloses);	 	
   	}
    
	// Sets held views, data and helpers to null. Callers run it only just before finish, since
	// later use of m_items or m_adapter would hit null.
	public void setitemnull(){
		if(historybitmap != null){
			historybitmap = null;
		}
		if(m_items != null){
			m_items = null;
		}
		if(m_adapter != null){
			m_adapter = null;
		}
		if(db != null){
			db = null;
		}
		if(m_intent != null){
			m_intent = null;
		}
		if(m_dialog != null){
			m_dialog = null;
		}
		if(i_image != null){
			i_image = null;
		}

		if(MyList != null){
			MyList= null;
		}
		if(mlinear != null){
			mlinear= null;
		}
		if(m_helper != null){
			m_helper= null;
		}		
		if(deleteview != null){
			deleteview= null;
		}
		if(deleteicon != null){
			deleteicon= null;
		}
		if(optionview != null){
			optionview= null;
		}
		if(btn_cancel != null){
			btn_cancel= null;
		}
		if(btn_alldelete != null){
			btn_alldelete= null;
		}
		if(dialog != null){
			dialog= null;
		}
		if(m_back_btn != null){
			m_back_btn= null;
		}
	}

}
