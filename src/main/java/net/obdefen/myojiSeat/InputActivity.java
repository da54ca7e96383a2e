/*
 * Builds a surname entry form with one row per person (a name field plus a male/female radio
 * pair), prefilled from the comma-joined names and sexes saved on the last successful submit,
 * alongside spinners for time, table shape and table or desk count, and a date picker. Each row's
 * widgets get computed IDs (row + 1000 for the text field, + 2000 for the group, + 3000 and + 4000
 * for the male and female buttons), and the submit and clear listeners find them again by those
 * IDs, looping up to rowCnt. On submit the filled rows are split into men and women lists and
 * checked against the chosen count and a per-table limit. They are then saved back to preferences
 * and passed with the other choices to ResultActivity. A banner ad follows the activity's pause,
 * resume and destroy calls, and a bundled HTML page opens its links outside the app.
 */
package net.obdefen.myojiSeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名字入力画面メイン
 */
public class InputActivity extends Activity {
	/**
	 * Y position recorded on ACTION_DOWN by the web view touch listener; later move, up and cancel
	 * events are pinned to it so the page gets no vertical movement.
	 */
	float m_downY;
	TableLayout tableLayout;

	//現在の組み数
	int rowCnt = 0;
	/**
	 * Number of rows to build; the 1 here is always replaced by the "person" intent extra in
	 * onCreate before any row is made.
	 */
	int person = 1;
	//検索種類
	//前画面から受け取ってくる
	int kindPosition = 0;
	//時間スピンナーの項目
	private String[] timeStrings = {"午前0時~", "午前1時~", "午前2時~", "午前3時~", "午前4時~", "午前5時~", "午前6時~", "午前7時~", "午前8時~", "午前9時~", "午前10時~", "午前11時~", "午後0時~", "午後1時~", "午後2時~", "午後3時~", "午後4時~", "午後5時~", "午後6時~", "午後7時~", "午後8時~", "午後9時~", "午後10時~", "午後11時~",};
	/**
	 * Position p stands for p + 1 tables, which is why submit adds 1 to the selected position; the
	 * label text itself is never parsed.
	 */
	private String[] tableNumStrings = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
	/**
	 * Desk counts shown instead of the table count when the classroom style (position 3) is
	 * picked; as with tables, position p stands for p + 1 desks.
	 */
	private String[] deskCountStrings = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	//プログレスダイアログ
	ProgressDialog progressDialog;
	//AdMob用
	private AdView adView;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ソフトキーボードを常に隠す
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    	//画面のレイアウトパスの設定
        setContentView(R.layout.input);

        //前の画面からデータを受け取る。再作成時(画面回転など)もIntentは残るので、毎回読む。
        // The intent survives recreation (rotation and the like), so its extras are read on every
        // create; nothing else keeps person and kindPosition.
        person = this.getIntent().getExtras().getInt("person");
        // kindPosition is not read anywhere else here; submit forwards it unchanged as the "kind"
        // extra.
        kindPosition = this.getIntent().getExtras().getInt("kindPosition");

         //設定ファイルの取得(過去に検索した男女データ)
        SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        // Saved values end with a trailing comma, e.g. "Sato,Ito," and "0,1,"; split with limit 0
        // drops the trailing empty entry, giving two names. With nothing saved, "" splits to one
        // empty string, so row 0 gets empty text and, matching neither "0" nor "1", keeps the male
        // default.
        String nameWk = pref.getString("names", "");
        String[] names = nameWk.split(",", 0);
        String sexWk = pref.getString("sex", "");
        String[] sex = sexWk.split(",", 0);


        //男女設定箇所の共通処理
    	tableLayout = (TableLayout)findViewById(R.id.tableLayout);
    	// rowCnt is reset before the loop because it ends up as the number of rows built, the
    	// bound both listeners use when looking rows up by ID.
    	rowCnt = 0;
    	while(rowCnt < person){
    		TextView tv = new TextView(this);
    		tv.setText(Integer.toString(rowCnt + 1));
    		EditText et = new EditText(this);
    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		int scWidth = metrics.widthPixels;
            // Each name field is 40% of the screen width, e.g. 432 pixels on a 1080-pixel-wide
            // screen.
            et.setWidth( (int)((float)scWidth * 0.4) );
            et.setSingleLine(true);
    		// The four bands of 1000 keep a row's widgets apart; the listeners rebuild these same
    		// sums (i + 1000, i + 2000, i + 3000) to find them.
    		et.setId(rowCnt + 1000);
    		RadioGroup rg = new RadioGroup(this);
    		rg.setOrientation(RadioGroup.HORIZONTAL);
    		rg.setId(rowCnt + 2000);
    		RadioButton menRb = new RadioButton(this);
    		menRb.setText("男性");
    		menRb.setChecked(true);
    		menRb.setId(rowCnt + 3000);
    		// Male starts checked so every row has a selection; submit treats any checked ID other
    		// than the male button's as female.
    		rg.check(menRb.getId());
    		RadioButton womenRb = new RadioButton(this);
    		womenRb.setText("女性");
    		womenRb.setId(rowCnt + 4000);
    		rg.addView(menRb);
    		rg.addView(womenRb);

            //前回検索時の名前、男女セット
    		if(names.length > rowCnt){
    			et.setText(names[rowCnt]);
    		}
    		if(sex.length > rowCnt){
    			// "0" selects male and "1" female; any other value leaves the default set above.
    			if(sex[rowCnt].equals("0")){
    				menRb.setChecked(true);
    				womenRb.setChecked(false);
    			}else if(sex[rowCnt].equals("1")){
    				menRb.setChecked(false);
    				womenRb.setChecked(true);
    			}
    		}

    		TableRow tr = new TableRow(this) ;
    		tr.addView(tv);
    		tr.addView(et);
    		tr.addView(rg);

    		// Rows are appended to the layout's table in order, so row i carries the label i + 1.
    		tableLayout.addView(tr);
    		rowCnt++;

    	}


        //時間選択スピンナーの設定
        Spinner spinner = (Spinner) findViewById(R.id.timeSpinner);
        // The position equals the hour of day, so the selection of 18 made next shows the 6 p.m.
        // entry and the submitted "time" extra ranges from 0 to 23.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        //初期選択する時間を指定(夜6時)
        spinner.setSelection(18);


        //テーブル数選択スピンナーの設定
        Spinner tableNumSpinner = (Spinner) findViewById(R.id.tableNumSpinner);
        ArrayAdapter<String> tableNumAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tableNumStrings);
        tableNumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tableNumSpinner.setAdapter(tableNumAdapter);


        //テーブルの形選択スピンナー
        Spinner tsSpinner = (Spinner) findViewById(R.id.tableStyleSpinner);
        // The from/to arrays link the map keys to view IDs, but IconSpinnerAdapter overrides both
        // view methods and reads the maps itself. The "image" values are drawable resource names
        // resolved only when a row is drawn.
        String[] from = new String[] {"image", "text"};
        int [] to = new int[]{R.id.ImageView, R.id.BarCheckedTextView};
        List<Map<String, Object>> hashs = new ArrayList<Map<String, Object>>();
        Map<String,Object> data1 = new HashMap<String,Object>();
        data1.put("image", "icon_table_rectangle");
        data1.put("text", "長方形");
        hashs.add(data1);
        Map<String,Object> data2 = new HashMap<String,Object>();
        data2.put("image", "icon_table_square");
        data2.put("text", "正方形");
        hashs.add(data2);
        Map<String,Object> data3 = new HashMap<String,Object>();
        data3.put("image", "icon_table_circle");
        data3.put("text", "円形");
        hashs.add(data3);
        Map<String,Object> data4 = new HashMap<String,Object>();
        data4.put("image", "icon_table_classroom");
        data4.put("text", "教室・スクール");
        hashs.add(data4);
        Map<String,Object> data5 = new HashMap<String,Object>();
        data5.put("image", "icon_table_other");
        data5.put("text", "カウンターなど");
        hashs.add(data5);

        // The list order fixes the style positions: rectangle 0, square 1, circle 2, classroom 3,
        // counter 4; submit and the listener below compare against these numbers.
        SimpleAdapter iconSpinnerAdapter = new IconSpinnerAdapter(getApplicationContext(), hashs, R.layout.icon_spinner, from, to);
        tsSpinner.setAdapter(iconSpinnerAdapter);
        tsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	// Position 3 (classroom) hides the table count spinner and its label and shows the
        	// desk count pair; any other position does the reverse. Submit reads the same position
        	// to decide which of the two spinners to check.
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		//教室・スクールの場合は机数、それ以外はテーブル数を選択させる
        		if(position == 3){
        			((Spinner)findViewById(R.id.tableNumSpinner)).setClickable(false);
        			((Spinner)findViewById(R.id.tableNumSpinner)).setVisibility(View.GONE);
        			((TextView)findViewById(R.id.tableNumTextView)).setVisibility(View.GONE);
        			((Spinner)findViewById(R.id.deskCountSpinner)).setClickable(true);
        			((Spinner)findViewById(R.id.deskCountSpinner)).setVisibility(View.VISIBLE);
        			((TextView)findViewById(R.id.deskCountTextView)).setVisibility(View.VISIBLE);
        		}else{
        			((Spinner)findViewById(R.id.tableNumSpinner)).setClickable(true);
        			((Spinner)findViewById(R.id.tableNumSpinner)).setVisibility(View.VISIBLE);
        			((TextView)findViewById(R.id.tableNumTextView)).setVisibility(View.VISIBLE);
        			((Spinner)findViewById(R.id.deskCountSpinner)).setClickable(false);
        			((Spinner)findViewById(R.id.deskCountSpinner)).setVisibility(View.GONE);
        			((TextView)findViewById(R.id.deskCountTextView)).setVisibility(View.GONE);
        		}
        	}
			// Nothing is changed here, so whichever count spinner was last shown stays visible.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });


        //机数選択スピンナーの設定
        Spinner deskCountSpinner = (Spinner) findViewById(R.id.deskCountSpinner);
        ArrayAdapter<String> deskCountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deskCountStrings);
        deskCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both count spinners keep their own selection while hidden, and submit sends both of them
        // whatever the style.
        deskCountSpinner.setAdapter(deskCountAdapter);


        //提出ボタン、クリアボタンにリスナーを設置する
        ((Button)findViewById(R.id.submitButton)).setOnClickListener(submitListener);
        ((Button)findViewById(R.id.clearButton)).setOnClickListener(clearListener);

        // Hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //広告表示
        adView = (AdView)findViewById(R.id.adView);
        // 広告リクエストの作成
        AdRequest adRequest = new AdRequest.Builder().build();
        // The layout's AdView is swapped for one built here so its size can come from getAdSize at
        // run time; addView appends it at the end of the parent, and the adView field now refers
        // to this new view, which the lifecycle methods below use.
        ViewGroup adLayout = (ViewGroup)adView.getParent();
        adLayout.removeView(adView);
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adLayout.addView(adView);
        // バナー広告の読み込みを開始
        adView.loadAd(adRequest);

        WebView appsWebView = (WebView)findViewById(R.id.appsWebView);
        appsWebView.loadUrl("file:///android_asset/apps.html");
        appsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is swallowed; returning true keeps the WebView from loading anything
                // itself.
                if (url == null) {
                    return true;
                }
                // Every non-null link becomes an ACTION_VIEW intent in a new task, so a tap hands
                // the link to another app instead of navigating inside the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                InputActivity.this.startActivity(intent);
                return true;
            }
        });
        appsWebView.setVerticalScrollBarEnabled(false);
        //縦方向のスクロールを抑止するため、タッチ位置のY座標を押下時の値に固定する
        appsWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	m_downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        // E.g. pressed at y = 120 and dragged to y = 300, the WebView still sees y
                        // = 120, so there is no vertical delta to scroll by.
                        event.setLocation(event.getX(), m_downY);
                        break;
                }
                // Returning false passes the altered event on to the WebView, so taps and
                // horizontal movement still reach it.
                return false;
            }
        });

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Each known item opens its screen; true is returned for every item, including unknown
	    // IDs.
	    switch( item.getItemId() ){
	        case R.id.menu_howtouse:
	            startActivity(new Intent(this, HowToUseActivity.class));
	            break;
	        case R.id.menu_info:
	            startActivity(new Intent(this, AboutActivity.class));
	            break;
	        case R.id.menu_preferences:
	            startActivity(new Intent(this, PreferenceActivity.class));
	            break;
	    }
	    return true;
	}

	/**
	 * 結果表示ボタン押下時の処理
	 */
	View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
        	//入力データのリストの生成
        	List<Map<String,String>> inputList = new ArrayList<Map<String,String>>();
        	//男性用リストの生成
        	List<String> menList = new ArrayList<String>();
        	//女性用リストの生成
        	List<String> womenList = new ArrayList<String>();

        	String nameStr = "";
        	String sexStr = "";
        	// Rows with empty text are skipped entirely: they go into no list and nothing is saved
        	// for them.
        	for(int i=0; i<rowCnt; i++){
        		EditText et = (EditText)findViewById(i + 1000);
        		if(et.getText().length() > 0){
	            	RadioGroup rg = (RadioGroup)findViewById(i + 2000);
					Map<String, String> mapwk = new HashMap<String, String>();
					mapwk.put("myojiKanji", et.getText().toString());
					// Male only when the checked ID equals this row's male button ID; any other
					// result counts as female.
					if(rg.getCheckedRadioButtonId() == (i + 3000)){
						sexStr = sexStr + "0,";
						mapwk.put("sex", "0");
						menList.add(et.getText().toString());
					}else{
						sexStr = sexStr + "1,";
						mapwk.put("sex", "1");
						womenList.add(et.getText().toString());
					}
					inputList.add(mapwk);
					// nameStr and sexStr grow in step, each entry followed by a comma (e.g.
					// "Sato,Ito," with "0,1,"), the form onCreate splits back into rows.
					nameStr = nameStr + et.getText().toString() + ",";
        		}
        	}
        	// Checks run in order: no names at all, then fewer people than tables or desks, then
        	// the per-table limit. For example 3 names with the count spinner at position 4 (5
        	// tables) is refused because 3 < 5. Only when all pass are preferences written and
        	// ResultActivity started.
        	if((menList.size() == 0) && (womenList.size() == 0)){
        		new AlertDialog.Builder(InputActivity.this).setMessage("名字を入力してください").setNeutralButton("OK", null).show();
        	}else if((menList.size() + womenList.size()) < ((Spinner)findViewById(((Spinner)findViewById(R.id.tableStyleSpinner)).getSelectedItemPosition() == 3 ? R.id.deskCountSpinner : R.id.tableNumSpinner)).getSelectedItemPosition() + 1){
        		// 教室・スクールは机数、それ以外は表示中のテーブル数と比べる
        		// Classroom compares the people with the desk count, other shapes with the table count.
        		new AlertDialog.Builder(InputActivity.this).setMessage("人数よりテーブル数が多いです").setNeutralButton("OK", null).show();
        	}else{
                //テーブルの形選択Spinnerから
                Spinner tsSpinner = (Spinner) findViewById(R.id.tableStyleSpinner);
                int tableStyle = tsSpinner.getSelectedItemPosition();
                //テーブル数選択Spinnerから
                Spinner tableNumSpinner = (Spinner) findViewById(R.id.tableNumSpinner);
                // Position plus one gives the real table count used in the 20-per-table check
                // below.
                int tableNum = tableNumSpinner.getSelectedItemPosition()+1;
            	// More than 20 a table means some table seats 21 or more: 41 people at 2 tables are
            	// refused, 40 pass. Only style positions 1 and 2 are checked here.
            	if(((tableStyle == 1) || (tableStyle == 2)) && ((menList.size() + womenList.size()) > 20 * tableNum)){
            		new AlertDialog.Builder(InputActivity.this).setMessage("1テーブル20人以下に設定して検索してください").setNeutralButton("OK", null).show();
            	} else {
                    //次回用に今回のデータを保存しておく
            		SharedPreferences pref	= getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
    				// Preferences are written only after validation passes, and before the next
    				// screen starts, so returning here shows these names; commit writes
    				// synchronously.
    				SharedPreferences.Editor edit	= pref.edit();
    				edit.putString("names", nameStr);
    				edit.putString("sex", sexStr);
    				edit.commit();

                    //次画面への受け渡しデータを作成
                	Intent intent = new Intent(InputActivity.this, ResultActivity.class);
    				// The casts hold because both lists were created as ArrayList above.
    				intent.putExtra("menList", (ArrayList<String>)menList);
    				intent.putExtra("womenList", (ArrayList<String>)womenList);

    				intent.putExtra("kind", kindPosition);
    				Spinner timeSpinner = (Spinner) findViewById(R.id.timeSpinner);
    				int time = timeSpinner.getSelectedItemPosition();
    				intent.putExtra("time", time);
    				// tableNum and deskCount are sent as raw 0-based positions, not the count
    				// computed above: 3 tables are sent as 2.
    				intent.putExtra("tableNum", tableNumSpinner.getSelectedItemPosition());
    				intent.putExtra("tableStyle", tsSpinner.getSelectedItemPosition());

    				Spinner dcSpinner = (Spinner) findViewById(R.id.deskCountSpinner);
    				int deskCount = dcSpinner.getSelectedItemPosition();
    				intent.putExtra("deskCount", deskCount);

                    DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
                    int year = datePicker.getYear();
                    // DatePicker months run from 0, so adding 1 sends 1 to 12; year and day are
                    // sent as read.
                    int month = datePicker.getMonth() + 1;
                    int day = datePicker.getDayOfMonth();
    				intent.putExtra("year", year);
    				intent.putExtra("month", month);
    				intent.putExtra("day", day);

                    InputActivity.this.startActivity(intent);
            	}
        	}
        }
    };


	/**
	 * クリアボタン押下時の処理
	 */
	View.OnClickListener clearListener = new View.OnClickListener(){
        @Override
        public void onClick(final View view) {
        	// Only the name fields are emptied; radio choices, spinners and the saved preferences
        	// stay until the next successful submit.
        	for(int i=0; i<rowCnt; i++){
        		EditText et = (EditText)findViewById(i + 1000);
	            et.setText("");
        	}
        }
    };



    //Spinnerに画像とテキストを組み合わせて表示するための
    //SimpleAdapter拡張クラス
    private class IconSpinnerAdapter extends SimpleAdapter {
        /**
         * Draws each style entry as an icon beside its label, using the list passed to the
         * constructor.
         */
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<Map<String, Object>> items;

        public IconSpinnerAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);

            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Keeps its own reference to the data for the view methods; the cast needs an
            // ArrayList, which onCreate passes.
            items = (ArrayList<Map<String, Object>>) data;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            // A recycled view is reused as is; a new one is made only when none is given, and it
            // must contain R.id.ImageView and R.id.BarCheckedTextView.
            if( null == cnvtView ) {
                cnvtView = new IconSpinner(InputActivity.this);
            }

            Map<String, Object> data = items.get(position);

            ImageView icon = (ImageView) cnvtView.findViewById(R.id.ImageView);
            CheckedTextView text = (CheckedTextView) cnvtView.findViewById(R.id.BarCheckedTextView);

            text.setText( data.get("text").toString() );
            // The stored name is turned into a drawable ID by name in this package, e.g.
            // "icon_table_circle" becomes the ID of the drawable with that name.
            icon.setImageDrawable( this.context.getResources().getDrawable( getResources().getIdentifier(data.get("image").toString(), "drawable", getPackageName()) ) );

            return cnvtView;
        }

        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            if( null == cnvtView ) {
                // The closed spinner uses the icon_spinner layout, whose label is R.id.TextView
                // rather than the checked text view named in the from/to arrays.
                cnvtView = inflater.inflate(R.layout.icon_spinner, null);
            }

            Map<String, Object> data = items.get(position);

            ImageView icon = (ImageView) cnvtView.findViewById(R.id.ImageView);
            TextView text = (TextView) cnvtView.findViewById(R.id.TextView);

            text.setText( data.get("text").toString() );
            icon.setImageDrawable( this.context.getResources().getDrawable( getResources().getIdentifier(data.get("image").toString(), "drawable", getPackageName()) ) );

            return cnvtView;
        }
    }


	//アクティビティ停止時にAdViewの一時停止をよびだす
	@Override
	protected void onPause() {
		// The ad is paused before the activity pauses, and in onResume it is resumed only after
		// the activity has resumed.
		adView.pause();
		super.onPause();
	}

	//アクティビティ終了時にAdViewの破棄をよびだす
	@Override
	protected void onDestroy() {
		// Releases the ad view built in onCreate.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	//デバイスに合わせて幅に対する高さを自動に設定する関数
	public AdSize getAdSize() {
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics ();
	    display.getMetrics(outMetrics);

	    float widthPixels = outMetrics.widthPixels;
	    float density = outMetrics.density;

	    // Width in density-independent pixels, e.g. 1080 pixels at density 2.625 gives 411, from
	    // which the ads library picks an anchored adaptive banner height for the current
	    // orientation.
	    int adWidth = (int) (widthPixels / density);
	    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
}
