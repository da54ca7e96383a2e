/*
 * Computes a seating plan from the two surname lists passed in the intent, draws it in a custom
 * view, and picks one "lucky" person. onCreate reads the extras and runs seatPosition and
 * fortunePerson, which fill nameList and fortunePerson. It then shows a waiting dialog with a drum
 * roll and starts run(), which after 4.5 s messages the handler that closes the dialog.
 * DrawingView is added 2 s after create: its onDraw lays out seats for the chosen table style and
 * writes each seat's pixel position back into the nameList rows, and onTouchEvent reads those
 * positions to find which seat was tapped. The "one more" and fortune buttons repeat the same
 * dialog, thread and handler cycle, guarded by buttonTapped, and saveImage turns the view's
 * drawing cache into a JPEG for the share paths.
 */
package net.obdefen.myojiSeat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.facebook.android.Facebook;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

/**
 * Implements Runnable so the activity itself can be handed to new Thread(...) as the timer that
 * ends each waiting dialog; run() holds that timer body.
 */
public class ResultActivity extends Activity implements Runnable {
	/**
	 * Plan number. It starts at 0 and onCreate raises it to 1 before the first seatPosition;
	 * oneMoreListener then cycles it 1→2→3→1. It picks the plan branch in seatPosition, scales the
	 * score divisor there, and chooses the button and rank images.
	 */
	int resultCount = 0;
	/**
	 * Surnames from the intent extras, read by seatPosition and fortunePerson. onCreate goes back
	 * to InputActivity only when both extras are absent.
	 */
	ArrayList<String> menList;
	ArrayList<String> womenList;
	/**
	 * Event date and hour from the extras. time indexes timeStrings (0–23), and all four values
	 * feed the score formula.
	 */
	int year;
	int month;
	int day;
	int time;
	/**
	 * Spinner positions from the extras. kindPosition indexes kindStrings and enters the
	 * seatPosition divisor as 31 × kindPosition.
	 */
	int kindPosition;
	int typePosition;
	/**
	 * Number of tables minus one: the long, square, circle and default layouts each loop
	 * tableNumPosition + 1 times.
	 */
	int tableNumPosition;
	/**
	 * Layout selector for DrawingView: 0 is a long table, 1 square, 2 circle, 3 classroom desks,
	 * and any other value a single-column long table. onMeasure gives value 4 a width of its own.
	 */
	int tableStylePosition;	
	/**
	 * Desks per classroom row minus one: a new row starts at each index divisible by
	 * deskCountPosition + 1.
	 */
	int deskCountPosition;
	/**
	 * Null until the delayed thread in onCreate adds the DrawingView. The redraw in
	 * oneMoreListener and every capture in saveImage go through this field.
	 */
	View drawingView;
	/**
	 * Y of the last ACTION_DOWN on the web view; later move, up and cancel events are pinned to
	 * it.
	 */
	float m_downY;
	/**
	 * Seat order, one map per person holding "myoji" and "sex" ("0" man, "1" woman). onDraw adds
	 * "x" and "y" pixel strings, which onTouchEvent parses back. Each seatPosition call replaces
	 * the whole list.
	 */
	ArrayList<HashMap<String, String>> nameList;
    /**
     * Built while the activity object is constructed, so the no-argument Handler binds to the
     * looper of the constructing thread, the main thread. run() sends to it from a worker thread,
     * and handleMessage can then touch dialogs and views.
     */
    private Handler handler = initHandler();
    /**
     * Drum-roll player. The buttons release and recreate it on each press, and onDestroy releases
     * the last one.
     */
    MediaPlayer mp;
    /**
     * Win jingle. onCreate creates it once, and handleMessage restarts it each time the fortune
     * result is shown.
     */
    MediaPlayer shortSoundWin;
    /**
     * Filled by fortunePerson with the chosen surname plus "さん" and a sex label in brackets.
     */
    String fortunePerson = "";
    /**
     * Last captured plan image, set by saveImage.
     */
    Bitmap bmp;
    /**
     * Where saveImage last wrote: a MediaStore content URI string on API 29+, an absolute external
     * path below that, or a bare file name in app-private storage.
     */
    String imgFileName;
    /**
     * Set by onTouchEvent for the tapped seat; ListDialogListener reads it and selectedPersonSex
     * when an item is chosen.
     */
    String selectedPersonMyoji;
    String selectedPersonSex;
    /**
     * True from a result-button press until handleMessage runs, so further presses on either
     * button during the 4.5 s wait do nothing.
     */
    boolean buttonTapped = false;
    
	/**
	 * Spinner shown by the share AsyncTasks; their onPostExecute reports a result only while it is
	 * still showing.
	 */
	private ProgressDialog progressDialog;	
	/**
	 * The waiting dialog with the animated image. Each button press replaces it, and handleMessage
	 * dismisses whichever one is current.
	 */
	private Dialog alertDialog;
	/**
	 * "1" tells handleMessage to announce fortunePerson; "0" means a plain seat recompute. It is
	 * set just after the timer thread starts, and the handler reads it only after that thread's
	 * 4.5 s sleep.
	 */
	String alertTag = "0";
	
    /**
     * Return codes of sdcardWriteReady, which pick the branch in saveImage.
     */
    private static final int SAVE_TO_SD = 0;
    private static final int SAVE_TO_LOCAL = 1;
    
    /**
     * Indexed by kindPosition for the header line and the share texts.
     */
    private String[] kindStrings = {"飲み会・会食", "会議・会合", "その他(学校etc.)"};
    /**
     * Indexed by the hour held in time, 0 to 23; any other value throws where it is used.
     */
    private String[] timeStrings = {"午前0時~", "午前1時~", "午前2時~", "午前3時~", "午前4時~", "午前5時~",
    		"午前6時~", "午前7時~", "午前8時~", "午前9時~", "午前10時~", "午前11時~",
    		"午後0時~", "午後1時~", "午後2時~", "午後3時~", "午後4時~", "午後5時~",
    		"午後6時~", "午後7時~", "午後8時~", "午後9時~", "午後10時~", "午後11時~"};
	
	//for share
    private String ApiKey = "YOUR_FACEBOOK_APP_ID";
    /**
     * Used only by the photo POST in facebookListener; the access token comes from preferences and
     * travels in the request bundle.
     */
    final Facebook facebook = new Facebook(ApiKey);
	
	/**
	 * Paired with the access token and secret from preferences to build the twitter4j
	 * configuration in twitterListener.
	 */
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Request code passed with both storage-permission requests in onOptionsItemSelected.
     */
    static final int REQUEST_CODE = 1;	
	
	
	//for admob
	private AdView adView;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.result);
        
        // The hardware volume keys then adjust the music stream, the default stream for players
        // made by MediaPlayer.create.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The ad is set up before the early return below, because onResume, onPause and onDestroy
		// use it on every path.
    	//admob        
	    // 広告ViewをLayoutから取得
	    adView = (AdView)findViewById(R.id.adView);
	    
	    // AdMobのレイアウトの取得と広告の読み込み
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    // The AdView from the layout is swapped for one built in code, so the adaptive size from
	    // getAdSize can be set before loading. The new view is appended to the end of the same
	    // parent, not put back at the old index.
	    ViewGroup parent = (ViewGroup)adView.getParent();
	    parent.removeView(adView);
	    adView = new AdView(this);
	    adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
	    AdSize adSize = getAdSize();
	    adView.setAdSize(adSize);
		parent.addView(adView);
		adView.loadAd(adRequest);

		// The intent survives recreation (rotation and the like), so the extras are read and the
		// plan computed on every create; a recreated screen starts again from plan 1.
	        // If neither list was passed, the activity starts InputActivity and returns before any
	        // view setup.
	        if(getIntent().getExtras().get("menList") == null && getIntent().getExtras().get("womenList") == null)
	        {
	            Intent intent = new Intent(this, InputActivity.class);
	            startActivity(intent);
	            return;
	        }else{
	            
		        menList = getIntent().getExtras().getStringArrayList("menList");
		        womenList = getIntent().getExtras().getStringArrayList("womenList");
		        // Bundle.getInt yields 0 for a missing key, so any absent setting becomes position
		        // 0.
		        kindPosition = getIntent().getExtras().getInt("kind");
		        typePosition = getIntent().getExtras().getInt("type");
		        time = getIntent().getExtras().getInt("time");
		        tableNumPosition = getIntent().getExtras().getInt("tableNum");
		        tableStylePosition = getIntent().getExtras().getInt("tableStyle");
		        deskCountPosition = getIntent().getExtras().getInt("deskCount");
		        year = getIntent().getExtras().getInt("year");
		        month = getIntent().getExtras().getInt("month");
		        day = getIntent().getExtras().getInt("day");
				
				// Waiting dialog, kept up until the handler dismisses it after run()'s sleep;
				// Glide animates the progress drawable into its image view.
				alertDialog = new Dialog(this, R.style.dialog_bg);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(R.layout.progress_dialog);
				TextView tv = (TextView)alertDialog.findViewById(R.id.titleTextView);
				tv.setText("相性のいい席は？");
				ImageView iv = (ImageView)alertDialog.findViewById(R.id.imageView);
				Glide.with(this).load(R.drawable.progress).into(iv);
				alertDialog.show();
		        
		        // Moves resultCount from 0 to 1, which selects the interleaved plan in
		        // seatPosition. A recreated activity starts at 0 again, so it also shows plan 1.
		        resultCount++;
		        
		    	// Both results are computed right away and only their display waits for the timer.
		    	// fortunePerson does not depend on resultCount, so the lucky person stays fixed
		    	// for this screen.
		    	seatPosition();
		    	fortunePerson();
		    	
	            mp = MediaPlayer.create(this, R.raw.drum_roll); 
	            
	            try{
	                AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
	                int ringerMode = am.getRingerMode();
	                // The drum roll plays only in normal ringer mode; in silent or vibrate mode
	                // the player is created but never started.
	                if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
	                } else {
	                    mp.start(); 
	                }  
                }catch(Exception e){
                    e.printStackTrace();
                }
	            
	            // Created here but started only by handleMessage, when alertTag is "1".
	            shortSoundWin = MediaPlayer.create(this, R.raw.correct_answer2);
	            
		    	// Starts run() on a worker thread; its message is what ends this waiting dialog.
		    	new Thread(this).start();
		    	
		    	alertTag = "0";
	        }

		((TextView)findViewById(R.id.textView1)).setText((year + "年" + month + "月" + day + "日" + timeStrings[time] + " ") + kindStrings[kindPosition]);
		
		Button fortuneButton = (Button)findViewById(R.id.fortuneButton);
		fortuneButton.setOnClickListener(fortuneListener);

		Button nextB = (Button)findViewById(R.id.oneMoreButton);
		nextB.setOnClickListener(oneMoreListener);
		
		Button jinjaBukkakuB = (Button)findViewById(R.id.jinjaBukkakuButton);
		jinjaBukkakuB.setOnClickListener(jinjaBukkakuListener);
		
		// Opens this app's own store listing.
		ImageButton reviewB = (ImageButton)findViewById(R.id.reviewButton);
		reviewB.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSeat");
		        Intent i = new Intent(Intent.ACTION_VIEW,uri);
		        ResultActivity.this.startActivity(i);
			}
		});
		
        final ScrollView sv = (ScrollView)findViewById(R.id.parentScrollView);
        final WebView wv = (WebView)findViewById(R.id.appsWebView);
        wv.loadUrl("file:///android_asset/apps.html");
        // Any link tapped inside the bundled page opens outside the app. Returning true stops the
        // WebView from loading it itself, and a null URL is simply swallowed.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url == null) return true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });
        wv.setVerticalScrollBarEnabled(false);
        // Move, up and cancel events get the Y of the first touch, so the web view sees only
        // horizontal motion. Returning false still lets the WebView handle the altered event.
        wv.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch(action){
                case MotionEvent.ACTION_DOWN:
                    m_downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    event.setLocation(event.getX(),m_downY);
                    break;
                default:
                    break;
                }
                return false;
            }
        });		
        
        final ResultActivity activity = this;
		// After 2 s the DrawingView is created and added on the UI thread; until then drawingView
		// is null.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {}
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
						drawingView = new DrawingView(ResultActivity.this);
						layout.addView(drawingView);
			        	drawingView.refreshDrawableState();
					}
				});
			}
			
		}).start();
		
	}
	
	@Override
	public void run() {
	    try{
	    	// One timer for every waiting cycle; each button press starts a fresh thread running
	    	// this same method.
	    	Thread.sleep(4500);	
	    }catch(Exception e){
	         e.printStackTrace();
	    }
	    // Sent even when the sleep was interrupted (the exception is only printed), so the dialog
	    // always gets closed.
	    handler.sendEmptyMessage(0);
	}
	
	/**
	 * Fills nameList with the seat order for the current plan. Each name's score starts with sum =
	 * code of char 0 mod 37 + char 1 mod 51 + char 2 mod 7 + char 3 mod 5, with missing characters
	 * adding nothing. The key is then (17·year·sum − (month·sum mod 31) − 67·day·sum +
	 * 91·time·sum) mod (89·resultCount + 31·kindPosition). Plan 1 interleaves the sexes; plans 2
	 * and 3 sort everyone together.
	 */
	public void seatPosition(){
		
		// Plan 1: each sex is sorted by score and folded around its middle, then the smaller group
		// is spread through the larger.
		if(resultCount == 1){
		    List<Map<String, Object>> menScoreList = new ArrayList<Map<String, Object>>();
		    List<Map<String, Object>> womenScoreList = new ArrayList<Map<String, Object>>();
		    Iterator<String> iterator;
		    
		    iterator = menList.iterator();
		    while (iterator.hasNext()) {
		        Map<String, Object> map = new HashMap<String, Object>();
		        String name = iterator.next();
		        int sum = 0;
		        
		        // Only the first four characters count, so names sharing them always get the same
		        // score. An empty name gives sum 0, which makes its key 0.
		        if(name.length() > 0){
		            sum += name.charAt(0) % 37;
		        }
		        if(name.length() > 1){
		            sum += name.charAt(1) % 51;
		        }
		        if(name.length() > 2){
		            sum += name.charAt(2) % 7;
		        }
		        if(name.length() > 3){
		            sum += name.charAt(3) % 5;
		        }
		        
		        // The divisor is at least 89 here because resultCount is 1. Java's % keeps the
		        // dividend's sign, so keys can be negative (−5 % 89 is −5); they still sort
		        // numerically.
		        map.put("key", ((year * sum * 17) - ((month * sum) % 31) - (day * sum * 67) + (sum * time * 91)) % (89 * resultCount + 31 * kindPosition));
				map.put("myoji", name);
		        menScoreList.add(map);
		    }
		    iterator = womenList.iterator();
		    while (iterator.hasNext()) {			
		        Map<String, Object> map = new HashMap<String, Object>();
		        String name = iterator.next();
		        int sum = 0;
		        
		        if(name.length() > 0){
		            sum += name.charAt(0) % 37;
		        }
		        if(name.length() > 1){
		            sum += name.charAt(1) % 51;
		        }
		        if(name.length() > 2){
		            sum += name.charAt(2) % 7;
		        }
		        if(name.length() > 3){
		            sum += name.charAt(3) % 5;
		        }
		        
		        map.put("key", ((year * sum * 17) - ((month * sum) % 31) - (day * sum * 67) + (sum * time * 91)) % (89 * resultCount + 31 * kindPosition));
				map.put("myoji", name);
		        womenScoreList.add(map);
		    }		
			
			// The key is stored as an Integer, and the comparator round-trips it through toString
			// and parseInt. Collections.sort is stable, so equal keys keep their input order.
			Collections.sort(menScoreList, new Comparator<Map<String, Object>>() {
			       @Override
			       public int compare(Map<String, Object> map1, Map<String, Object> map2) {
			           return Integer.valueOf(Integer.parseInt(map1.get("key").toString())).compareTo(
			        		   Integer.valueOf(Integer.parseInt(map2.get("key").toString())));
			       }
			});
			
			Collections.sort(womenScoreList, new Comparator<Map<String, Object>>() {
			       @Override
			       public int compare(Map<String, Object> map1, Map<String, Object> map2) {
			           return Integer.valueOf(Integer.parseInt(map1.get("key").toString())).compareTo(
			        		   Integer.valueOf(Integer.parseInt(map2.get("key").toString())));
			       }
			});
			
			// Fold: even positions go to the end and odd ones to the front, which puts the lowest
			// score in the middle and higher ones alternately outward. Sorted [a,b,c,d] grows as
			// [a], [b,a], [b,a,c], [d,b,a,c].
			List<String> menOrderList = new ArrayList<String>();
			ListIterator<Map<String, Object>> iterator2 = menScoreList.listIterator();
			while (iterator2.hasNext()){			
				if(iterator2.nextIndex()%2==0){
					menOrderList.add(iterator2.next().get("myoji").toString());
				}else{
					menOrderList.add(0, iterator2.next().get("myoji").toString());
				}
			}
			
			List<String> womenOrderList = new ArrayList<String>();
			ListIterator<Map<String, Object>> iterator3 = womenScoreList.listIterator();
			while (iterator3.hasNext()){			
				if(iterator3.nextIndex()%2==0){
					womenOrderList.add(iterator3.next().get("myoji").toString());
				}else{
					womenOrderList.add(0, iterator3.next().get("myoji").toString());
				}
			}
			
			// Men go in whole only when they strictly outnumber women; ties and larger women
			// groups take the else branch with the roles swapped.
			nameList = new ArrayList<HashMap<String, String>>();
			if(menOrderList.size() > womenOrderList.size()){
				ListIterator<String> iterator4 = menOrderList.listIterator();
				while (iterator4.hasNext()){
					HashMap<String, String> hmap = new HashMap<String, String>();
					String str = iterator4.next();
					hmap.put("myoji", str);
					hmap.put("sex", "0");
					nameList.add(hmap);
				}
				iterator4 = womenOrderList.listIterator();
				while (iterator4.hasNext()){
					HashMap<String, String> hmap = new HashMap<String, String>();
					// 1-based position of the woman being placed, used in the spacing formula.
					int index = iterator4.nextIndex() + 1;
					String str = iterator4.next();
					hmap.put("myoji", str);
					hmap.put("sex", "1");
					// A lone woman sits in the middle of the men: with 5 men she goes to index 2.
					if(womenOrderList.size() == 1){
						nameList.add(menOrderList.size() / 2, hmap);
					}else{
						// The step is (m + w) / w with integer division, and each insert goes to
						// step·index − 1. With 4 men and 2 women the step is 3, so the women land
						// at 2 and then at 5, the end of the now 5-long list. The last target is
						// at most m + w − 1, the list size at that moment, so the insert stays in
						// range.
						nameList.add(((menOrderList.size() + womenOrderList.size()) / womenOrderList.size() * index) - 1, hmap);
					}
				}	
				
			}else{
				// Women first, then each man is inserted by the same spacing rule. With 2 and 2,
				// the step is 2 and the men land at 1 and 3, so the sexes alternate. With no men,
				// nameList is just the folded women.
				ListIterator<String> iterator4 = womenOrderList.listIterator();
				while (iterator4.hasNext()){
					HashMap<String, String> hmap = new HashMap<String, String>();
					String str = iterator4.next();
					hmap.put("myoji", str);
					hmap.put("sex", "1");
					nameList.add(hmap);
				}
				iterator4 = menOrderList.listIterator();
				while (iterator4.hasNext()){
					HashMap<String, String> hmap = new HashMap<String, String>();
					int index = iterator4.nextIndex() + 1;
					String str = iterator4.next();
					hmap.put("myoji", str);
					hmap.put("sex", "0");
					// A lone man goes to the middle: among 3 women, to index 1.
					if(menOrderList.size() == 1){
						nameList.add(womenOrderList.size() / 2, hmap);
					}else{
						nameList.add(((menOrderList.size() + womenOrderList.size()) / menOrderList.size() * index) - 1, hmap);
					}
				}
			}
		}else{
		    // Plans 2 and 3: one combined list sorted by score, with no folding or interleaving.
		    // Only the divisor, 89·resultCount + 31·kindPosition, differs between the two plans,
		    // so the same names can come out in a different order.
		    List<Map<String, Object>> scoreList = new ArrayList<Map<String, Object>>();
		    Iterator<String> iterator;
		    
		    iterator = menList.iterator();
		    while (iterator.hasNext()) {
		        Map<String, Object> map = new HashMap<String, Object>();
		        String name = iterator.next();
		        int sum = 0;
		        
		        if(name.length() > 0){
		            sum += name.charAt(0) % 37;
		        }
		        if(name.length() > 1){
		            sum += name.charAt(1) % 51;
		        }
		        if(name.length() > 2){
		            sum += name.charAt(2) % 7;
		        }
		        if(name.length() > 3){
		            sum += name.charAt(3) % 5;
		        }
		        
		        map.put("key", ((year * sum * 17) - ((month * sum) % 31) - (day * sum * 67) + (sum * time * 91)) % (89 * resultCount + 31 * kindPosition));
				map.put("myoji", name);
				// The sex flag rides along in the score map so it survives the combined sort.
				map.put("sex", "0");
				scoreList.add(map);
		    }
		    iterator = womenList.iterator();
		    while (iterator.hasNext()) {			
		        Map<String, Object> map = new HashMap<String, Object>();
		        String name = iterator.next();
		        int sum = 0;
		        
		        if(name.length() > 0){
		            sum += name.charAt(0) % 37;
		        }
		        if(name.length() > 1){
		            sum += name.charAt(1) % 51;
		        }
		        if(name.length() > 2){
		            sum += name.charAt(2) % 7;
		        }
		        if(name.length() > 3){
		            sum += name.charAt(3) % 5;
		        }
		        
		        map.put("key", ((year * sum * 17) - ((month * sum) % 31) - (day * sum * 67) + (sum * time * 91)) % (89 * resultCount + 31 * kindPosition));
				map.put("myoji", name);
				map.put("sex", "1");
				scoreList.add(map);
		    }		
			
			// Men were added before women and the sort is stable, so a man and a woman with equal
			// keys keep the man first.
			Collections.sort(scoreList, new Comparator<Map<String, Object>>() {
			       @Override
			       public int compare(Map<String, Object> map1, Map<String, Object> map2) {
			           return Integer.valueOf(Integer.parseInt(map1.get("key").toString())).compareTo(
			        		   Integer.valueOf(Integer.parseInt(map2.get("key").toString())));
			       }
			});
			
			// Copies only the name and sex into fresh maps, dropping the score; onDraw later adds
			// the positions.
			nameList = new ArrayList<HashMap<String, String>>();
			Iterator<Map<String, Object>> iterator5 = scoreList.iterator();
			while (iterator5.hasNext()){
				HashMap<String, String> hmap = new HashMap<String, String>();
				Map<String, Object> row = iterator5.next();
				hmap.put("myoji", row.get("myoji").toString());
				hmap.put("sex", row.get("sex").toString());
				nameList.add(hmap);
			}	
		}
	}
	
	/**
	 * Picks the lucky person by building the same folded, interleaved order as plan 1 with the key
	 * taken mod 89 alone, then taking the entry at index size/2 (index 2 with 5 people). Because
	 * the divisor ignores resultCount and kind, the pick depends only on the names, date and hour.
	 * The order is built in a local list and nameList is left untouched.
	 */
	public void fortunePerson(){
	    List<Map<String, Object>> menScoreList = new ArrayList<Map<String, Object>>();
	    List<Map<String, Object>> womenScoreList = new ArrayList<Map<String, Object>>();
	    Iterator<String> iterator;
	    
	    iterator = menList.iterator();
	    while (iterator.hasNext()) {
	        Map<String, Object> map = new HashMap<String, Object>();
	        String name = iterator.next();
	        int sum = 0;
	        
	        if(name.length() > 0){
	            sum += name.charAt(0) % 37;
	        }
	        if(name.length() > 1){
	            sum += name.charAt(1) % 51;
	        }
	        if(name.length() > 2){
	            sum += name.charAt(2) % 7;
	        }
	        if(name.length() > 3){
	            sum += name.charAt(3) % 5;
	        }
	        
	        // Fixed divisor 89, unlike the plan-dependent one in seatPosition.
	        map.put("key", ((year * sum * 17) - ((month * sum) % 31) - (day * sum * 67) + (sum * time * 91)) % 89);
			map.put("myoji", name);
	        menScoreList.add(map);
	    }
	    iterator = womenList.iterator();
	    while (iterator.hasNext()) {			
	        Map<String, Object> map = new HashMap<String, Object>();
	        String name = iterator.next();
	        int sum = 0;
	        
	        if(name.length() > 0){
	            sum += name.charAt(0) % 37;
	        }
	        if(name.length() > 1){
	            sum += name.charAt(1) % 51;
	        }
	        if(name.length() > 2){
	            sum += name.charAt(2) % 7;
	        }
	        if(name.length() > 3){
	            sum += name.charAt(3) % 5;
	        }
	        
	        map.put("key", ((year * sum * 17) - ((month * sum) % 31) - (day * sum * 67) + (sum * time * 91)) % 89);
			map.put("myoji", name);
	        womenScoreList.add(map);
	    }		
		
		Collections.sort(menScoreList, new Comparator<Map<String, Object>>() {
		       @Override
		       public int compare(Map<String, Object> map1, Map<String, Object> map2) {
		           return Integer.valueOf(Integer.parseInt(map1.get("key").toString())).compareTo(
		        		   Integer.valueOf(Integer.parseInt(map2.get("key").toString())));
		       }
		});
		
		Collections.sort(womenScoreList, new Comparator<Map<String, Object>>() {
		       @Override
		       public int compare(Map<String, Object> map1, Map<String, Object> map2) {
		           return Integer.valueOf(Integer.parseInt(map1.get("key").toString())).compareTo(
		        		   Integer.valueOf(Integer.parseInt(map2.get("key").toString())));
		       }
		});
		
		List<String> menOrderList = new ArrayList<String>();
		ListIterator<Map<String, Object>> iterator2 = menScoreList.listIterator();
		while (iterator2.hasNext()){			
			if(iterator2.nextIndex()%2==0){
				menOrderList.add(iterator2.next().get("myoji").toString());
			}else{
				menOrderList.add(0, iterator2.next().get("myoji").toString());
			}
		}
		
		List<String> womenOrderList = new ArrayList<String>();
		ListIterator<Map<String, Object>> iterator3 = womenScoreList.listIterator();
		while (iterator3.hasNext()){			
			if(iterator3.nextIndex()%2==0){
				womenOrderList.add(iterator3.next().get("myoji").toString());
			}else{
				womenOrderList.add(0, iterator3.next().get("myoji").toString());
			}
		}
		
	    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if(menOrderList.size() > womenOrderList.size()){
			ListIterator<String> iterator4 = menOrderList.listIterator();
			while (iterator4.hasNext()){
				HashMap<String, String> hmap = new HashMap<String, String>();
				String str = iterator4.next();
				hmap.put("myoji", str);
				hmap.put("sex", "0");
				list.add(hmap);
			}
			iterator4 = womenOrderList.listIterator();
			while (iterator4.hasNext()){
				HashMap<String, String> hmap = new HashMap<String, String>();
				int index = iterator4.nextIndex() + 1;
				String str = iterator4.next();
				hmap.put("myoji", str);
				hmap.put("sex", "1");
				if(womenOrderList.size() == 1){
					list.add(menOrderList.size() / 2, hmap);
				}else{
					list.add(((menOrderList.size() + womenOrderList.size()) / womenOrderList.size() * index) - 1, hmap);
				}
			}			
		}else{
			ListIterator<String> iterator4 = womenOrderList.listIterator();
			while (iterator4.hasNext()){
				HashMap<String, String> hmap = new HashMap<String, String>();
				String str = iterator4.next();
				hmap.put("myoji", str);
				hmap.put("sex", "1");
				list.add(hmap);
			}
			iterator4 = menOrderList.listIterator();
			while (iterator4.hasNext()){
				HashMap<String, String> hmap = new HashMap<String, String>();
				int index = iterator4.nextIndex() + 1;
				String str = iterator4.next();
				hmap.put("myoji", str);
				hmap.put("sex", "0");
				if(menOrderList.size() == 1){
					list.add(womenOrderList.size() / 2, hmap);
				}else{
					list.add(((menOrderList.size() + womenOrderList.size()) / menOrderList.size() * index) - 1, hmap);
				}
			}
		}
		
		// Middle of the interleaved order; its sex flag chooses the label appended to the name.
		HashMap<String, String> row = list.get(list.size() / 2);
		fortunePerson = row.get("myoji");
		if(row.get("sex").equals("0")){
			fortunePerson += "さん(男性)";
		}else{
			fortunePerson += "さん(女性)";
		}
		
	}

	/**
	 * Draws the plan for tableStylePosition and records each seat's top-left pixel position in its
	 * nameList row. The height field is shared: onMeasure computes it to size the view, and onDraw
	 * updates it as it draws.
	 */
	public class DrawingView extends View {
		int height = 0;
		public DrawingView(Context context) {
			super(context);
            // The drawing cache is on so saveImage can copy the rendered plan into a bitmap.
            setDrawingCacheEnabled(true);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// The seat icons and table images are decoded on every draw. Lengths are written in dp
			// and multiplied by the screen density to get pixels.
			Bitmap man = BitmapFactory.decodeResource(getResources(), R.drawable.man);	
			Bitmap woman = BitmapFactory.decodeResource(getResources(), R.drawable.woman);
			WindowManager windowManager = (WindowManager) ResultActivity.this.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			float density = displayMetrics.density;
			if(tableStylePosition == 0){	//ロングテーブルの描画
				Bitmap table = BitmapFactory.decodeResource(getResources(), R.drawable.table_rectangle);
				int topY = 30;
				int bottomY = 0;
				int x = 0;
				int start = 0;
				int end = 0;
				// Splits people over tableNumPosition + 1 tables, each taking ceil(remaining /
				// tables left). 7 people on 2 tables give 4 and then 3; the last table always
				// takes everyone left.
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					int tableSitCount = (int) Math.ceil((nameList.size() - start) / ((double)(tableNumPosition + 1) - i));
					// The first mid seats of a table go down the left side and the rest down the
					// right: 4 seats give 2 and 2, 3 give 2 and 1.
					int mid = (int) Math.ceil(tableSitCount / 2d);
					int tableTop = (int) (topY * density);
					// Table bottom in dp: 80 dp per seat row below the top, less 15. The table
					// image is stretched into that rectangle.
					bottomY = 80 * mid + topY - 15;
					Rect dstRect = new Rect((int) (84 * density), tableTop, (int) (188 * density), (int) (bottomY * density));
					canvas.drawBitmap(table, null, dstRect, null);
					height = (int) (bottomY * density);
					end = start;
					x = 0;
					// Per seat: the plan's first seat and each table's first seat start at the
					// table top in the left column. Seat start + mid restarts at the top in the
					// right column at 206 dp, and every other seat steps 80 dp down.
					for(int j = start ; j < start + tableSitCount ; j++){
						HashMap<String, String> row = nameList.get(j);
						if(j == 0){
							topY = tableTop;
						}else if(j == start + mid){
							x = (int) (206 * density);
							topY = tableTop;
						}else if(j == start){
							topY = tableTop;
							x = 0;
						}else{
							topY += (int) (80 * density);
						}
						if(row.get("sex").equals("0")){
							canvas.drawBitmap(man, x, topY, null);
						}else{
							canvas.drawBitmap(woman, x, topY, null);
						}	
						
						// The name is centred on the 66 dp icon width, with its baseline 55 dp
						// below the icon top.
						Paint paint = new Paint();
						paint.setARGB(255, 0, 0, 0);					
						paint.setTextSize(12 * density);
						paint.setAntiAlias(true);				
						float textWidth = paint.measureText(row.get("myoji"));
						canvas.drawText(row.get("myoji"), x + (66 * density - textWidth) / 2.0f, topY + 55 * density, paint);
						// Pixel position saved for onTouchEvent's hit test.
						row.put("x", Integer.toString(x));
						row.put("y", Integer.toString(topY));
						end++;
					}
					// The next table starts 30 dp below this one's bottom.
					topY = bottomY + 30;
					start = end;
				}
			}else if (tableStylePosition == 1) {	//スクエアテーブルの描画
				Bitmap table = BitmapFactory.decodeResource(getResources(), R.drawable.table_square);
				int topY = 110;
				int bottomY = 0;
				int x = 0;
				int start = 0;
				int end = 0;
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					int tableSitCount = (int) Math.ceil((nameList.size() - start) / ((double)(tableNumPosition + 1) - i));
					// Seats are split over four sides: side = ceil(n/4) on the left, backside =
					// ceil(front/3) across the top, mid = ceil(rest/2) down the right, and the
					// remainder across the bottom. With 8 seats that is 2, 2, 2 and 2.
					int side = (int) Math.ceil(tableSitCount / 4d);
					int front = tableSitCount - side;
					int backside = (int) Math.ceil(front / 3d);
					int mid = (int) Math.ceil((front - backside) / 2d);
					int tableTop = (int) (topY * density);
					bottomY = topY + 104;
					Rect dstRect = new Rect((int) (84 * density), tableTop, (int) (188 * density), (int) (bottomY * density));
					canvas.drawBitmap(table, null, dstRect, null);
					height = (int) (bottomY * density);
					end = start;
					x = 0;
					int sideY = 30;
					// Walk order: the left side downward, the top row rightward from 80 dp (80 dp
					// above the table), the right side downward at 206 dp, then the bottom row
					// rightward from 80 dp, 15 dp below the table.
					for(int j = start ; j < start + tableSitCount ; j++){
						HashMap<String, String> row = nameList.get(j);
						if(j == 0 || j == start){
							sideY = tableTop;
						}else if(j < start + side){
							sideY = sideY + (int) (80 * density);
						}else if(j == start + side){
							x = (int) (80 * density);
							sideY = (int) ((topY - 80) * density);
						}else if(j < start + side + backside){
							x = (int) (x + 80 * density);
						}else if(j == start + side + backside){
							x = (int) (206 * density);
							sideY = tableTop; 
						}else if(j < start + side + backside + mid){
							sideY = sideY + (int) (80 * density);
						}else if(j == start + side + backside + mid){
							x = (int) (80 * density);
							sideY = (int) ((bottomY + 15) * density);
						}else{
							x = (int) (x + 80 * density);
						}
						if(row.get("sex").equals("0")){
							canvas.drawBitmap(man, x, sideY, null);
						}else{
							canvas.drawBitmap(woman, x, sideY, null);
						}	
						
						Paint paint = new Paint();
						paint.setARGB(255, 0, 0, 0);					
						paint.setTextSize(12 * density);
						paint.setAntiAlias(true);				
						float textWidth = paint.measureText(row.get("myoji"));
						canvas.drawText(row.get("myoji"), x + (66 * density - textWidth) / 2.0f, sideY + 55 * density, paint);
						row.put("x", Integer.toString(x));
						row.put("y", Integer.toString(sideY));
						end++;
					}
					// Leaves 30 dp plus two 80 dp seat rows between tables, room for the top and
					// bottom rows.
					topY = bottomY + 30 + 80 + 80;
					start = end;
				}
			}else if (tableStylePosition == 2) {	//サークルテーブルの描画
				Bitmap table = BitmapFactory.decodeResource(getResources(), R.drawable.table_circle);
				int topY = 110;
				int x = 0;
				int start = 0;
				int end = 0;
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					// Same ceil split across tables as the long table.
					int tableSitCount = (int) Math.ceil((nameList.size() - start) / ((double)(tableNumPosition + 1) - i));
					float half = density / 2.0f;
					Rect dstRect = new Rect((int) (84 * density), (int) (topY * density), (int) (188 * density), (int) ((topY + 104) * density));
					canvas.drawBitmap(table, null, dstRect, null);
					height = (int) ((topY + 104) * density);
					topY += 104;
					end = start;
					for(int j = start ; j < start + tableSitCount ; j++){						
						HashMap<String, String> row = nameList.get(j);
						// The angle step is 360 / tableSitCount in integer degrees (5 seats →
						// 72°), multiplied by the plan index j. The radius is 92 dp around a
						// centre taken from the table bitmap's size.
						double rad = Math.toRadians(360 / tableSitCount * j);
						double radius = (int) (92 * density);
						x = (int) (table.getWidth() / 2 + 50 * half + Math.cos(rad) * radius - 20 * density);
						// Screen y grows downward, hence minus sin. Each table index i shifts the
						// circle down by the table bitmap height plus 80 dp, and by a further 15
						// dp.
						int y = (int) ((table.getHeight() + 160 * half) * i + table.getHeight() / 2 + 35 * half - radius * Math.sin(rad) + 10 * density + 15 * density * i);
												
						if(row.get("sex").equals("0")){
							canvas.drawBitmap(man, x, y, null);
						}else{
							canvas.drawBitmap(woman, x, y, null);
						}
						Paint paint = new Paint();
						paint.setARGB(255, 0, 0, 0);					
						paint.setTextSize(12 * density);
						paint.setAntiAlias(true);				
						float textWidth = paint.measureText(row.get("myoji"));
						canvas.drawText(row.get("myoji"), x + (66 * density - textWidth) / 2.0f, y + 55 * density, paint);
						row.put("x", Integer.toString(x));
						row.put("y", Integer.toString(y));
						end++;
					}
					topY = topY + 30 + 80 + 80;
					start = end;
				}
			}else if (tableStylePosition == 3) {	//教室机の描画
				Bitmap table = BitmapFactory.decodeResource(getResources(), R.drawable.table_classroom);
				int y = 50;
				int x = 0;
				
				// deskCountPosition + 1 seats per row: with 3 per row, index 3 starts a new row
				// 100 dp lower at x = 0, and other indices move 80 dp right. y starts at 50
				// pixels, a value not scaled by density.
				for(int j = 0; j < nameList.size() ; j++){
					if(j != 0){
						if(j % (deskCountPosition + 1) == 0){
							x = 0;
							y = (int) (y + 100 * density);
						}else{
							x = (int) (x + 80 * density);
						}
					}
					
					// The desk is drawn as a 66 dp wide, 20 dp high strip just above each figure.
					Rect dstRect = new Rect(x, (int) (y - 20 * density), (int) (x + 66 * density), y);
					canvas.drawBitmap(table, null, dstRect, null);

					HashMap<String, String> row = nameList.get(j);
					if(row.get("sex").equals("0")){
						canvas.drawBitmap(man, x, y, null);
					}else{
						canvas.drawBitmap(woman, x, y, null);
					}
					Paint paint = new Paint();
					paint.setARGB(255, 0, 0, 0);					
					paint.setTextSize(12 * density);
					paint.setAntiAlias(true);				
					float textWidth = paint.measureText(row.get("myoji"));
					canvas.drawText(row.get("myoji"), x + (66 * density - textWidth) / 2.0f, y + 55 * density, paint);
					row.put("x", Integer.toString(x));
					row.put("y", Integer.toString(y));
					// Bottom of the current figure, used as the running height.
					height = (int) (y + 66 * density);
				}
				
			} else {	//デフォルトはロングテーブルの描画
				Bitmap table = BitmapFactory.decodeResource(getResources(), R.drawable.table_rectangle);
				int topY = 30;
				int x = 0;
				int start = 0;
				int end = 0;
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					// Single column at x = 0, with the table image to its right spanning 80 dp per
					// seat.
					int tableSitCount = (int) Math.ceil((nameList.size() - start) / ((double)(tableNumPosition + 1) - i));
					int tableTop = (int) (topY * density);
					Rect dstRect = new Rect((int) (80 * density), tableTop, (int) (180 * density), (int) ((topY + tableSitCount * 80 - 15) * density));
					canvas.drawBitmap(table, null, dstRect, null);
					height = (int) (topY + tableSitCount * density * 80);
					end = start;
					for(int j = start ; j < start + tableSitCount ; j++){
						HashMap<String, String> row = nameList.get(j);
						// Each table's first seat starts at its table top; later seats step 80 dp
						// down.
						if(j == 0 || j == start){
							topY = tableTop;
						}else{
							topY = (int) (topY + 80 * density);
						}
						if(row.get("sex").equals("0")){
							canvas.drawBitmap(man, x, topY, null);
						}else{
							canvas.drawBitmap(woman, x, topY, null);
						}	
						
						Paint paint = new Paint();
						paint.setARGB(255, 0, 0, 0);					
						paint.setTextSize(12 * density);
						paint.setAntiAlias(true);				
						float textWidth = paint.measureText(row.get("myoji"));
						canvas.drawText(row.get("myoji"), x + (66 * density - textWidth) / 2.0f, topY + 55 * density, paint);
						row.put("x", Integer.toString(x));
						row.put("y", Integer.toString(topY));
						end++;
					}
					// Next table's top in dp: 80 per seat placed so far, plus the 30 dp margin.
					topY = end * 80 + 30;
					start = end;
				}			
				
			}
            // White background for cache captures, so the JPEG does not come out with a
            // transparent background.
            setDrawingCacheBackgroundColor(Color.WHITE);	            
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			WindowManager windowManager = (WindowManager) ResultActivity.this.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			float density = displayMetrics.density;
			// Long table: the same ceil split and left/right halves as onDraw. Each table adds
			// mid·80 dp, and the gap to the next is 15 dp.
			if(tableStylePosition == 0 && nameList != null){	//ロングテーブル
				int topY = 30;
				int start = 0;
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					int tableSitCount = (int) Math.ceil((nameList.size() - start) / ((double)(tableNumPosition + 1) - i));
					int mid = (int) Math.ceil(tableSitCount / 2d);
					int bottomY = topY + mid * 80;
					height = (int) (bottomY * density);
					start += tableSitCount;
					topY = bottomY - 15 + 30;
				}
			}else if(tableStylePosition == 1){	//スクエアテーブル
				// Square: the final height is the end value of topY, 110 dp plus 294 dp per table,
				// so 698 dp for two tables.
				int topY = 110;
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					int tableSitCount = (int) Math.ceil(nameList.size() / ((double)(tableNumPosition + 1) - i));
					int side = (int) Math.ceil(tableSitCount / 4d);
					height = (int) ((side * 80 + topY - 15) * density);
					topY += 104;
					topY = topY + 30 + 80 + 80;
				}
				height = (int) (topY * density);
			}else if(tableStylePosition == 2){	//サークルテーブル
				// Circle: the same 110 + 294 dp per table as the square style decides the final
				// height.
				Bitmap table = BitmapFactory.decodeResource(getResources(), R.drawable.table_circle);
				int topY = 110;
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					float half = density / 2.0f;
					height = (int) ((int) ((table.getHeight() + 160 * half) * i + 75 * half) + table.getHeight() + half * 100);
					topY += 104;
					topY = topY + 30 + 80 + 80;
				}
				height = (int) (topY * density);
			}else if(tableStylePosition == 3){	//教室机
				// Classroom: the top of the last row plus 66 dp, with 100 dp more for each
				// completed row.
				int y = 50;
				for(int j = 0; j < nameList.size() ; j++){
					if(j != 0 && j % (deskCountPosition + 1) == 0){
						y = (int) (y + 100 * density);
					}
					height = (int) (y + 66 * density);
				}
			}else{	//デフォルトはロングテーブル
				// Default: the table split always adds up to nameList.size(), so the height is
				// (n·80 + 30) dp; 5 people give 430 dp.
				int start = 0;
				for(int i = 0 ; i < tableNumPosition + 1 ; i++){
					int tableSitCount = (int) Math.ceil((nameList.size() - start) / ((double)(tableNumPosition + 1) - i));
					start += tableSitCount;
				}
				height = (int) ((start * 80 + 30) * density);
			}
			
			// Width: classroom rows are (deskCountPosition + 1)·80 dp wide, styles 0–2 are 280 dp,
			// style 4 is 180 dp, and any other style keeps the width spec from the parent.
			if(tableStylePosition == 3){
				super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((deskCountPosition + 1) * 80 * density), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}else if(tableStylePosition == 0 || tableStylePosition == 1 || tableStylePosition == 2){
				super.onMeasure(MeasureSpec.makeMeasureSpec((int) (280 * density), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}else if(tableStylePosition == 4){
				super.onMeasure(MeasureSpec.makeMeasureSpec((int) (180 * density), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}else{
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
		
		@Override
        public boolean onTouchEvent(MotionEvent event)  {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                int touchX = (int)event.getX();
                int touchY = (int)event.getY();
                for(HashMap<String, String> row : nameList){
	                int x = Integer.parseInt(row.get("x"));
	                int y = Integer.parseInt(row.get("y"));
					String name = row.get("myoji");
					// These fields are overwritten for each row scanned; they name the tapped
					// person because the loop returns right after the match.
					selectedPersonMyoji = name;
					selectedPersonSex = row.get("sex");
	                String str = "";
	                if(row.get("sex").equals("0")){
	                	str = "男性";
	                }else{
	                	str = "女性";
	                }
	                WindowManager windowManager = (WindowManager) ResultActivity.this.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics displayMetrics = new DisplayMetrics();
					windowManager.getDefaultDisplay().getMetrics(displayMetrics);
					float density = displayMetrics.density;
	                // Strict comparisons: a touch exactly on the square's edge misses.
	                if( touchX > x && touchX < x + 48 * density && touchY > y && touchY < y + 48 * density ){ 
        		        // The item order matches the which cases 0, 1 and 2 in ListDialogListener.
        		        String[] items = {name + "さんの名字の由来はこちら", name + "さんの恋愛運は？", "本日、" + name + "さん"+ "(" + str + ")" + "の運勢は？" };
	        			ListDialogListener listener = new ListDialogListener();        		
	        			AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
	        			builder.setTitle("")
		        				.setItems(items, listener)
		        				.setCancelable(true);
	        			builder.create().show();
	        			return true;
	                }
                }
            }
            return false;
	    }		
	}
	
	/**
	 * Sends each dialog item to another app. getApplicationInfo throws NameNotFoundException when
	 * a package is absent, and the catch offers that app's store page instead. Items 0 and 2 pass
	 * the selected surname, and item 2 also passes the sex flag.
	 */
	public class ListDialogListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			PackageManager pm = getPackageManager();
	    	switch (which) {
	    	case 0:
	    		try {
		    		pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
		    		Intent intent = new Intent();
		    		intent.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
		    		intent.putExtra("myojiKanji", selectedPersonMyoji);
		    		// NEW_TASK together with MULTIPLE_TASK starts the other app in a separate
		    		// task.
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		            startActivity(intent);
	    		} catch (NameNotFoundException e) {
		            confirmMarketMyojiAndroid();
				}
	    	break;
	    	  
	    	case 1:
	    		try {
		    		pm.getApplicationInfo("net.obdefen.myojiChemistry", 0);
		    		Intent intent = new Intent();
		    		intent.setClassName("net.obdefen.myojiChemistry", "net.obdefen.myojiChemistry.TopActivity");
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		            startActivity(intent);
	    		} catch (NameNotFoundException e) {
		            confirmMarketMyojiChemistry();
				}
	    	break;
	    	  
	    	case 2:
	    		try {
	    		pm.getApplicationInfo("net.obdefen.myojiOmikuji", 0);
	    		Intent intent = new Intent();
	    		intent.setClassName("net.obdefen.myojiOmikuji", "net.obdefen.myojiOmikuji.LotteryActivity");
	    		intent.putExtra("myojiKanji", selectedPersonMyoji);
	    		intent.putExtra("sex", selectedPersonSex);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	            startActivity(intent);
	    		} catch (NameNotFoundException e) {
		            confirmMarketMyojiOmikuji();
				}
	    	break;
	    	   
	    	default:
	    	break;
	    	}
		}
	}
    
	
    /**
     * Shows the next plan: cycles resultCount, recomputes nameList at once, and 2 s later redraws
     * and updates the button and rank icon. run()'s message then ends the waiting dialog at 4.5 s.
     */
    View.OnClickListener oneMoreListener = new OnClickListener(){
		public void onClick(View v) {
			if(!buttonTapped){
				buttonTapped = true;
				alertDialog = new Dialog(ResultActivity.this, R.style.dialog_bg);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(R.layout.progress_dialog);
				TextView tv = (TextView)alertDialog.findViewById(R.id.titleTextView);
				tv.setText("相性のいい席は？");
				ImageView iv = (ImageView)alertDialog.findViewById(R.id.imageView);
				Glide.with(ResultActivity.this).load(R.drawable.progress).into(iv);
				alertDialog.show();
				
				// The cycle wraps from 3 back to 1, giving the interleaved plan again.
				if(resultCount < 3){
		            resultCount++;
		    	}else{
		            resultCount = 1;
		    	}
		    	
		    	// nameList is replaced before the delayed invalidate; the new rows get their x and
		    	// y only when onDraw runs.
		    	seatPosition();
		        
	            // The previous player is released and a new one created on every press. If the
	            // device is on silent or vibrate it is never started; onDestroy releases the last.
	            if(mp != null) mp.release();
	            // A fresh drum-roll player for each press; the one from the previous press was
	            // just released.
	            mp = MediaPlayer.create(ResultActivity.this, R.raw.drum_roll); 

	            try{
	                if(mp.isPlaying()){
	                    mp.stop();
	                }
	                AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
	                int ringerMode = am.getRingerMode();
	                if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
	                } else {
	                    mp.seekTo(0);
	                    mp.start();                 
	                    // Once playback ends, the player releases itself.
	                    mp.setOnCompletionListener(new OnCompletionListener() {
	                            @Override
	                            public void onCompletion(MediaPlayer mp) {
	                                mp.release();
	                            }});
	                }  
	            }catch(Exception e){
	                e.printStackTrace();
	            }
		    	
			    new Thread(ResultActivity.this).start();
				
				final Activity activity = ResultActivity.this;				
				Runnable r = new Runnable(){
					public void run(){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {}
						activity.runOnUiThread(new Runnable(){
							public void run(){
						        // Redraws with the new nameList; onMeasure is not requested again
						        // here.
						        drawingView.invalidate();
				            	Button btn = (Button)findViewById(R.id.oneMoreButton);
				            	TextView tv = (TextView)findViewById(R.id.textView1);
				            	// The button shows the plan that comes next and the icon the plan
				            	// just shown: at resultCount 1 the button gets button_no2 and the
				            	// text gets rank1.
				            	if(resultCount == 1){
				            		btn.setBackgroundResource(R.drawable.button_no2);
				                	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank1,0,0,0);
				            	}else if(resultCount == 2){
				            		btn.setBackgroundResource(R.drawable.button_no3);
				                	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank2,0,0,0);
				            	}else{
			        				btn.setBackgroundResource(R.drawable.button_no1);
						        	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank3,0,0,0);
				            	}	        				
								final ScrollView sv = (ScrollView)findViewById(R.id.parentScrollView);
								// Scrolls back to the top so the new plan is seen from its start.
								sv.scrollTo(0, 0);
					        }
					    
					    });
					}			
				};			
			    new Thread(r).start();		    
				
		        alertTag = "0";
	
	    	}	    	
	    }};
	    
    /**
     * Same waiting cycle as oneMoreListener but without any recompute: fortunePerson was fixed in
     * onCreate, and alertTag "1" makes handleMessage announce it.
     */
    View.OnClickListener fortuneListener = new OnClickListener(){
		public void onClick(View v) {
			if(!buttonTapped){
				buttonTapped = true;
				alertDialog = new Dialog(ResultActivity.this, R.style.dialog_bg);
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(R.layout.progress_dialog);
				TextView tv = (TextView)alertDialog.findViewById(R.id.titleTextView);
				tv.setText("この中で最も幸運な人は？");
				ImageView iv = (ImageView)alertDialog.findViewById(R.id.imageView);
				Glide.with(ResultActivity.this).load(R.drawable.progress).into(iv);
				alertDialog.show();
				
		    	
	            if(mp != null) mp.release();
	            mp = MediaPlayer.create(ResultActivity.this, R.raw.drum_roll); 

	            try{
	                if(mp.isPlaying()){
	                    mp.stop();
	                }
	                AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
	                int ringerMode = am.getRingerMode();
	                if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
	                } else {
	                    mp.seekTo(0);
	                    mp.start();                 
	                    mp.setOnCompletionListener(new OnCompletionListener() {
	                            @Override
	                            public void onCompletion(MediaPlayer mp) {
	                                mp.release();
	                            }});
	                }  
	            }catch(Exception e){
	                e.printStackTrace();
	            }
		    	
			    new Thread(ResultActivity.this).start();

				alertTag = "1";
	
	    	}	    	
	    }};
	    
    /**
     * Shares to Twitter using the stored token pair; if either part is empty, the user is offered
     * the settings screen instead. The dialog's text is editable, and whatever it holds when OK is
     * pressed is what gets posted.
     */
    View.OnClickListener twitterListener = new OnClickListener(){
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			final String twitterToken = sp.getString(getText(R.string.twitter_token).toString(), "");
			final String twitterTokenSecret = sp.getString(getText(R.string.twitter_token_secret).toString(), "");
			if(twitterToken.length() != 0 && twitterTokenSecret.length() != 0){
				final Dialog twitterDialog = new Dialog(ResultActivity.this);
				twitterDialog.setContentView(R.layout.twitter_dialog);
				twitterDialog.setTitle("Twitterで共有");
				String postText = "【名字由来net】名字で席決めアプリ " + year + "年" + month + "月" + day + "日";
				postText += timeStrings[time];
				postText += kindStrings[kindPosition];
				postText += " " + nameList.size() + "人";
				postText += " 相性のいい席はこちら! https://play.google.com/store/apps/details?id=net.obdefen.myojiSeat #名字由来 ";
				((TextView)twitterDialog.findViewById(R.id.messageText)).setText(postText);
				twitterDialog.findViewById(R.id.okButton).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						final String message = ((TextView)twitterDialog.findViewById(R.id.messageText)).getText().toString();
						// doInBackground saves a fresh image and uploads it with the message
						// through twitter4j. A failed save, a missing file or a TwitterException
						// all return RESULT_FAIL, "0".
						new AsyncTask<Void, Void, String>(){
							protected void onPreExecute() {
								progressDialog = new ProgressDialog(ResultActivity.this);
								progressDialog.setTitle("");
								progressDialog.setMessage("投稿しています。しばらくお待ちください。");
								progressDialog.setIndeterminate(false);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
							protected String doInBackground(Void... params) {
								if(saveImage()){
									ConfigurationBuilder cb = new ConfigurationBuilder();
									cb.setOAuthConsumerKey(CONSUMER_KEY);
									cb.setOAuthConsumerSecret(CONSUMER_SECRET);
									cb.setOAuthAccessToken(twitterToken);
									cb.setOAuthAccessTokenSecret(twitterTokenSecret);
									cb.setMediaProvider("TWITTER");
									Configuration conf = cb.build();
									ImageUpload upload = new ImageUploadFactory(conf).getInstance();
									File file = new File(imgFileName);
									if(!file.exists()){
										return RESULT_FAIL;
									}
									try{
										upload.upload(file, message);
										return RESULT_SUCCESS;
									}catch(TwitterException e){
										return RESULT_FAIL;
									}
								}
								return RESULT_FAIL;
							}
							protected void onPostExecute(String result) {
								// Results are reported only while the spinner is still up. On
								// success the share dialog closes too; on failure it stays open
								// for another try.
								if(progressDialog != null && progressDialog.isShowing()){
									progressDialog.dismiss();
									if(result.equals(RESULT_SUCCESS)){
										new AlertDialog.Builder(ResultActivity.this)
											.setTitle("投稿完了")
											.setMessage("投稿完了しました。")
											.setNeutralButton("OK", null)
											.show();
										twitterDialog.dismiss();
									}else{
										new AlertDialog.Builder(ResultActivity.this)
											.setTitle("お知らせ")
											.setMessage("投稿できませんでした。再度お試しください。")
											.setNeutralButton("OK", null)
											.show();
									}
								}
							}
						}.execute();
					}
				});
				twitterDialog.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						twitterDialog.dismiss();
					}
				});
				twitterDialog.show();
				return;
			}
			new AlertDialog.Builder(ResultActivity.this)
				.setTitle("お知らせ")
				.setMessage("Twitter設定がされていません。今すぐ設定しますか？")
				.setPositiveButton("OK", new GoToPreferenceListener())
				.setNegativeButton("キャンセル", null)
				.show();
		}
	};
	
    /**
     * Same flow as twitterListener, using a token and its expiry from preferences; an expiry of 0
     * counts as not set.
     */
    View.OnClickListener facebookListener = new OnClickListener(){
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			long expires = sp.getLong("facebook_access_token_expires", 0);
			final String accessToken = sp.getString("facebook_access_token", "");
			if(expires != 0 && accessToken.length() != 0){
				final Dialog facebookDialog = new Dialog(ResultActivity.this);
				facebookDialog.setContentView(R.layout.facebook_dialog);
				facebookDialog.setTitle("Facebookで共有");
				String postText = "【名字由来net】名字で席決めアプリ " + year + "年" + month + "月" + day + "日";
				postText += timeStrings[time];
				postText += kindStrings[kindPosition];
				postText += " " + nameList.size() + "人";
				postText += " 相性のいい席はこちら! https://play.google.com/store/apps/details?id=net.obdefen.myojiSeat";
				((TextView)facebookDialog.findViewById(R.id.messageText)).setText(postText);
				facebookDialog.findViewById(R.id.okButton).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						final String message = ((TextView)facebookDialog.findViewById(R.id.messageText)).getText().toString();
						new AsyncTask<Void, Void, String>(){
							protected void onPreExecute() {
								progressDialog = new ProgressDialog(ResultActivity.this);
								progressDialog.setTitle("");
								progressDialog.setMessage("投稿しています。しばらくお待ちください。");
								progressDialog.setIndeterminate(false);
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
							protected String doInBackground(Void... params) {
								if(saveImage()){
									try{
										Bundle bundle = new Bundle();
										bundle.putString("caption", message);
										bundle.putString("access_token", accessToken);
										File file = new File(imgFileName);
										if(!file.exists()){
											return RESULT_FAIL;
										}
										// Reads the whole image into memory, with the file length
										// cast to int for the array size.
										RandomAccessFile raf = new RandomAccessFile(file, "r");
										byte[] photo = new byte[(int) raf.length()];
										raf.read(photo);
										raf.close();
										bundle.putByteArray("photo", photo);
										// Returns RESULT_SUCCESS once the request call returns
										// without throwing an IOException.
										facebook.request("/me/photos", bundle, "POST");
										return RESULT_SUCCESS;
									}catch(IOException e){
										return RESULT_FAIL;
									}
								}
								return RESULT_FAIL;
							}
							protected void onPostExecute(String result) {
								if(progressDialog != null && progressDialog.isShowing()){
									progressDialog.dismiss();
									if(result.equals(RESULT_SUCCESS)){
										new AlertDialog.Builder(ResultActivity.this)
											.setTitle("投稿完了")
											.setMessage("投稿完了しました。")
											.setNeutralButton("OK", null)
											.show();
										facebookDialog.dismiss();
									}else{
										new AlertDialog.Builder(ResultActivity.this)
											.setTitle("お知らせ")
											.setMessage("投稿できませんでした。再度お試しください。")
											.setNeutralButton("OK", null)
											.show();
									}
								}
							}
						}.execute();
					}
				});
				facebookDialog.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						facebookDialog.dismiss();
					}
				});
				facebookDialog.show();
				return;
			}
			new AlertDialog.Builder(ResultActivity.this)
				.setTitle("お知らせ")
				.setMessage("Facebook設定がされていません。今すぐ設定しますか？")
				.setPositiveButton("OK", new GoToPreferenceListener())
				.setNegativeButton("キャンセル", null)
				.show();
		}
	};
	
    /**
     * Opens the LINE app through its URI scheme with fixed share text when its package is
     * installed, and shows a notice otherwise.
     */
    View.OnClickListener lineListener = new OnClickListener(){
		public void onClick(View v) {
			PackageManager pm = getPackageManager();
			try {
				pm.getApplicationInfo("jp.naver.line.android", 0);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("line://msg/text/【名字由来net】「名字で席決め」 相性のいい席はこちら! https://play.google.com/store/apps/details?id=net.obdefen.myojiSeat"));
				startActivity(intent);
			} catch (NameNotFoundException e) {
				new AlertDialog.Builder(ResultActivity.this)
					.setTitle("")
					.setMessage("LINEがインストールされていません")
					.setPositiveButton("OK", null)
					.show();
			}
		}
	};
		
    /**
     * Launches another app through its launch intent, or offers its store page when the package is
     * not installed.
     */
    View.OnClickListener jinjaBukkakuListener = new OnClickListener(){
		public void onClick(View v) {
			PackageManager pm = getPackageManager();
			try {
				pm.getApplicationInfo("net.jinja_bukkaku.jinja", 0);
				Intent launchIntent = pm.getLaunchIntentForPackage("net.jinja_bukkaku.jinja");
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	            startActivity(launchIntent);
			} catch (NameNotFoundException e) {
				confirmMarketJinja();
			}
		}
	};

	
    private Handler initHandler(){
        // handleMessage ends every waiting cycle. It dismisses the current waiting dialog,
        // re-enables the buttons, announces fortunePerson with the win sound when alertTag is "1",
        // and then applies the review throttle.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
	            if(alertDialog != null && alertDialog.isShowing()){
	            	alertDialog.dismiss();
	            }
	            buttonTapped = false;
                if(alertTag.equals("1")){
                    new AlertDialog.Builder(ResultActivity.this)
                    .setTitle("この中で最も幸運な人は")
                    .setIcon(R.drawable.rank1)
                    .setMessage(fortunePerson + "です。おめでとうございます！\nぜひ皆さんでお祝いしてあげましょう。")
                    .setNeutralButton("OK", null)
                    .show();
                    // The same player is restarted each time; its empty completion listener leaves
                    // it alive until onDestroy.
                    shortSoundWin.start();
                    shortSoundWin.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                        }});
                }

                // Review throttle: the first result stores the current time. Later results ask for
                // an in-app review once more than 14 days have passed (1,209,600,000 ms, which
                // still fits in an int), then store the time again whether or not the flow ran.
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                long now = System.currentTimeMillis();
                long prefsLong = prefs.getLong("evalDialogTime", 0);
                if(prefsLong == 0){
                    editor.putLong("evalDialogTime", now);
                    editor.commit();
                }else if(prefsLong + 14*24*60*60*1000 < now ){
                    // 前回から2週間以上経過していればレビューを依頼する
                    ReviewManager manager = ReviewManagerFactory.create(ResultActivity.this);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    // The review flow is launched only if the request succeeded; its outcome is
                    // ignored.
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();

                            Task<Void> flow = manager.launchReviewFlow(ResultActivity.this, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {
                            });
                        }
                    });
                    editor.putLong("evalDialogTime", now);
                    editor.commit();
                }
            }
        };
    }
    
	
    /**
     * The positive button opens PreferenceActivity, where the share tokens are set.
     */
    public class GoToPreferenceListener implements DialogInterface.OnClickListener {

       public void onClick(DialogInterface dialog, int which) {
         if (which == DialogInterface.BUTTON_POSITIVE) {
        	 Intent intent = new Intent(ResultActivity.this, PreferenceActivity.class);
             startActivity(intent);		         
         }
       }
    }
	
    /**
     * The positive button opens this app's store listing.
     */
    public class EvalListener implements DialogInterface.OnClickListener {

       public void onClick(DialogInterface dialog, int which) {
         if (which == DialogInterface.BUTTON_POSITIVE) {
             Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSeat");
             Intent i = new Intent(Intent.ACTION_VIEW,uri);
             ResultActivity.this.startActivity(i);
         }
       }
    }
	
    
    /**
     * Asks whether to open the store page of the app that dialog item 0 launches.
     */
    private void confirmMarketMyojiAndroid() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
        builder.setTitle(R.string.myoji_android_not_installed);
        builder.setMessage(R.string.myoji_android_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                ResultActivity.this.startActivity(i);
    	     }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog alert = builder.create();
        alert.show();
	}
	
    /**
     * Asks whether to open the store page of the app that dialog item 2 launches.
     */
    private void confirmMarketMyojiOmikuji() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
        builder.setTitle(R.string.myoji_omikuji_not_installed);
        builder.setMessage(R.string.myoji_omikuji_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiOmikuji");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                ResultActivity.this.startActivity(i);
    	     }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog alert = builder.create();
        alert.show();
	}

    /**
     * Asks whether to open the store page of the app that dialog item 1 launches.
     */
    private void confirmMarketMyojiChemistry() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
        builder.setTitle(R.string.myoji_chemistry_not_installed);
        builder.setMessage(R.string.myoji_chemistry_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.obdefen.myojiChemistry");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                ResultActivity.this.startActivity(i);
    	     }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog alert = builder.create();
        alert.show();
	}
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.result_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     // Every item, whether handled or not, ends by returning true.
     switch (item.getItemId()) {
     case R.id.menu_howtouse:
    	 Intent intent2 = new Intent(this, HowToUseActivity.class);
    	 startActivity(intent2);
         break;
     case R.id.menu_preferences:
    	 Intent intent3 = new Intent(this, PreferenceActivity.class);
         startActivity(intent3);
         break;
     case R.id.menu_info:
    	 Intent intent4 = new Intent(this, AboutActivity.class);
         startActivity(intent4);
             break;
     case R.id.menu_share:
    	 // Storage gate for sharing: write access is required only below API 29, read access on
    	 // every version. If the user refused before and a rationale applies, the dialog leads to
    	 // the app's settings page; otherwise the system permission request is shown.
    	 if((Build.VERSION.SDK_INT >= 29) || (ActivityCompat.checkSelfPermission(ResultActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
        	 if(ActivityCompat.checkSelfPermission(ResultActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
	        	 // If the save fails, nothing is shown.
	        	 if(saveImage()){
	        	        String postText = "【名字由来net】名字で席決めアプリ " + year + "年" + month + "月" + day + "日";
	        	        postText += timeStrings[time];
	        	        postText += kindStrings[kindPosition];
	        	        postText += " " + nameList.size() + "人";
	        	        postText += " 相性のいい席はこちら! ";
	        	        String postText2 = postText + " https://play.google.com/store/apps/details?id=net.obdefen.myojiSeat";
	    	            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
	    	            builder.setChooserTitle("共有");
	    	            builder.setSubject(postText);
	    	            builder.setText(postText2);
	    	            builder.setType("image/jpeg");
	    	            // Below API 29, imgFileName is a file path, wrapped through the
	    	            // FileProvider authority; from 29 on it already holds the MediaStore
	    	            // content URI string.
	    	            if(Build.VERSION.SDK_INT < 29) {
		    	            File share_file = new File(imgFileName);
		    	            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "net.obdefen.myojiSeat.fileprovider", share_file);
		    	            builder.addStream(uri);            
	    	            } else {
	    	            	builder.addStream(Uri.parse(imgFileName));
	    	            }
	    	            builder.startChooser();
		        	}
        	 } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    ResultActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(ResultActivity.this)
                    .setTitle("お知らせ")
                    .setMessage("ストレージへのアクセスを許可してください")
                    .setNegativeButton("キャンセル",null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:"+getPackageName()));
                            startActivity(intent);
                        }
                    }).show();
            } else {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
    	 } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                 ResultActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
             new AlertDialog.Builder(ResultActivity.this)
                 .setTitle("お知らせ")
                 .setMessage("ストレージへのアクセスを許可してください")
                 .setNegativeButton("キャンセル",null)
                 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface arg0, int arg1) {
                         Intent intent = new Intent();
                         intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                         intent.setData(Uri.parse("package:"+getPackageName()));
                         startActivity(intent);
                     }
                 }).show();
         } else {
             requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
         }
         break;
     }
     return true;
    }


    /**
     * Reports a tap on a named link in the background. If the server reply is anything but
     * "success" (no network, an error, or another body), the tap is stored in a local SQLite table
     * instead. Always returns false.
     */
    public boolean buttonLinkClick(String buttonName){
		new AsyncTask<Void, Void, Void>(){
			String result = "";
			// Captured when the task is built, so the recorded date is that of the tap.
			Calendar cal = Calendar.getInstance();
			protected void onPreExecute() {
				
			}
			protected Void doInBackground(Void... params) {
				ConnectivityManager conman = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo network = conman.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					// The date is year-month-day with no zero padding, so May becomes "5";
					// Calendar months start at 0, hence the + 1.
					result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE));
				}
				// Without a network result stays "", and onPostExecute stores the tap once.
				return null;
			}
			protected void onPostExecute(Void v) {
				// Covers both a null result from a failed request and the empty string left when
				// there was no network.
				if(result == null || !result.equals("success")){
					SqliteData sData = SqliteData.getInstance(ResultActivity.this, getResources().getAssets());
					sData.insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
				}
			}
		}.execute();
		
		return false;
	}
    
	/**
	 * Sends a GET with appName, buttonName and accessDate as a UTF-8 encoded query string and
	 * returns the body on HTTP 200. Any other status or any exception yields null.
	 */
	public String buttonLinkAccessUpdate(String buttonName, String date){

		String urlString = "http://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";
		String result = "";
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appName", "myojiSeat"));
			params.add(new BasicNameValuePair("buttonName", buttonName));
			params.add(new BasicNameValuePair("accessDate", date));
			String query = URLEncodedUtils.format(params, "UTF-8");
			urlString = urlString + query;
			
			HttpGet get = new HttpGet(urlString);
			// Fixed client header sent with every report.
			get.setHeader("ClientName", "myojiAndroid");
			
			HttpClient client = HttpClients.createDefault();
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			
			if(status == HttpStatus.SC_OK){
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, "UTF-8");
			}else{
				// A non-200 status is turned into an exception, so the single catch maps every
				// failure to null.
				throw new Exception("");
			}
		}catch(Exception e){
			result = null;
		}
		return result;
	}
    
	private void confirmMarketJinja() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
        builder.setTitle(R.string.jinja_not_installed);
        builder.setMessage(R.string.jinja_confirm_goto_market);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.jinja_bukkaku.jinja");
                Intent i = new Intent(Intent.ACTION_VIEW,uri);
                ResultActivity.this.startActivity(i);
    	     }
        });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog alert = builder.create();
        alert.show();
	}
    
    @Override
    protected void onPause() {
    	// The ad view follows the activity's pause, resume and destroy.
    	adView.pause();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	adView.destroy();
    	//効果音を解放 / the sound players go with the screen
    	if(mp != null) mp.release();
    	if(shortSoundWin != null) shortSoundWin.release();
        super.onDestroy();
    }    
    
    @Override
    public void onResume() {
      super.onResume();
      adView.resume();
    }

    /**
     * Adaptive banner width in dp, which is pixels divided by density: 1080 px at density 3 gives
     * 360.
     */
    public AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
       // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
      }
    
    /**
     * Result codes of the share AsyncTasks, compared with equals in onPostExecute.
     */
    private final String RESULT_FAIL = "0";
    private final String RESULT_SUCCESS = "1";
	
    /**
     * Captures drawingView's cache into bmp, writes it as a JPEG and records where in imgFileName.
     * Returns false when writing throws and true otherwise. Each capture enables the cache, copies
     * it with createBitmap, then disables it again.
     */
    private boolean saveImage(){
        //ファイル保存
        String folderName = "/myoji_seat/";
        if(sdcardWriteReady() == SAVE_TO_SD ){
            OutputStream os = null;
        	// API 29+: inserts a MediaStore image row marked pending, writes a quality-80 JPEG
        	// through the resolver, then clears the pending flag so the image becomes visible.
        	if(Build.VERSION.SDK_INT >= 29){
                String saveFileName = System.currentTimeMillis() + ".jpg";

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, saveFileName);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                //値を設定して排他制御
                //IS_PENDING=1の状態の場合、他から書き込みが出来ないようにする(自身を除いて)
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                ContentResolver resolver = getApplicationContext().getContentResolver();
                Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Uri item = resolver.insert(collection, values);
                try( OutputStream output = getContentResolver().openOutputStream(item)) {
                    drawingView.setDrawingCacheEnabled(true);
                    bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
                    drawingView.setDrawingCacheEnabled(false);
                    drawingView.setBackgroundColor(Color.TRANSPARENT);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80 , output);
                    // A content URI string, not a path; the share code relies on that form for API
                    // 29+.
                    imgFileName = item.toString();
                }catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(item, values, null, null);

        	} else {
                // Below API 29: a myoji_seat folder under external storage, with a millisecond
                // timestamp as the file name, retried until the name is unused; JPEG quality 60.
                File saveDir = new File(Environment.getExternalStorageDirectory().getPath() + folderName);
                if(!saveDir.exists()){
                    saveDir.mkdir();
                }
                String savePath = saveDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                File saveFile = new File(savePath);
                while(saveFile.exists()){
                    savePath = saveDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    saveFile = new File(savePath);
                }

        		try{  
	                drawingView.setDrawingCacheEnabled(true);
	                bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
	                drawingView.setDrawingCacheEnabled(false);
	                os = new FileOutputStream(savePath);
	                bmp.compress(CompressFormat.JPEG, 60, os);
	                os.flush();
	                os.close();
	                imgFileName = savePath;
	            }catch (Exception e){
	                // Closes the stream if it was opened before the failure, then reports failure.
	                try{ if(os != null) os.close(); }catch(IOException ioe){}
	                return false;
	            }
        	}
        }else if(sdcardWriteReady() == SAVE_TO_LOCAL){
            //ローカルに保存
            OutputStream os = null;
            // Without mounted external storage, a timestamped file goes into app-private storage,
            // and imgFileName holds only that name.
            String savePath = System.currentTimeMillis() + ".jpg";            
            try{
	            drawingView.setDrawingCacheEnabled(true);
	            bmp = Bitmap.createBitmap(drawingView.getDrawingCache(true));
	            drawingView.setDrawingCacheEnabled(false);
	            os = openFileOutput(savePath, MODE_PRIVATE);
	            bmp.compress(CompressFormat.JPEG, 60, os);
	            os.flush();
	            os.close();
	            imgFileName = savePath;          
        	}catch (Exception e){
        		try{ if(os != null) os.close(); }catch(IOException ioe){}
        		return false;
        	}	                    	
        }	
        return true;
    }

    /**
     * Returns SAVE_TO_SD when external storage is mounted, and SAVE_TO_LOCAL otherwise.
     */
    private int sdcardWriteReady(){
        // saveImage calls this twice, once per branch test, so the state is read again for the
        // second test.
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            return SAVE_TO_SD;
        }
        return SAVE_TO_LOCAL;
    }
}
