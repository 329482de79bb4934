/*
 * Shows one saved scan record handed over in intent extras: its image, its kind, type and date,
 * and one panel chosen by the type string. Payloads of several types are split on ';' into array,
 * and onCreate pairs each field with a text slot and a button slot at the same index in m_text and
 * m_button. Listeners on the non-null slots read m_type and array at tap time and launch a dialer,
 * mail, SMS, browser, in-app web view, map or web search. A custom dialog deletes the record's row
 * and returns to History, while onPause and onResume time the background stay through CommonData
 * and EmptyService.
 */
package com.zaltetec.master.History;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiAutomation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cknb.zaltetec.master.R;

import com.zaltetec.master.DBHelper;
import com.zaltetec.master.Loading;
import com.zaltetec.master.Main_webvew;
import com.zaltetec.master.RecycleUtils;
import com.zaltetec.master.service.EmptyService;

import data.CommonData;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Silences the lint check for String.format calls made without a locale; the geo URI formatting
 * further down passes Locale.US explicitly in every case.
 */
@SuppressLint("DefaultLocale")
public class HistoryDetail extends Activity
{
    /**
     * Static, so it is shared by every instance of this screen; onDestroy recycles it and sets it
     * back to null whenever it holds a bitmap.
     */
    static Bitmap historyviewbitmap = null;
    
    /**
     * Row id of this record in the ht_datainfo table, taken from the 'id' extra; the confirm
     * button of the delete dialog removes the row with this id. A missing extra gives 0.
     */
    int m_id;
    /**
     * Encoded image bytes from the 'image' extra, decoded once in onCreate; the extra must be
     * present because its length is read directly.
     */
    byte[] m_image;
    /**
     * Raw payload of the record: VCARD, EMAIL, TEL, URL and SMS payloads are split on ';', while
     * GPS and MESSAGE payloads are shown and used whole.
     */
    String m_info;
    /**
     * Chooses the panel in onCreate and the action in every tap listener; all checks use exact,
     * case-sensitive equals, so a value matching no branch shows no panel.
     */
    String m_type;
    String m_kind;
    String m_date;
    /**
     * Business-card fields, filled only for VCARD records from split positions 0 to 8; for every
     * other type they keep their null start value.
     */
    String m_Sname = null;
    String m_Scompany = null;
    String m_Smobiletel = null;
    String m_Sphonetel = null;
    String m_Sfax = null;
    String m_Semail = null;
    String m_Saddress = null;
    String m_Surl = null;
    String m_Smemo = null;
    TextView titletext;
    /**
     * Holder reused by several listeners for the intent they launch; each listener assigns a new
     * intent before starting it, so no state carries over between taps.
     */
    Intent m_intent = null;
    /**
     * onCreate looks up seven of these panels and makes visible only the one whose type matches
     * m_type.
     */
    LinearLayout m_vcard = null;
    LinearLayout m_url = null;
    LinearLayout m_gps = null;
    LinearLayout m_tel = null;
    LinearLayout m_email = null;
    LinearLayout m_sms = null;
    LinearLayout m_message = null;
    LinearLayout m_barcode = null;
    /**
     * Five parallel slots: button k and text k act on the k-th field, array[k] or the matching
     * VCARD field. Slots a type does not fill stay null, which is why each listener below is
     * attached only to a non-null slot.
     */
    RelativeLayout[] m_button = new RelativeLayout[5];
    TextView[] m_text = new TextView[5];
    /**
     * The ';'-split payload, kept as a field because the tap listeners read array[k] long after
     * onCreate has returned.
     */
    String[] array = null;
    /**
     * Recreated from the application context on each address tap, just before the geocoding
     * lookup.
     */
    Geocoder coder = null;
    int m_width = 0;
    int m_height = 0;
    /**
     * Location consent flag: only the exact string 'Yes' lets map and geocoding actions run
     * without the consent dialog; it starts as an empty string.
     */
    String m_checkgps = "";
    /**
     * Texts for the custom dialog; the delete handler fills them before calling alertviewinit,
     * which copies the four display texts into the dialog.
     */
    String m_alerttitle = "";
    String m_alertcont = "";
    String m_alertcloses = "";
    String m_alertok = "";
    String m_alertgubun = "";
    
    /**
     * Opened only when deletion is confirmed, and closed right after the single DELETE statement
     * runs.
     */
    DBHelper m_helper;
    SQLiteDatabase db;
    
    /**
     * Custom confirm dialog, rebuilt by every alertviewinit call and shown by the delete handler
     * right after it is built.
     */
    Dialog dialog;
    AlertDialog m_dialog;
    
    UiAutomation reference;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CommonData.allFalse();
        
        // Must run before setContentView; Android throws if a window feature is requested after
        // the content view has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.history_detail);

        // Each extra is read once here; getStringExtra gives null and getIntExtra the given
        // default 0 when the sender did not include that key.
        Intent intent = getIntent();
        m_info = intent.getStringExtra("info");
        m_image = intent.getByteArrayExtra("image");
        m_type = intent.getStringExtra("type");
        m_kind = intent.getStringExtra("kind");
        m_date = intent.getStringExtra("date");
        m_width = intent.getIntExtra("width", 0);
        m_height = intent.getIntExtra("height", 0);
        m_id = intent.getIntExtra("id",0);

        // Hands the launching intent back with RESULT_OK, so a caller that used
        // startActivityForResult receives OK when this screen finishes, unless a later setResult
        // replaces it.
        setResult(RESULT_OK, intent);
        
        titletext = (TextView) findViewById(R.id.history_titlestr);
        // Image
        ImageView image = (ImageView)findViewById(R.id.history_img);
        // decodeByteArray returns null for bytes that are not a decodable image, and
        // setImageBitmap(null) then leaves the image view empty instead of failing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(m_image, 0, m_image.length);
        image.setImageBitmap(bitmap);
        
        // Date, Type
        TextView txt_date = (TextView)findViewById(R.id.history_vcarddata);
        // Three lines with a blank line before the date; for example kind 'QR', type 'URL' and
        // date 'D' give 'QR', 'URL', an empty line, then 'D'.
        String data = m_kind + "\n" + m_type + "\n\n" + m_date;
        txt_date.setText(data);
        
        // Info
        m_vcard = (LinearLayout)findViewById(R.id.history_vcard);
        m_email = (LinearLayout)findViewById(R.id.history_email);
        m_sms = (LinearLayout)findViewById(R.id.history_sms);
        m_tel = (LinearLayout)findViewById(R.id.history_tel);
        m_url = (LinearLayout)findViewById(R.id.history_url);
        m_gps = (LinearLayout)findViewById(R.id.history_gps);
        m_message = (LinearLayout)findViewById(R.id.history_msg);
        
        // At most one branch runs; a type that matches none fills no slots, so only the back,
        // delete and save listeners get attached for it.
        if(m_type.equals("VCARD"))
        {   
            // split(";") drops trailing empty strings, so the nine positional reads below need at
            // least nine entries, taken in the order name, company, mobile, phone, fax, email,
            // address, url, memo.
            array = m_info.split(";");
            int i = 0;
            m_Sname = array[i++];
            m_Scompany = array[i++];
            m_Smobiletel = array[i++];
            m_Sphonetel = array[i++];
            m_Sfax = array[i++];
            m_Semail = array[i++];
            m_Saddress = array[i++];
            m_Surl = array[i++];
            m_Smemo = array[i++];
                        
            m_vcard.setVisibility(View.VISIBLE);
            titletext.setText(getResources().getString(R.string.text_history_businesscard));
            
            TextView vcardname = (TextView)findViewById(R.id.vcard_name);
            TextView vcardcompany = (TextView)findViewById(R.id.vcard_company);
            // First fill follows display order, with text slot 3 holding the address view and text
            // slot 4 the url view.
            m_text[0] = (TextView)findViewById(R.id.vcard_tel);
            m_text[1] = (TextView)findViewById(R.id.vcard_tel2);
            m_text[2] = (TextView)findViewById(R.id.vcard_email);
            m_text[3] = (TextView)findViewById(R.id.vcard_address);
            m_text[4] = (TextView)findViewById(R.id.vcard_url);
            TextView vcardfax = (TextView)findViewById(R.id.vcard_fax);
            TextView vcardmemo = (TextView)findViewById(R.id.vcard_memo);
            
            vcardname.setText(m_Sname);
            vcardcompany.setText(m_Scompany);
            m_text[0].setText(m_Smobiletel);
            m_text[1].setText(m_Sphonetel);
            m_text[2].setText(m_Semail);
            m_text[3].setText(m_Saddress);
            m_text[4].setText(m_Surl);
            vcardfax.setText(m_Sfax);
            vcardmemo.setText(m_Smemo);
            
            // Button order puts the url button at slot 3 and the address button at slot 4,
            // matching the VCARD actions of the slot 3 listener (open a web page) and the slot 4
            // listener (geocode the address).
            m_button[0] = (RelativeLayout)findViewById(R.id.vcard_telbt);
            m_button[1] = (RelativeLayout)findViewById(R.id.vcard_tel2bt);
            m_button[2] = (RelativeLayout)findViewById(R.id.vcard_emailbt);
            m_button[3] = (RelativeLayout)findViewById(R.id.vcard_urlbt);
            m_button[4] = (RelativeLayout)findViewById(R.id.vcard_addressbt);
            
            // Reassigns the text slots so slot 3 is the url view and slot 4 the address view, the
            // same order as the buttons; without this, tapping the address text would open the
            // URL. Texts already set stay on their views.
            m_text[0] = (TextView)findViewById(R.id.vcard_tel);
            m_text[1] = (TextView)findViewById(R.id.vcard_tel2);
            m_text[2] = (TextView)findViewById(R.id.vcard_email);
            m_text[3] = (TextView)findViewById(R.id.vcard_url);
            m_text[4] = (TextView)findViewById(R.id.vcard_address);
        }
        else if (m_type.equals("EMAIL"))
        {
            int resID; 
            int restextID; 
            int resbtID;
            
            m_email.setVisibility(View.VISIBLE);
            titletext.setText(getResources().getString(R.string.text_histroy_mail));
            
            array = m_info.split(";");
            // For a payload 'a;b', len is 2, so rows 1 and 2 are shown and slots 0 and 1 filled,
            // while slots 2 to 4 stay null and get no listeners.
            int len = array.length;
            LinearLayout hemail;
            // The view ids are built from the 1-based field number, so for a field i the layout
            // must hold hemail i, email i and email i bt, with i running to the field count.
            // m_text and m_button have five slots, so at most five addresses are shown.
            for(int i=1; i<= len && i <= m_text.length; i++)
            {
                // getIdentifier resolves the id by name at run time and returns 0 when the layout
                // resources hold no id of that name.
                resID = getResources().getIdentifier("hemail"+i, "id", getPackageName());
                restextID = getResources().getIdentifier("email"+i,"id",getPackageName());
                resbtID = getResources().getIdentifier("email"+i+"bt","id",getPackageName());
                
                hemail = (LinearLayout)findViewById(resID);
                m_text[i-1] = (TextView)findViewById(restextID);
                m_button[i-1] = (RelativeLayout)findViewById(resbtID);
                
                m_text[i-1].setText(array[i-1]);
                hemail.setVisibility(View.VISIBLE);
            }   
        }
        else if (m_type.equals("GPS"))
        {  
            m_gps.setVisibility(View.VISIBLE);
            titletext.setText("GPS");
            
            // GPS fills only slot 0; tapping either of its views opens a map query for the whole
            // m_info string.
            m_text[0] = (TextView)findViewById(R.id.gps_location);
            m_button[0] = (RelativeLayout)findViewById(R.id.gps_locationbt); 

            m_text[0].setText(m_info);  
        }
        else if (m_type.equals("TEL"))
        {
            int resID; 
            int restextID; 
            int resbtID;
            
            m_tel.setVisibility(View.VISIBLE);
            titletext.setText(getResources().getString(R.string.text_history_phonenumber));
            
            // Same per-index scheme as EMAIL with htel, tel and tel-with-bt ids; three numbers
            // show rows 1 to 3 and fill slots 0 to 2.
            array = m_info.split(";");
            int len = array.length;
            LinearLayout htel;
            for(int i=1; i<= len && i <= m_text.length; i++)
            {
                resID = getResources().getIdentifier("htel"+i, "id", getPackageName());
                restextID = getResources().getIdentifier("tel"+i,"id",getPackageName());
                resbtID = getResources().getIdentifier("tel"+i+"bt","id",getPackageName());
                
                htel = (LinearLayout)findViewById(resID);
                m_text[i-1] = (TextView)findViewById(restextID);
                m_button[i-1] = (RelativeLayout)findViewById(resbtID);
                
                m_text[i-1].setText(array[i-1]);
                htel.setVisibility(View.VISIBLE);
            }   
        }
        else if (m_type.equals("SMS"))
        {
            m_sms.setVisibility(View.VISIBLE);
            titletext.setText("SMS");
            
            // The -1 limit keeps trailing empty strings: '123;' splits into '123' and an empty
            // string, while split(";") would give a single entry and leave no array[1].
            array = m_info.split(";", -1);
            m_text[0] = (TextView)findViewById(R.id.smsnumber);
            TextView tsmscon = (TextView)findViewById(R.id.smscontext);
            // An SMS record holds two ';' fields: the number first, then the message body, which
            // may be empty.
            m_text[0].setText(array[0]);
            tsmscon.setText(array[1]);
            
            // The send button takes slot 0, the same slot as the number text, so both views send
            // to array[0].
            m_button[0] = (RelativeLayout)findViewById(R.id.smsbt);
        }
        else if(m_type.equals("URL"))
        {
            int resID; 
            int restextID; 
            int resbtID;
            
            m_url.setVisibility(View.VISIBLE);
            titletext.setText("URL");
            
            // Same per-index scheme with hurl, url and url-with-bt ids, so up to five links are
            // listed, each tied to its own slot.
            array = m_info.split(";");
            int len = array.length;
            LinearLayout hurl;
            for(int i=1; i<= len && i <= m_text.length; i++)
            {
                resID = getResources().getIdentifier("hurl"+i, "id", getPackageName());
                restextID = getResources().getIdentifier("url"+i,"id",getPackageName());
                resbtID = getResources().getIdentifier("url"+i+"bt","id",getPackageName());
                
                hurl = (LinearLayout)findViewById(resID);
                m_text[i-1] = (TextView)findViewById(restextID);
                m_button[i-1] = (RelativeLayout)findViewById(resbtID);
                
                m_text[i-1].setText(array[i-1]);
                hurl.setVisibility(View.VISIBLE);
            }   
        }
        else if (m_type.equals("MESSAGE"))
        {
            // The message text is shown whole; no slot is filled, so this text has no tap action.
            m_message.setVisibility(View.VISIBLE);
            titletext.setText(getResources().getString(R.string.text_history_message));
            
            TextView tmsg = (TextView)findViewById(R.id.msgcontext);
               
            tmsg.setText(m_info);
        }
        
        // Back button
        RelativeLayout historyviewlist = (RelativeLayout)findViewById(R.id.backBtn);
        // Opens History and finishes this screen instead of returning through the back stack; the
        // hardware back key in onKeyDown takes the same path.
        historyviewlist.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v)
            {
                Intent intent = new Intent(HistoryDetail.this, History.class);
                startActivity(intent);
                // System.gc only asks for a collection; the runtime is free to ignore the request.
                System.gc();
                finish();
            }
        });

        // Delete button
        RelativeLayout historyviewscan = (RelativeLayout)findViewById(R.id.detail_delete);
        // The dialog texts are filled first because alertviewinit copies them while building the
        // dialog; reversing the steps would show the previous texts, or empty strings on the first
        // tap.
        historyviewscan.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v)
            {
                m_alerttitle = getResources().getString(R.string.text_common_deleteconfirm);
                m_alertcont = getResources().getString(R.string.text_history_pop_deletehistory);
                m_alertcloses = getResources().getString(R.string.text_common_cancel);
                m_alertok = getResources().getString(R.string.text_common_confirm);
                m_alertgubun = "del";
                
                alertviewinit();
                dialog.show();
            }
        });
        
        // vcard save
        RelativeLayout historysave = (RelativeLayout)findViewById(R.id.vcard_save);
        // Attached whatever m_type is; for non-VCARD records the card fields are still null, so
        // the contact form opens with nothing filled in.
        historysave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The bundle keys match the Contacts insert extras, so an app handling
                // ACTION_INSERT pre-fills name, email, two phones, notes, postal address and
                // company; fax and url are not passed on.
                Intent intent = new Intent(Intent.ACTION_INSERT,
                        Uri.parse("content://contacts/people"));
                Bundle bundle = new Bundle();
                bundle.putString("name", m_Sname);
                bundle.putString("email", m_Semail);              
                bundle.putString("phone", m_Smobiletel);
                bundle.putString("secondary_phone", m_Sphonetel); 
                bundle.putString("notes", m_Smemo);
                bundle.putString("postal", m_Saddress); 
                bundle.putString("company", m_Scompany); 
                
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        // Slot 0 is the only slot GPS, SMS and the SerialNumber branch use; the action is chosen
        // by m_type when the tap happens, not when the listener is attached.
        if(m_button[0] != null)
        {
            m_button[0].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String ptext;
                    Intent sendintent;
                    Uri uri;
                    if(m_type.equals("VCARD"))
                    {
                        // VCARD slot 0 is the mobile number; ACTION_DIAL opens the dialer with the
                        // number filled in but does not place the call, so no call permission is
                        // involved.
                        ptext = "tel:" + m_Smobiletel;
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        // In EMAIL records slot k always addresses array[k]; ACTION_SENDTO with a
                        // mailto URI is answered only by apps that send mail.
                        ptext = "mailto:" + array[0];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("GPS"))
                    {  
                        // Only the exact value 'Yes' opens the map at once; any other value routes
                        // through the consent dialog first.
                        if(m_checkgps.equals("Yes"))
                        {   
                            // m_info is appended as is to the query parameter of a Google Maps web
                            // address and opened in whatever app handles ACTION_VIEW.
                            String url = "http://maps.google.com/maps?q=" + m_info;
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            startActivity(m_intent);
                        }
                        else
                        {
                            // Not cancelable, so back presses and outside taps leave it open; 'no'
                            // has a null listener and just closes it, 'yes' opens the same map
                            // query. The answer is not stored in m_checkgps, so the question comes
                            // back on the next tap.
                            new AlertDialog.Builder(HistoryDetail.this)
                                .setTitle(getResources().getString(R.string.text_history_agree))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getResources().getString(R.string.text_popup_collect_loctioninfo))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.text_common_yes), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        String url = "http://maps.google.com/maps?q=" + m_info;
                                        m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                                        startActivity(m_intent);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.text_common_no), null).show();   
                        }  
                    }
                    else if(m_type.equals("SMS"))
                    {
                        // smsto with ACTION_SENDTO opens a messaging app addressed to array[0],
                        // and the sms_body extra pre-fills the message with array[1], which may be
                        // empty.
                        uri = Uri.parse("smsto:" + array[0]);
                        sendintent = new Intent( Intent.ACTION_SENDTO, uri );
                        sendintent.putExtra( "sms_body", array[1]);
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        // TEL slot k dials array[k]; only the dialer opens, and the user still
                        // places the call.
                        ptext = "tel:" + array[0];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {   
                        String utext = array[0];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[0];
                        }
                        else
                        {
                            utext = "http://" + array[0];
                        }
                        
                        // Addresses containing any of these three markers open inside the app's
                        // Main_webvew, with the URL in 'dataurl' and 'Hit' in 'dataurlcheck';
                        // CLEAR_TOP closes any activities above an existing Main_webvew in the
                        // task. Other addresses go to an external viewer.
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile") || utext.contains("resultContainer.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                    else if(m_type.equals("SerialNumber"))
                    {
                        // ACTION_WEB_SEARCH takes its search text from the 'query' extra, here the
                        // whole m_info string.
                        m_intent = new Intent(Intent.ACTION_WEB_SEARCH);
                        m_intent.putExtra("query", m_info);
                        startActivity(m_intent);
                    }
                }
            });
        }
        // Slot 1 exists for VCARD and for EMAIL, TEL and URL records with at least two entries;
        // GPS and SMS leave it null, so no listener is attached for them.
        if(m_button[1] != null)
        {
            m_button[1].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String ptext;
                    Intent sendintent;
                    if(m_type.equals("VCARD"))
                    {
                        // VCARD slot 1 is the second phone number, dialed the same way as the
                        // mobile number in slot 0.
                        ptext = "tel:" + m_Sphonetel;
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        ptext = "mailto:" + array[1];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        ptext = "tel:" + array[1];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[1];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[1];
                        }
                        else
                        {
                            utext = "http://" + array[1];
                        }
                        
                        // The URL handlers for slots 1 to 4 test only the first two of the three
                        // markers slot 0 tests, so a link carrying only the third marker opens
                        // externally from these slots.
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }
        // Slot 2 is the email address for VCARD and the third entry for EMAIL, TEL and URL
        // records.
        if(m_button[2] != null)
        {
            m_button[2].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String ptext;
                    Intent sendintent;
                    if(m_type.equals("VCARD"))
                    {
                        // Uses m_Semail from the parsed card, not array, because VCARD field
                        // positions differ from the slot numbers.
                        ptext = "mailto:" + m_Semail;             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        ptext = "mailto:" + array[2];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        ptext = "tel:" + array[2];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[2];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[2];
                        }
                        else
                        {
                            utext = "http://" + array[2];
                        }
                        
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }
        // Slot 3 is the card's web address for VCARD and the fourth entry for EMAIL, TEL and URL
        // records.
        if(m_button[3] != null)
        {
            m_button[3].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent sendintent;  
                    if(m_type.equals("VCARD"))
                    {
                        String utext = m_Surl;
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = m_Surl;
                        }
                        else
                        {
                            utext = "http://" + m_Surl;
                        }                           
                        m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        String ptext = "mailto:" + array[3];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        String ptext = "tel:" + array[3];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[3];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[3];
                        }
                        else
                        {
                            utext = "http://" + array[3];
                        }
                        
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }
        // Slot 4 geocodes the card address for VCARD and handles the fifth entry for EMAIL, TEL
        // and URL records, the last one the five slots can hold.
        if(m_button[4] != null)
        {
            // vcard address
            m_button[4].setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {   
                    String addr;
                    if(m_type.equals("VCARD"))
                    {
                        // Same consent gate as GPS: with 'Yes' the geocoding runs at once,
                        // otherwise it runs only from the dialog's 'yes' button.
                        if(m_checkgps.equals("Yes"))
                        {   
                            addr = m_Saddress;
                            // An empty address skips geocoding entirely, so the tap has no visible
                            // effect.
                            if(!addr.equals( ""))
                            {
                                coder = new Geocoder(getApplicationContext());
                                try
                                {
                                    // Asks for at most three matches; the loop below keeps the
                                    // last one, and with no match lat and lon stay 0.0, giving
                                    // 'geo:0.000000,0.000000'.
                                    List<Address> geocodeResults = coder.getFromLocationName(addr, 3);
                                    Iterator<Address> locations = geocodeResults.iterator();

                                    double lat = 0.0;
                                    double lon = 0.0;
                                    while(locations.hasNext())
                                    {
                                        Address loc = locations.next();
                                        lat = loc.getLatitude();
                                        lon = loc.getLongitude();
                                    }
                                                                    
                                    // %f is formatted with '.' in every locale. For example,
                                    // 37.5 and 127.0 give "geo:37.500000,127.000000".
                                    String geoURI = String.format(Locale.US, "geo:%f,%f", lat, lon);
                                    Uri geo = Uri.parse(geoURI);
                                    Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
                                    // The geo URI is opened by any installed app registered to
                                    // view geo: locations.
                                    startActivity(geoMap);
                                    
                                } 
                                catch (IOException e)
                                {
                                }
                            }
                        }
                        else
                        {
                            new AlertDialog.Builder(HistoryDetail.this)
                                .setTitle(getResources().getString(R.string.text_history_agree))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getResources().getString(R.string.text_popup_collect_loctioninfo))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.text_common_yes), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // Reads m_Saddress when 'yes' is pressed, not when the
                                        // dialog was built, though the field does not change after
                                        // onCreate.
                                        String addr = m_Saddress;
                                        if(!addr.equals( ""))
                                        {
                                            coder = new Geocoder(getApplicationContext());
                                            try
                                            {
                                                List<Address> geocodeResults = coder.getFromLocationName(addr, 3);
                                                Iterator<Address> locations = geocodeResults.iterator();
                                                
                                                double lat = 0.0;
                                                double lon = 0.0;
                                                while(locations.hasNext())
                                                {
                                                    Address loc = locations.next();
                                                    lat = loc.getLatitude();
                                                    lon = loc.getLongitude();
                                                }
                                                                        
                                                String geoURI = String.format(Locale.US, "geo:%f,%f", lat, lon);
                                                Uri geo = Uri.parse(geoURI);
                                                Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
                                                startActivity(geoMap);
                                                 
                                            } 
                                            catch (IOException e)
                                            {
                                            }
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.text_common_no), null).show();
                        }      
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        // EMAIL and TEL slot 4 is filled only with five or more entries; with
                        // fewer, this listener is never attached.
                        String ptext = "mailto:" + array[4];             
                        Intent sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        String ptext = "tel:" + array[4];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[4];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[4];
                        }
                        else
                        {
                            utext = "http://" + array[4];
                        }
                        
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }
        // The text views carry the same actions as the buttons at the same index, so tapping a
        // shown value works like pressing its button.
        if(m_text[0] != null)
        {
            m_text[0].setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    String ptext;
                    Intent sendintent;
                    Uri uri;
                    if(m_type.equals("VCARD"))
                    {
                        ptext = "tel:" + m_Smobiletel;
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        ptext = "mailto:" + array[0];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("GPS"))
                    {  
                        if(m_checkgps.equals("Yes"))
                        {   
                            String url = "http://maps.google.com/maps?q=" + m_info;
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            startActivity(m_intent);
                        }
                        else
                        {
                            new AlertDialog.Builder(HistoryDetail.this)
                                .setTitle(getResources().getString(R.string.text_history_agree))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getResources().getString(R.string.text_popup_collect_loctioninfo))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.text_common_yes), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        String url = "http://maps.google.com/maps?q=" + m_info;
                                        m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                                        startActivity(m_intent);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.text_common_no), null).show();   
                        }  
                    }
                    else if(m_type.equals("SMS"))
                    {
                        uri = Uri.parse("smsto:" + array[0]);
                        sendintent = new Intent( Intent.ACTION_SENDTO, uri );
                        sendintent.putExtra( "sms_body", array[1]);
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        ptext = "tel:" + array[0];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {   
                        String utext = array[0];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[0];
                        }
                        else
                        {
                            utext = "http://" + array[0];
                        }
                        
                        // This check tests two markers, while the slot 0 button tests three, so a
                        // link with only the third marker opens in Main_webvew from the button but
                        // externally from this text.
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                    else if(m_type.equals("SerialNumber"))
                    {
                        m_intent = new Intent(Intent.ACTION_WEB_SEARCH);
                        m_intent.putExtra("query", m_info);
                        startActivity(m_intent);
                    }
                }
            });
        }
        // Slot 1 text: the second phone for VCARD, else the second entry for EMAIL, TEL and URL
        // records.
        if(m_text[1] != null)
        {
            m_text[1].setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    String ptext;
                    Intent sendintent;
                    if(m_type.equals("VCARD"))
                    {
                        ptext = "tel:" + m_Sphonetel;
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        ptext = "mailto:" + array[1];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        ptext = "tel:" + array[1];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[1];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[1];
                        }
                        else
                        {
                            utext = "http://" + array[1];
                        }
                        
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }
        // Slot 2 text: the email address for VCARD, else the third entry for EMAIL, TEL and URL
        // records.
        if(m_text[2] != null)
        {
            m_text[2].setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    String ptext;
                    Intent sendintent;
                    if(m_type.equals("VCARD"))
                    {
                        ptext = "mailto:" + m_Semail;             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        ptext = "mailto:" + array[2];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        ptext = "tel:" + array[2];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[2];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[2];
                        }
                        else
                        {
                            utext = "http://" + array[2];
                        }
                        
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }
        // After the reassignment in onCreate, VCARD slot 3 here is the url text view, so tapping
        // it opens the card's web address.
        if(m_text[3] != null)
        {
            m_text[3].setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    Intent sendintent;  
                    if(m_type.equals("VCARD"))
                    {
                        String utext = m_Surl;
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = m_Surl;
                        }
                        else
                        {
                            utext = "http://" + m_Surl;
                        }                           
                        m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        String ptext = "mailto:" + array[3];             
                        sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        String ptext = "tel:" + array[3];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[3];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[3];
                        }
                        else
                        {
                            utext = "http://" + array[3];
                        }
                        
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }
        // VCARD slot 4 is the address text view after the reassignment, so tapping it geocodes the
        // address just as the slot 4 button does.
        if(m_text[4] != null)
        {
            // vcard address
            m_text[4].setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {   
                    String addr;
                    if(m_type.equals("VCARD"))
                    {
                        if(m_checkgps.equals("Yes"))
                        {   
                            addr = m_Saddress;
                            if(!addr.equals( ""))
                            {
                                coder = new Geocoder(getApplicationContext());
                                try
                                {
                                    List<Address> geocodeResults = coder.getFromLocationName(addr, 3);
                                    Iterator<Address> locations = geocodeResults.iterator();

                                    double lat = 0.0;
                                    double lon = 0.0;
                                    while(locations.hasNext())
                                    {
                                        Address loc = locations.next();
                                        lat = loc.getLatitude();
                                        lon = loc.getLongitude();
                                    }
                                                                    
                                    String geoURI = String.format(Locale.US, "geo:%f,%f", lat, lon);
                                    Uri geo = Uri.parse(geoURI);
                                    Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
                                    startActivity(geoMap);
                                    
                                } 
                                catch (IOException e)
                                {
                                    // This path prints the stack trace; as in the other paths, no
                                    // map is opened.
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            new AlertDialog.Builder(HistoryDetail.this)
                                .setTitle(getResources().getString(R.string.text_history_agree))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(getResources().getString(R.string.text_popup_collect_loctioninfo))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.text_common_yes), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        String addr = m_Saddress;
                                        if(!addr.equals( ""))
                                        {
                                            coder = new Geocoder(getApplicationContext());
                                            try
                                            {
                                                List<Address> geocodeResults = coder.getFromLocationName(addr, 3);
                                                Iterator<Address> locations = geocodeResults.iterator();
                                                
                                                double lat = 0.0;
                                                double lon = 0.0;
                                                while(locations.hasNext())
                                                {
                                                    Address loc = locations.next();
                                                    lat = loc.getLatitude();
                                                    lon = loc.getLongitude();
                                                }
                                                                        
                                                String geoURI = String.format(Locale.US, "geo:%f,%f", lat, lon);
                                                Uri geo = Uri.parse(geoURI);
                                                Intent geoMap = new Intent(Intent.ACTION_VIEW, geo);
                                                startActivity(geoMap);
                                                 
                                            } 
                                            catch (IOException e)
                                            {
                                            }
                                        }       
                                    }
                                }).setNegativeButton(getResources().getString(R.string.text_common_no), null).show();
                        }      
                    }
                    else if(m_type.equals("EMAIL"))
                    {
                        String ptext = "mailto:" + array[4];             
                        Intent sendintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(ptext));
                        startActivity(sendintent);
                    }
                    else if(m_type.equals("TEL"))
                    {
                        String ptext = "tel:" + array[4];
                        m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(ptext));
                        startActivity(m_intent);
                    }
                    else if(m_type.equals("URL"))
                    {
                        String utext = array[4];
                        if(utext.startsWith("http:") || utext.startsWith("https:"))
                        {
                            utext = array[4];
                        }
                        else
                        {
                            utext = "http://" + array[4];
                        }
                        
                        if(utext.contains("landing.mobile") || utext.contains("container.mobile"))
                        {
                            Intent intent = new Intent(HistoryDetail.this, Main_webvew.class);
                            intent.putExtra("dataurl", utext);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("dataurlcheck", "Hit");
                            startActivity(intent);
                        }
                        else
                        {
                            m_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(utext));
                            startActivity(m_intent);
                        }
                    }
                }
            });
        }   
    }
    
    // Restarts from the loading screen after more than 300 seconds in the background
    @Override
    protected void onResume() {
        super.onResume();
        
        // Stops the EmptyService that onPause started, so that service runs only while this screen
        // is in the background.
        Intent l_intent = new Intent(HistoryDetail.this, EmptyService.class); 
        stopService(l_intent);
        CommonData.g_endTime = System.currentTimeMillis();
        // Whole seconds, truncated by integer division: stamps 301,999 ms apart give 301, and the
        // restart happens only when this strictly exceeds CommonData.g_delayTime.
        long l_delayTime = (CommonData.g_endTime - CommonData.g_startTime) / 1000;
        // The flag is set by onPause and cleared here before the comparison, so each pause is
        // evaluated at most once.
        if(CommonData.g_historyInfoPage)
        {
            CommonData.g_historyInfoPage = false;
            if(l_delayTime > CommonData.g_delayTime)
            {
                // Goes to the Loading screen and finishes this one, so the record shown here is
                // dropped.
                Intent intent = new Intent(HistoryDetail.this, Loading.class);
                startActivity(intent);
                System.gc();
                finish();
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // Stores this activity, the page flag and the pause time in shared CommonData fields;
        // onResume reads the flag and g_startTime to measure the background stay.
        CommonData.g_activity = HistoryDetail.this;
        CommonData.g_historyInfoPage = true;
        CommonData.g_startTime = System.currentTimeMillis();
        
        Intent l_intent = new Intent(HistoryDetail.this, EmptyService.class); 
        startService(l_intent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean result = false;

        // The back key follows the same path as the on-screen back button.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {   
            Intent intent = new Intent(HistoryDetail.this, History.class);
            startActivity(intent);
            System.gc();
            finish();
            // Returning true consumes the key, so the default back handling does not also run.
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    } 
    
    @Override
    protected void onDestroy()
    {
        // Recycles the shared bitmap only when one is held, and clears the field so no other
        // instance uses the recycled bitmap.
        if (historyviewbitmap != null){
            historyviewbitmap.recycle();
            historyviewbitmap = null;
        }

        // Walks the view tree from the decor view before super.onDestroy, while the views are
        // still attached.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();

    }
    
    /* 커스텀다이얼로그 초기화 */
    private void alertviewinit(){

        // Builds a fresh Dialog on every call, so it shows the m_alert texts as they are now;
        // callers fill those texts first and call show afterwards.
        dialog = new Dialog(HistoryDetail.this);
        // Like the activity window, the dialog window must request its feature before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog content.
        dialog.getWindow().setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

        TextView ct_title = (TextView) dialog.findViewById(R.id.ct_title);
        TextView ct_cont = (TextView) dialog.findViewById(R.id.ct_text);
        Button ct_closes = (Button) dialog.findViewById(R.id.ct_btn_cloes);
        // Cancel only dismisses the dialog; the record and this screen stay as they are.
        ct_closes.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        
        Button ct_ok = (Button) dialog.findViewById(R.id.ct_btn_ok);
        ct_ok.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v)
            {
                // The helper and database are opened only after confirmation and closed right
                // after the one statement runs.
                m_helper = new DBHelper(HistoryDetail.this);
                db = m_helper.getWritableDatabase();
                // m_id is an int, so the quoted literal is its decimal form, e.g. 42 gives
                // id='42'; an id of 0 from a missing extra matches only a row whose id is 0.
                db.execSQL("DELETE FROM ht_datainfo WHERE id='"+m_id+"';");
                db.close();
                m_helper.close();
                
                // Dismissed before finishing so the dialog window does not stay attached to an
                // activity that is finishing.
                dialog.dismiss();

                // Opens History and finishes this screen, the same exit the back button uses.
                Intent intent = new Intent(HistoryDetail.this, History.class);
                startActivity(intent);
                System.gc();
                finish();
            }
        });
        
        // The texts are applied last; the order does not matter here because nothing is shown
        // until the caller calls show.
        ct_title.setText(m_alerttitle);
        ct_cont.setText(m_alertcont);
        ct_closes.setText(m_alertcloses);
        ct_ok.setText(m_alertok);
    }
}
