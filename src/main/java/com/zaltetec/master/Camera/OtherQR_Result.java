/*
 * Shows the result of a scanned QR code whose text comes from StaticData. onCreate sorts the text
 * into a type code (m_dg) and a normalized payload (m_data) by looking for card, SMS, mail, geo,
 * web or phone markers. On the first onResume after creation, it stores the type, payload and scan
 * image in the local history table, pings a statistics URL and posts the raw text to a server page
 * shown in the WebView. Links tapped in that page come back through the inner WebViewClient, which
 * turns them into contact, browser, dialer, mail or SMS intents. onPause and onResume share timing
 * state through CommonData and send the user to Loading after a long absence.
 */
package com.zaltetec.master.Camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cknb.zaltetec.master.R;

import com.zaltetec.master.DBHelper;
import com.zaltetec.master.Loading;
import com.zaltetec.master.RecycleUtils;
import com.zaltetec.master.service.EmptyService;
import com.zaltetec.master.service.Tservice;
import com.zaltetec.master.util.PrinLog;

import data.CommonData;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtherQR_Result extends Activity {
	public final static String m_hiddentagurl = "http://www.vendor-one.example";
	public final static String m_qrjoyurl = "http://www.vendor-two.example";
	public final static String m_eqrurl = "http://www.vendor-three.example/";
	public final static String m_uqrurl = "http://scan-service.example";
	/**
	 * Static, so it outlives this instance. onCreate resets it to "no" and onResume sets it to
	 * "yes", so the history write and server post run once per created page, not on every return
	 * from another app.
	 */
	private static String m_isQrBack = "no";
	final Activity activity =this;
	WebView m_WebView;
	ProgressDialog mProgress,m_Progress;
	AlertDialog m_dialog,m_prodialog;
	/**
	 * Normalized payload for the detected type, stored as the history row's info and sent as the
	 * statistics detail. It stays null when no branch in onCreate sets it.
	 */
	String m_data = null;
	int idx=0;
	double latPoint = 0;		// 고객의 현재 위도
	double lngPoint = 0;		// 고객의 현재 경도
	DBHelper m_DBHelper;
	String geolat = "0.0";		// 고객스캔위치 위도
	String geolng = "0.0";		// 고객스캔위치 경도
	String m_gps;
	int gotemp = 0;
	Intent m_intent = null;
	String m_str = null;
	byte[] m_img = null;
	boolean m_IntentFlag = true;

	boolean m_key = true;

	String m_TextStr = null;
	String m_Message = null;
	/**
	 * Result type code set in onCreate: 1 card, 2 mailto, 3 geo, 4 phone, 5 SMS, 6 web link, 7
	 * other. It stays 0 when an http or tel text is seven characters or shorter.
	 */
	int m_dg = 0;
	String m_Wstr = null;
	String m_Mstr = null;
	String web = "URL : ";

	int m_name = 0;
	int m_t=0;
	int m_e=0;
	int m_n=0;
	int m_v=0;
	int m_a=0;
	int m_c=0;
	int m_c1=0;
	int m_d=0;
	int m_d1=0;

	  int m_len = 0;//QRInfo Length
	  String m_Sname = "";
	  String m_Sc="";
	  String m_St= "";
	  String m_Se= "";
	  String m_Sn = "";
	  String m_So= "";
	  String m_Sa= "";
	  String m_Su= "";
	  String m_Sv= "";
	  String m_Sp = "";
	  String m_Sf = "";
	  String m_All = "";
	  String m_tSname = null;
	  String m_tSt = null;
	  String m_tSe = null;
	  String m_tSn = null;
	  String m_tSv = null;
	  String m_tSa = null;
	  String m_tSms = null;
	  String m_tSmsText = null;
	  String m_tGpslat = null;
	  String m_tGpslng = null;
	  int m_flag = 0;

	  long start = 0;
	  long end = 0;
	  long detstart = 0;
	  long detend = 0;
	  String m_agreeGps = null;

	  int m_width = 0;
	  int m_height = 0;

	  String current_version = "01.00.01";

	  /**
	   * Becomes true after the first onPageStarted. Until then a web result is handed to the
	   * browser by onPageStarted; afterwards, tapped http links are.
	   */
	  boolean redirect = false;

	  RelativeLayout m_share = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		CommonData.allFalse();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.camera_result);

		Intent intent = getIntent();

		// The scan result and image are read from shared static fields, not from the intent; only
		// the position comes from the extras.
		m_str = StaticData.result;
		m_img = StaticData.image;

		m_width = StaticData.width;
		m_height = StaticData.height;
		latPoint = intent.getDoubleExtra("lat", 0);
		lngPoint = intent.getDoubleExtra("lon", 0);
		m_str = m_str.trim();
		setResult(RESULT_OK,intent);

		m_DBHelper = new DBHelper(getApplicationContext());

		if(m_str != null)
	   	{
	   		m_isQrBack = "no";
	   	}

   		geolat = "9@9";
		geolng = "9@9";

		m_len = m_str.length();
		// This dialog stays up until onResume has written the history row, or until a load error
		// closes it.
		mProgress = ProgressDialog.show(this, "Wait","Analysing...");

		// Card texts are checked first, so a MECARD that holds "TEL:" or "http" is still treated
		// as a card.
		if(m_str.indexOf("MECARD")!= -1||m_str.indexOf("VCARD")!= -1)
		{
			//NAME

			// A VCARD's name is the line that starts with "N:" ("BEGIN:" and "VERSION:" end with
			// "N:" too); a MECARD has no such line.
			m_name = m_str.indexOf("\nN:") + 1;
			if(m_name == 0) m_name = m_str.indexOf("N:");
			if(m_name != -1)
			{
				// Each field runs to the next ';', line end or the end of the text.
				int temp = fieldend(m_name);
				// The value starts two characters after the key. For "MECARD:N:Kim;TEL:0101234;;",
				// m_name is 7, fieldend gives 12 and m_Sname is "Kim".
				m_Sname = m_str.substring(m_name+2,temp);
				m_c=m_Sname.indexOf("(");
				m_c1=m_Sname.indexOf(")");

				m_d=m_Sname.indexOf("[");
				m_d1=m_Sname.indexOf("]");

				// The company is taken from the first parenthesized part of the name, else from a
				// bracketed part; for "Kim (Sales)", m_Sc is "Sales". A closing mark found before
				// its opening mark is ignored.
				if(m_c!=-1 && m_c1 > m_c){
					m_Sc=m_Sname.substring(m_c+1,m_c1);
				}
				else if(m_d!=-1 && m_d1 > m_d){
					m_Sc=m_Sname.substring(m_d+1,m_d1);
				}
				m_tSname = "NAME : " +m_Sname;
			}
			//TELEFPHONE NUMBER
			m_t = m_str.indexOf("TEL:");
			// Only the first exact "TEL:" key is read, so a typed key such as "TEL;TYPE=CELL:"
			// does not match here.
			if(m_t != -1)
			{
				int temp = fieldend(m_t);
				m_St = m_str.substring(m_t+4,temp);
				m_tSt = "TEL    : "+ m_St;
			}
			//EMAIL
			m_e = m_str.indexOf("EMAIL:");
			if(m_e != -1)
			{
				int temp = fieldend(m_e);
				m_Se = m_str.substring(m_e+6,temp);
				m_tSe = "EMAL : " + m_Se;
			}

			//NOTE
			m_n = m_str.indexOf("NOTE:");
			if(m_n != -1)
			{
				int temp = fieldend(m_n);
				m_Sn = m_str.substring(m_n+5,temp);
				m_tSn = "NOTE : " + m_Sn;
			}
			//URL
			m_v = m_str.indexOf("URL:");
			if(m_v != -1)
			{
				int temp = fieldend(m_v);
				m_Sv = m_str.substring(m_v+4,temp);
				m_tSv ="URL    : " + m_Sv;
			}
			//ADR
			m_a = m_str.indexOf("ADR:");
			if(m_a != -1)
			{
				int temp = fieldend(m_a);
				m_Sa = m_str.substring(m_a+4,temp);
				m_tSa ="ADR   : " +  m_Sa;
			}
			// Fields that were not found are joined into this text as the word "null", since their
			// m_t fields start as null.
			m_All = "\n\n"+ m_tSname+"\n\n"+ m_tSt + "\n\n" +m_tSe+"\n\n"+
				m_tSv+"\n\n"+m_tSa +"\n\n" +m_tSn;

			// Payload layout: name, company, empty, phone, empty, email, address, URL, note, each
			// followed by " ;". Missing fields are empty strings because the m_S fields start as
			// "".
			m_data = m_Sname +" ;"+ m_Sc +" ;"+ " ;" + m_St +" ;"+ " ;"+ m_Se +" ;"+
					 m_Sa +" ;"+ m_Sv +" ;" +m_Sn + " ;";
		m_dg = 1;

		}//MeCard,vCard
		else if(m_str.indexOf("smsto:") != -1 || m_str.indexOf("sms:")!= -1)
		{
			// In both forms the number and text are joined into m_data as "number ;text".
			if(m_str.indexOf("sms:")!= -1){
				int smslen = m_str.indexOf("sms:");
				// The number ends at the next ':'. For "sms:0101234:hello", m_tSms is "0101234"
				// and m_tSmsText is "hello"; "sms:0101234" has no text.
				int temp = m_str.indexOf(":",smslen+4);
				m_tSms = m_str.substring(smslen+4,temp == -1 ? m_len : temp);
				m_tSmsText = temp == -1 ? "" : m_str.substring(temp+1);
			}
			else if(m_str.indexOf("smsto:")!= -1){
				int smslen = m_str.indexOf("smsto:");
				int temp = m_str.indexOf(":",smslen+6);
				m_tSms = m_str.substring(smslen+6,temp == -1 ? m_len : temp);
				m_tSmsText = temp == -1 ? "" : m_str.substring(temp+1);
			}
			m_data = m_tSms+" ;" + m_tSmsText;
			m_dg = 5;
		}//smsto,sms
		else if(m_str.indexOf("mailto:") != -1 )
		{
			m_Mstr = m_str.substring(7,m_len);
			m_dg = 2;
			m_data = m_Mstr;
		}//mailto
		//=====GPS =====================================================
		else if(m_str.indexOf("geo:") != -1 )
		{
			// For "geo:37.5,127.0", the latitude is "37.5", the longitude is "127.0" and m_data is
			// "37.5,127.0". The longitude keeps everything after the first comma.
			int gpslen = m_str.indexOf("geo:");
			int temp = m_str.indexOf(",", gpslen);
			m_tGpslat = m_str.substring(gpslen+4, temp);
			m_tGpslng = m_str.substring(temp+1);
			m_Mstr = m_str.substring(4,m_len);
			m_data = m_tGpslat + "," + m_tGpslng;
			m_dg = 3;
		}//GPS
		else if(m_str.indexOf("http") != -1 || m_str.indexOf("HTTP") != -1 || m_str.indexOf("tel") != -1||m_str.indexOf("TEL") != -1)
		{
		 	// Semicolons become line breaks, and for text without http, slashes do too, so
		 	// "TEL:010/1234" ends up as two lines.
		 	m_str = m_str.replace(";","\n");
		 	if(m_str.indexOf("http") == -1 && m_str.indexOf("HTTP") == -1){m_str = m_str.replace("/","\n");}
		 	if(m_str.length() > 7)
		 	{
	  			String data = m_str.substring(0,7);
	 			if(data.indexOf("http://") != -1 || data.indexOf("HTTP://") != -1||data.indexOf("https:") != -1 || data.indexOf("HTTPS:") != -1)
	 			{
	 				m_Wstr = m_str;

	 				web = "URL : "+m_str;

	 				m_data = m_Wstr;
	  				m_dg = 6;
	 			}//http
	 			else if(data.indexOf("tel") != -1 || data.indexOf("TEL") != -1)
	 			{
	 				m_dg = 4;
	 			// Lowercase "tel" is uppercased first so that a single replace of "TEL:" leaves
	 			// just the number. For "tel:0101234" and "TEL:0101234", m_data is "0101234".
	 			m_Mstr = m_str.replace("tel","TEL");m_data = m_Mstr.replace("TEL:","");
	 			}//tel
	 			else
	 			{
	 				m_dg = 7;
	 				m_data = m_str;
	 			}//none data
		 	}//if m_str.length() > 7
		}
		else
		{
  			m_dg = 7;
  			m_data = m_str;
		}//none data

		// The share panel is hidden for this result type.
		m_share = (RelativeLayout)findViewById(R.id.result_share);
		m_share.setVisibility(View.GONE);

		RelativeLayout Btnback = (RelativeLayout) findViewById(R.id.backBtn);
		Btnback.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		System.gc();
        	finish();
        	}
        });
	}

	 @Override
	 protected void onPause() {
		   super.onPause();
		   // Records this page and the moment it went to the background; onResume reads these to
		   // measure the absence.
		   CommonData.g_activity = this;
		   CommonData.g_otherQRPage = true;

		   CommonData.g_startTime = System.currentTimeMillis();
		   // EmptyService runs only while the page is in the background; onResume stops it.
		   Intent l_intent = new Intent(OtherQR_Result.this, EmptyService.class);
		   startService(l_intent);

		 }

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onResume() {
		super.onResume();
		Intent l_intent = new Intent(this, EmptyService.class);
		stopService(l_intent);

		CommonData.g_endTime = System.currentTimeMillis();
		// Absence in whole seconds. With a limit of 60, returning after 90 s opens Loading and
		// closes this page before the rest of onResume runs.
		long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime) / 1000;
		// The flag is cleared, so only the resume that follows this page's own pause is timed.
		if(CommonData.g_otherQRPage) {
			CommonData.g_otherQRPage = false;
			if(l_delayTime > CommonData.g_delayTime) {
				Intent intent = new Intent(this, Loading.class);
				startActivity(intent);
				System.gc();
				finish();
				return;
			}
		}

		if(m_isQrBack.equals("no"))
		{
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			String mTime = sdf.format(currentTime);
			SQLiteDatabase db = m_DBHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT id FROM ht_datainfo",null);
			int temp = cursor.getCount();
			// Keeps the history bounded. When more than 30 ids exist, the row of the first id the
			// query returns is deleted before the insert, so 31 rows stay 31.
			if(temp > 30)
			{
				if(cursor.moveToFirst())
	            {
	                idx = cursor.getInt(cursor.getColumnIndex("id"));
	            }
			  	db.execSQL("DELETE FROM ht_datainfo WHERE id='" + idx + "';");
			}
			cursor.close();
			ContentValues row = new ContentValues();
	    	row.put("type",m_dg);
	    	row.put("info",m_data);
	    	// The raw scan image bytes are stored together with their width and height.
	    	row.put("image", m_img);
	    	row.put("date",mTime);
	    	row.put("kind", "QR");
	    	row.put("width", m_width);
	    	row.put("height", m_height);

	    	db.insert("ht_datainfo", null, row);
			m_DBHelper.close();

			// The position sent to the servers is the fixed "9@9" pair, not latPoint and lngPoint.
			String lat = "9@9";
			String lng = "9@9";

			mProgress.dismiss();

			String qrurl = "http://scan-service.example/otherqr.asp";
			// An '&' would split the form body into extra fields, so it is sent as "|*|"; "a&b"
			// becomes "a|*|b".
			m_str = m_str.replace("&", "|*|");
			String postdata = "type=6&msg="+ m_str+"&g="+ lat+ ","+lng+"&version="+current_version;

			m_WebView = (WebView)findViewById(R.id.webView01);
			m_WebView.loadData("", "text/html", "UTF-8");
			m_WebView.getSettings().setJavaScriptEnabled(true);
			m_WebView.setWebChromeClient(new WebChromeClient() {
			    public void onProgressChanged(WebView view, int progress) {
			      // WebView reports progress from 0 to 100, while the window progress bar runs
			      // from 0 to 10000, hence the factor of 100.
			      activity.setProgress( progress * 100 );
			    }
			});
			m_WebView.setWebViewClient(new myWebViewClient());

			// The statistics call sends the type as op and the URL-encoded payload as detail.
			String generalURL = "http://www.stats-service.example/app/general_data.asp?version="+
                    current_version + "&type=2" + "&scv=S" + "&op=" + m_dg + "&detail=" + Uri.encode(m_data) + "&g="+
                    lat + "," + lng + "&kind=OtherQR" + "&maket=" + "android";
            try {
		        HttpURLConnection l_conn = (HttpURLConnection)new URL(generalURL).openConnection();
		        if(l_conn != null) {
		            l_conn.setConnectTimeout(10000);
		            l_conn.setUseCaches(false);
                    // Reading the response code makes the connection send the GET on this thread.
                    // The body is never read, and failures are only logged, so the result page
                    // still loads.
                    l_conn.getResponseCode();
		            l_conn.disconnect();
		        }
	        }
	        catch(Exception ex) {
	        	PrinLog.Debug("error", "OtherQR_result_error_onResume :: "+ex);
	            ex.printStackTrace();
	        }


			// The raw scanned text is posted to the result page, and links in that page come back
			// through myWebViewClient.
			m_WebView.postUrl(qrurl, postdata.getBytes());


		}

		m_isQrBack = "yes";



	}// end of onResume

	public void webstart()
	{
		// Shows at most one wait dialog. webfinished dismisses it and clears the field, so a later
		// webstart can show a new one.
		if(m_prodialog == null)
		{
			m_prodialog = ProgressDialog.show(this, "", getResources().getString(R.string.text_popup_waitamoment));
		}
	}

	public void webfinished()
	{
		if(m_prodialog != null)
		{
			m_prodialog.dismiss();
			m_prodialog = null;
		}
	}

	private class myWebViewClient extends WebViewClient
	{

		/**
		 * Returns true for every URL, so the WebView never navigates by itself. Each scheme below
		 * becomes an intent, and any other link is dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String temp = "";
			try {
				// If decoding fails, temp stays "", no scheme matches and the link is ignored.
				temp = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				PrinLog.Debug("error", "OtherQR_result_error_myWebViewClient :: "+e);
				e.printStackTrace();
			}

			if(temp.startsWith("vcard:"))
			{
				m_dialog = new AlertDialog.Builder(OtherQR_Result.this)
				  .setTitle(getResources().getString(R.string.text_recog_result_saveaddr)).setCancelable(false)
				  .setMessage(getResources().getString(R.string.text_recog_result_popup_save))
				  .setPositiveButton(getResources().getString(R.string.text_recog_result_save),new DialogInterface.OnClickListener() {

				  	public void onClick(DialogInterface dialog, int which) {

					  	Intent intent = new Intent(Intent.ACTION_INSERT, Uri.parse("content://contacts/people"));
					  	Bundle bundle = new Bundle();
						// DB 결과 연락처 저장

				   		String[] dbarray = m_data.split(";");
					    // Fields are picked from the payload by prefix after splitting on ';'. A
					    // later field with the same prefix wins, and absent keys leave the values
					    // parsed in onCreate.
					    for(int i=0; i<dbarray.length; i++){
					    	if(dbarray[i].startsWith("N:")){
					        	m_Sname = dbarray[i].substring(2);
					        } else if(dbarray[i].startsWith("O:")) {
					        	m_Sc = dbarray[i].substring(2);
					        } else if(dbarray[i].startsWith("H:")) {
					        	m_Sp = dbarray[i].substring(2);
					        } else if(dbarray[i].startsWith("T:")) {
					        	m_St = dbarray[i].substring(2);
					        } else if(dbarray[i].startsWith("F:")) {
					        	m_Sf = dbarray[i].substring(2);
					        } else if(dbarray[i].startsWith("M:")) {
					        	m_Se = dbarray[i].substring(2);
					        } else if(dbarray[i].startsWith("NOTE:")) {
					        	m_Sn = dbarray[i].substring(5);
					        } else if(dbarray[i].startsWith("U:")) {
					        	m_Sv = dbarray[i].substring(2);
					        } else if(dbarray[i].startsWith("A:")) {
					        	m_Sa = dbarray[i].substring(2);
					        }
					    }
					  	// Only name, email, phone, notes, postal and company are passed to the
					  	// contact insert screen.
					  	bundle.putString("name", m_Sname);
					  	bundle.putString("email", m_Se);
					  	bundle.putString("phone", m_St);
					  	bundle.putString("notes", m_Sn);
					  	bundle.putString("postal", m_Sa);
					  	bundle.putString("company", m_Sc);

					  	intent.putExtras(bundle);
					  	startActivity(intent);
				  	}
				  })
				  .setNegativeButton( getResources().getString(R.string.text_common_cancel), new DialogInterface.OnClickListener( )
				  {
					  	public void onClick(DialogInterface dialog, int whichButton)
					  	{
						  	m_dialog.dismiss( );
					  	}
				  	}
				  )
				  .show();
			}
			else if(temp.startsWith("http:") || temp.startsWith("https:"))
			{
				// Before the first page start has passed, http links are left alone; after it,
				// they open in the browser, and the flag keeps a return from repeating the post.
				if(redirect) {
					m_isQrBack = "yes";
					m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(temp));
				    startActivity(m_intent);
				}
			}
			else if(temp.startsWith("tel:"))
			{
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				m_isQrBack ="yes";
			    Uri uri = Uri.parse(temp);
			    m_intent = new Intent(Intent.ACTION_DIAL, uri);
			    startActivity(m_intent);
			}
			else if(temp.startsWith("mailto:"))
			{
				m_isQrBack = "yes";
				Uri uri = Uri.parse(temp);
			    Intent sendintent = new Intent(Intent.ACTION_SENDTO, uri);
			    startActivity(sendintent);
			}
			else if(temp.startsWith("smsto:"))
			{
			    m_t = temp.indexOf("smsto:");
			    if(m_t != -1)
				{
					// The link is read as "smsto:number:body"; the body is all that follows the
					// second ':', and "smsto:number" has none.
					int temp1 = temp.indexOf(":",m_t+7);
					if(temp1 == -1){temp1 = temp.length();}
					m_St = temp.substring(m_t+6,temp1);
					if(temp1 < temp.length()){m_Sn = temp.substring(temp1+1);}
				}
			  	// Without a body, m_Sn keeps whatever it already held, such as a card note from
			  	// onCreate.
			  	Uri uri = Uri.parse("smsto:" + m_St);
				Intent sendintent = new Intent(Intent.ACTION_SENDTO, uri);
				sendintent.putExtra("sms_body", m_Sn);
				startActivity(sendintent);
			}

         	return true;

      	}//end shouldLoading

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// On a load error the page is hidden, and the user's only choice, confirm, closes this
			// screen.
			m_WebView.setVisibility(View.INVISIBLE);
			mProgress.dismiss();
			new AlertDialog.Builder(OtherQR_Result.this)
		  	.setTitle("Warning.")
		  	.setMessage(getResources().getString(R.string.text_popup_networkrerrer))
		  	.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.text_common_confirm), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					 System.gc();
					 finish();
				}
			})
		.show();
		}//error

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			  // A plain URL result is opened directly in the browser on the first page load
			  if(m_dg == 6 && m_data.indexOf(";") == -1 && !redirect) {
				  if(m_data.indexOf("http://") == -1 && m_data.indexOf("https://") == -1){
					  m_data = "http://" + m_data;
				  }
				  m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_data));
				  startActivity(m_intent);
				  System.gc();
				  finish();
			  }
			  // Set on every page start, so only the first start can hand a web result to the
			  // browser.
			  redirect = true;
		}

		@Override
	      public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

	          // The user chooses whether loading goes on despite the certificate error: continue
	          // calls proceed, and cancel calls cancel.
	          AlertDialog.Builder builder = new AlertDialog.Builder(OtherQR_Result.this);
	          builder.setMessage(R.string.notification_error_ssl_cert_invalid);
	          builder.setPositiveButton(R.string.text_common_continue, new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                  handler.proceed();
	              }
	          });
	          builder.setNegativeButton(R.string.text_common_cancel, new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                  handler.cancel();
	              }
	          });
	          final AlertDialog dialog = builder.create();
	          dialog.show();
	      }
  }// end webViewClient

	// Where a card field that starts at p_from ends: the next ';', line end or the end of the text.
	private int fieldend(int p_from){
		int l_end = p_from;
		while(l_end < m_str.length() && ";\r\n".indexOf(m_str.charAt(l_end)) == -1) l_end++;
		// With no separator left it returns the text length, so the last field runs to the end of
		// the text.
		return l_end;
	}

	private void getPreferencesgps()
	{
		// Reads the stored "GPS" preference string into m_gps.
		m_gps = Tservice.getSharePrefrerenceStringData(OtherQR_Result.this, "GPS");
	}

  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Back is handled here: views are recycled, the page finishes, and returning true stops
  		// the default handling.
  		if (keyCode == KeyEvent.KEYCODE_BACK)
  		{
			m_key = false;
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
			System.gc();
			System.gc();
			finish();
			return true;
		}
  		return super.onKeyDown(keyCode, event);
  	}

	@Override
	protected void onDestroy() {
		// Views are recycled before super.onDestroy runs.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}

}
