/*
 * Builds the app's start screen, where the user picks a kind of gathering and a head count and
 * then goes on to InputActivity with both spinner positions. onCreate wires the spinners, the
 * tappable ticker views and an asset page whose links open in outside apps. It also swaps in a
 * width-sized banner ad, creates a notification channel, subscribes to a messaging topic and sends
 * the device token to a server, recording it in shared preferences. Each onStart fetches a page in
 * the background and fills the message, url, message2 and url2 fields from div ids; the ticker
 * click listeners later read these fields. It then calls getPopup, which shows an image overlay
 * only when the page's popupId differs from the one last stored under lastPopupId.
 */
package net.obdefen.myojiSeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import net.obdefen.util.network.NetworkUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TopActivity extends Activity {
    // 問い合わせ中、の意味のダイアログ（プログレスダイアログ）
    ProgressDialog    progressDialog;

    TableLayout tableLayout;

    /** GCM送信者ID */
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    // 上部テロップ用のメッセージとリンク先
    String message = "";
    /**
     * Link opened when the first ticker is tapped; filled from the div with id "url" in onStart,
     * and an empty value makes the tap do nothing.
     */
    String url = "";
    /**
     * Second ticker text, from the div with id "message2"; when empty, onPostExecute hides the
     * second ticker frame.
     */
    String message2 = "";
    String url2 = "";

    // 各種文字列等
    String oldregId = "";
    String unRegCheck = "";
    /**
     * Sent as the appName parameter alongside the messaging token when it is registered with the
     * server.
     */
    String appName = "myojiSeat";

    // 使い方部分テーブルの行数
    int rowCnt = 0;

    // 「会の種類」指定部分用Spinner
    private String[] kindStrings = {
            "飲み会・会食",
            "商談・会議・会合",
            "その他(学校etc.)",
    };
    // 人数指定部分用Spinner
    private String[] personStrings = {
            "人数を選んでください",
            "1人",
            "2人",
            "3人",
            "4人",
            "5人",
            "6人",
            "7人",
            "8人",
            "9人",
            "10人",
            "11人",
            "12人",
            "13人",
            "14人",
            "15人",
            "16人",
            "17人",
            "18人",
            "19人",
            "20人",
            "21人",
            "22人",
            "23人",
            "24人",
            "25人",
            "26人",
            "27人",
            "28人",
            "29人",
            "30人",
            "31人",
            "32人",
            "33人",
            "34人",
            "35人",
            "36人",
            "37人",
            "38人",
            "39人",
            "40人",
            "41人",
            "42人",
            "43人",
            "44人",
            "45人",
            "46人",
            "47人",
            "48人",
            "49人",
            "50人",
    };
    /**
     * 広告
     */
    private AdView adView;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is
     *                           null.</b>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AsyncTaskクラスを事前に読み込む
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e1) {
        }
        //キーボードを表示させない
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.top);

        //「会の種類指定」のSpinnerを作成
        Spinner spinner = (Spinner) findViewById(R.id.kindSpinner);

        // The position in kindStrings is used twice: selectListener picks a background from it and
        // nextListener passes it as kindPosition, so reordering the array changes both.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                kindStrings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Spinner normally reports its initial selection once it is laid out, so the position 0
        // background is applied without any user action.
        spinner.setOnItemSelectedListener(selectListener);

        //「人数指定」のSpinnerを作成
        Spinner personSpinner = (Spinner) findViewById(R.id.personSpinner);

        // Index 0 of personStrings is a prompt, so for 1 to 50 the index equals the head count;
        // for example "3人" sits at position 3 and is sent as person=3.
        ArrayAdapter<String> personAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                personStrings);
        personAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        personSpinner.setAdapter(personAdapter);

        Button nextButton = (Button) findViewById(R.id.nextButton);
        // nextListener checks that a head count was chosen before it moves on.
        nextButton.setOnClickListener(nextListener);

        TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
        // Both tickers get tap handlers now, but they only act once onStart has filled url or url2
        // with a non-empty value.
        infoTextView.setOnClickListener(messageTextViewListener);
        TextView info2TextView = (TextView) findViewById(R.id.info2TextView);
        info2TextView.setOnClickListener(message2TextViewListener);

        WebView appsWebView = (WebView) findViewById(R.id.appsWebView);
        // The page is bundled in the app's assets, so it loads without a network connection.
        appsWebView.loadUrl("file:///android_asset/apps.html");
        appsWebView.setBackgroundColor(Color.TRANSPARENT);
        // Every link followed inside the page is handed to an outside app through ACTION_VIEW.
        // Returning true stops the WebView from loading the link itself, and a null url is simply
        // dropped.
        appsWebView.setWebViewClient(new WebViewClient() {
            // リンクは外部のアプリで開く
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return true;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK with MULTIPLE_TASK opens the target in its own task instead of on top
                // of this activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                return true;
            }
        });
        // スクロールバーが見えないようにする（デフォルトではfalse）
        appsWebView.setVerticalScrollBarEnabled(false);
        // 縦方向のスクロールを抑止する
        appsWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pins the Y coordinate of every later event to where the finger first went down,
                // so the WebView sees horizontal motion but no vertical drag. For example, a touch
                // down at y=120 and a move to y=300 is passed on as y=120. Returning false lets
                // the WebView handle the changed event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stored in the m_downY field declared at the end of the class, because
                        // the anonymous listener cannot keep a mutable local.
                        m_downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        event.setLocation(event.getX(), m_downY);
                        break;
                }
                return false;
            }
        });

        // ボリュームボタンで操作するのはメディア
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        /**
         * 広告初期化
         */
        // make an adView
        adView = (AdView)findViewById(R.id.adView);

        // adrequest
        AdRequest adRequest = new AdRequest.Builder().build();

        // The AdView from the layout is removed and replaced by one built in code, so its size can
        // come from getAdSize before loadAd runs. addView without an index appends the new view as
        // the parent's last child, so its place among siblings can differ from the layout's.
        ViewGroup viewGroup = (ViewGroup) adView.getParent();
        viewGroup.removeView(adView);
        adView = new AdView(TopActivity.this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The size depends on the current screen width in dp, so it is worked out once here, at
        // creation time.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        viewGroup.addView(adView);
        //ロードを開始して、バナーを取得します
        adView.loadAd(adRequest);

        // 通知チャンネルを作成
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only from API 26; on older versions this block is
            // skipped.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id "channelId" must match what notifications built elsewhere use, or they will
            // not post on API 26 and later. Recreating a channel that already exists on each
            // launch keeps the user's settings for it.
            NotificationChannel mChannel = new NotificationChannel("channelId", "お知らせ", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // A null sound makes notifications on this channel silent, whatever their importance.
            mChannel.setSound(null, null); // デフォルトの通知音が鳴らないようにする
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Subscribing lets messages sent to this topic reach the device without the server knowing
        // its token.
        FirebaseMessaging.getInstance().subscribeToTopic("mytopic");

        // tokenをFirebaseCloudMessageからもらう処理
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the listener returns early, so nothing is sent and the stored
                // oldregId and unRegCheck stay as they were.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new Instance ID token
                String regId = task.getResult();

                //idの取得成功
                //サーバー登録処理開始
                String url = getText(R.string.https).toString() + "push.example/mapp/userPushRegist.htm?";

                /**
                 * 端末idをサーバに登録する
                 */
                try {
                    //サーバー側へregIdを送信
                    ArrayList<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
                    // 登録済端末idをPOSTの値に
                    nameValuePairList.add(new BasicNameValuePair("regId", regId));
                    // The server receives regId and appName as the two name-value pairs.
                    nameValuePairList.add(new BasicNameValuePair("appName", appName));

                    Log.v("regId", "regId POST!");
                    NetworkUtil networkUtil = new NetworkUtil();
                    // The preferences below are written only if this call returns without
                    // throwing; an exception jumps to the catch and leaves them unchanged.
                    networkUtil.doGetHttp(url, nameValuePairList);

                    //サーバに登録成功のIDと、未登録にしていたのを解除
                    SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // oldregId keeps the token just sent, and unRegCheck is reset to empty. commit
                    // writes both synchronously before returning.
                    editor.putString("oldregId", regId);
                    editor.putString("unRegCheck", "");
                    editor.commit();


                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Runs on every return to the screen, so the tickers and the popup check are refreshed
        // each time the activity becomes visible.
        super.onStart();
        try {
            // Network and parsing happen in doInBackground off the UI thread; onPostExecute then
            // runs on the UI thread to change views from the fields set there.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Void doInBackground(Void... param) {

                    try {
                        HttpClient httpClient = HttpClients.createDefault();
                        String url = "https://www.info-server.example/android/myojiSeat.html";
                        HttpPost httpPost = new HttpPost(url);
                        HttpResponse response = httpClient.execute(httpPost);
                        //文字列に変換
                        String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                        // Every div is scanned and its id decides which field it fills. Ids not
                        // listed are ignored, and if an id repeats, the last div wins.
                        Elements elements = Jsoup.parse(result).select("div");

                        if (elements.size() == 0) {
                            //何もしない
                        } else {
                            for (int i = 0; i < elements.size(); i++) {
                                Element element = elements.get(i);
                                if (element.id().equals("message")) {
                                    message = element.text().replace("\r\n", "\n");
                                } else if (element.id().equals("url")) {
                                    // Qualified because the local url declared above shadows the
                                    // field inside doInBackground.
                                    TopActivity.this.url = element.text();
                                } else if (element.id().equals("message2")) {
                                    message2 = element.text().replace("\r\n", "\n");
                                } else if (element.id().equals("url2")) {
                                    url2 = element.text();
                                }
                            }
                        }
                    } catch (final Exception e) {
                    }
                    // The fields are only assigned inside the try, so if the fetch fails they keep
                    // their previous values. On a first failure those values are still empty,
                    // which hides both tickers.
                    return null;
                }

                @Override
                protected void onPostExecute(Void param) {
                    try {
                        // 最初にメッセージがあればセット
                        FrameLayout messageFrameLayout = (FrameLayout) findViewById(R.id.messageFrameLayout);
                        TextViewMarquee infoTextView = (TextViewMarquee) findViewById(R.id.infoTextView);
                        // A null or empty message hides both the frame and the text view, so no
                        // empty strip is left on screen.
                        if (message == null || message.length() == 0) {
                            messageFrameLayout.setVisibility(View.GONE);
                            infoTextView.setVisibility(View.GONE);
                        } else {
                            infoTextView.setFocusableInTouchMode(true);
                            // A single line with MARQUEE ellipsize makes overflowing text scroll
                            // sideways instead of wrapping.
                            infoTextView.setSingleLine();
                            infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                            messageFrameLayout.setVisibility(View.VISIBLE);
                            infoTextView.setVisibility(View.VISIBLE);
                            infoTextView.setText(message);
                            // Alpha 170 of 255 gives white at about two-thirds opacity, so the
                            // background shows through.
                            infoTextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
                        }
                        // 最初にメッセージがあればセット
                        FrameLayout message2FrameLayout = (FrameLayout) findViewById(R.id.message2FrameLayout);
                        TextViewMarquee info2TextView = (TextViewMarquee) findViewById(R.id.info2TextView);
                        // The second ticker follows the same show-or-hide rule, based on message2.
                        if (message2 == null || message2.length() == 0) {
                            message2FrameLayout.setVisibility(View.GONE);
                            info2TextView.setVisibility(View.GONE);
                        } else {
                            info2TextView.setFocusableInTouchMode(true);
                            info2TextView.setSingleLine();
                            info2TextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                            message2FrameLayout.setVisibility(View.VISIBLE);
                            info2TextView.setVisibility(View.VISIBLE);
                            info2TextView.setText(message2);
                            info2TextView.setBackgroundColor(Color.argb(170, 255, 255, 255));
                        }
                    } catch (final Exception e) {
                    }
                }
            }.execute();

            // With execute(), both tasks go to AsyncTask's default serial executor, so the popup
            // page is fetched only after the ticker task has finished.
            getPopup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // No work of its own beyond the framework call.
        super.onStop();
    }

    /**
     * ポップアップ取得処理
     */
    String popupId = "";
    /**
     * Set in getPopup's onPostExecute; popupLinkUrl is read later by the overlay's tap handler, so
     * it holds the value from the most recent fetch.
     */
    String popupImageUrl = "";
    String popupLinkUrl = "";

    /**
     * Fetches the popup page off the UI thread, then on the UI thread decides from the stored
     * lastPopupId whether to overlay an image.
     */
    void getPopup() {
        new AsyncTask<Void, Void, Void>() {
            String result;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... param) {

                try {
                    String url = "https://www.info-server.example/popup/myojiSeatAndroid.html";
                    HttpClient httpClient = HttpClients.createDefault();
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse response = httpClient.execute(httpGet);
                    // A status other than 200 throws, so result stays null and no popup is shown.
                    if (response.getStatusLine().getStatusCode()
                            != HttpStatus.SC_OK) {
                        throw new Exception("");
                    }
                    //文字列に変換
                    result = EntityUtils.toString(response.getEntity(), "UTF-8");

                } catch (final Exception e) {
                    //エラー時は何もしない
                    //上部テロップ表示等は行わないでおく
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // popupId を取得して、sharedPrefと比較し、差異があればポップアップ表示
                // ポップアップの内容はページ内で公開しているhtml内にある（popupImageUrl, popupLinkUrl）
                boolean showPopup = false;
                SharedPreferences sharedPref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                try {
                    // If the fetch failed, result is null; any exception from parsing is caught
                    // below and showPopup stays false.
                    Elements elements = Jsoup.parse(result).select("div");

                    if (elements.size() == 0) {
                        //何もしない
                    } else {
                        for (int i = 0; i < elements.size(); i++) {
                            Element element = elements.get(i);
                            if (element.id().equals("popupId")) {
                                popupId = element.text();
                                String lastPopupId = sharedPref.getString("lastPopupId", "");
                                // Compared with the id last stored, which defaults to "" when
                                // nothing is saved. If the stored id is "a" and the page says "b",
                                // the popup shows and "b" is saved, so the next onStart that sees
                                // "b" shows nothing. If no popupId div is present, the popup never
                                // shows.
                                if (!lastPopupId.equals(popupId)) {
                                    showPopup = true;
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // The id is saved as soon as it is seen, before the user taps
                                    // anything, so each id is shown at most once even if the
                                    // overlay is ignored.
                                    editor.putString("lastPopupId", popupId);
                                    editor.commit();
                                }
                            } else if (element.id().equals("popupImageUrl")) {
                                // Image and link URLs are used only after the loop ends, so their
                                // div order relative to popupId does not matter.
                                popupImageUrl = element.text();
                            } else if (element.id().equals("popupLinkUrl")) {
                                popupLinkUrl = element.text();
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                if (showPopup) {
                    try {
                        // ポップアップ表示
                        // オーバーレイ表示させたいView
                        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.topFrameLayout);
                        // LayoutInflaterを取得
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        // xmlからViewを読み込む
                        final FrameLayout popupView = (FrameLayout) layoutInflater.inflate(R.layout.popup, null);
                        // Inflated with a null root, so the XML root's layout attributes are
                        // dropped. FrameLayout's default params then make the overlay fill the
                        // frame, and being the last child puts it on top.
                        frameLayout.addView(popupView);

                        // popupImageUrlをもとに画像を読み込む
                        ImageButton popupImageButton = (ImageButton) popupView.findViewById(R.id.popupImageButton);
                        // The image arrives asynchronously, so the overlay can appear before its
                        // picture does.
                        getImageAsync(popupImageUrl, popupImageButton);
                        // Fades the overlay in from fully transparent to opaque over 300 ms.
                        AlphaAnimation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(300);
                        popupView.startAnimation(animation);
                        frameLayout.invalidate();
                        ImageButton closeImage = (ImageButton) popupView.findViewById(R.id.popupCloseImageButton);
                        closeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes only the overlay. Because lastPopupId was already saved,
                                // it does not come back on later starts.
                                frameLayout.removeView(popupView);
                            }
                        });
                        // This is the same button whose image getImageAsync fills, so tapping the
                        // picture opens the link.
                        ImageButton popupImageButtonTouch = (ImageButton) popupView.findViewById(R.id.popupImageButton);
                        popupImageButtonTouch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty or missing link makes the tap do nothing.
                                if (popupLinkUrl == null || popupLinkUrl.length() == 0) {
                                } else {
                                    String url = popupLinkUrl;
                                    Uri uri = Uri.parse(url);
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(i);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads the bitmap at url off the UI thread and puts it into imageButton. If the download or
     * decoding fails, the bitmap is null, the button's image is cleared, and the button is still
     * made visible.
     */
    public void getImageAsync(String url, ImageButton imageButton) {
        // 画像取得をあらわすクラス getImageAsync(URL,ImageView);
        class getImageAsync extends AsyncTask<String, Integer, Bitmap> {
            /**
             * Not assigned anywhere in this task; the Bitmap itself is the result.
             */
            String result;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Bitmap doInBackground(String... urls) {
                // Stays null if opening the URL or decoding fails, because the exception is
                // swallowed below.
                Bitmap image = null;

                try {
                    // インターネット上の画像を読み込む
                    URL imageUrl = new URL(url);
                    InputStream is = imageUrl.openStream();
                    image = BitmapFactory.decodeStream(is);

                } catch (final Exception e) {

                }

                // 読み込んだ画像(Bitmap)を戻す
                return image;
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                try {
                    // ダウンロードした画像をボタンに表示
                    imageButton.setImageBitmap(image);
                    imageButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 非同期処理の実行
        new getImageAsync().execute();
    }

    View.OnClickListener messageTextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens, and no analytics event is logged, until onStart has filled url.
            if (url == null || url.length() == 0) {
            } else {
                //FirebaseAnalyticsのコンテンツ選択のイベント
                // Obtain the FirebaseAnalytics instance.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
                Bundle params2 = new Bundle();
                // ITEM_ID "Message" tells first-ticker taps apart from the second ticker's
                // "Message2" in the SELECT_CONTENT event.
                params2.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
                params2.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
                params2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }
    };
    View.OnClickListener message2TextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same rule as the first ticker, but reads url2, which onStart fills from the "url2"
            // div.
            if (url2 == null || url2.length() == 0) {
            } else {
                //FirebaseAnalyticsのコンテンツ選択のイベント
                // Obtain the FirebaseAnalytics instance.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(TopActivity.this);
                Bundle params2 = new Bundle();
                params2.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
                params2.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
                params2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        }
    };
    AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
            // Positions 0, 1 and 2 map to three drawables, in the same order as kindStrings; any
            // other position leaves the background unchanged. The resource is decoded again on
            // each selection.
            switch (position) {
                case 0:
                    Bitmap bmp = BitmapFactory.decodeResource(TopActivity.this.getResources(), R.drawable.beer);
                    linearLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
                    break;
                case 1:
                    Bitmap bmp1 = BitmapFactory.decodeResource(TopActivity.this.getResources(), R.drawable.building);
                    linearLayout.setBackgroundDrawable(new BitmapDrawable(bmp1));
                    break;
                case 2:
                    Bitmap bmp2 = BitmapFactory.decodeResource(TopActivity.this.getResources(), R.drawable.blackboard);
                    linearLayout.setBackgroundDrawable(new BitmapDrawable(bmp2));
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Spinner pspinner = (Spinner) findViewById(R.id.personSpinner);
            // Position 0 is the prompt entry, so it means no head count was chosen.
            int i = pspinner.getSelectedItemPosition();
            if (i == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TopActivity.this);
                // An alert is shown and the screen stays put until a real count is picked.
                builder.setMessage("人数を選んでください")
                        .setNeutralButton("OK", null)
                        .show();
            } else {
                Spinner kspinner = (Spinner) findViewById(R.id.kindSpinner);
                int kindPosition = kspinner.getSelectedItemPosition();
                Intent intent = new Intent(TopActivity.this, InputActivity.class);
                // kindPosition is 0 to 2 and person is the count itself (1 to 50), because the
                // prompt takes index 0.
                intent.putExtra("kindPosition", kindPosition);
                intent.putExtra("person", i);
                startActivity(intent);
            }
        }
    };

    //　メッセージを受け取るためのレシーバ（GCM関連）
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getExtras().getString("hoge");

        }
    };

    /* optionメニュー表示処理 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.main_menu, menu);
        // Returning true makes the menu built from main_menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three menu ids opens its own activity; other ids start nothing.
        switch (item.getItemId()) {
            case R.id.menu_howtouse:
                Intent intent1 = new Intent(this, HowToUseActivity.class);
                startActivity(intent1);
                break;
            case R.id.menu_info:
                Intent intent2 = new Intent(this, AboutActivity.class);
                startActivity(intent2);
                break;
            case R.id.menu_preferences:
                Intent intent3 = new Intent(this, PreferenceActivity.class);
                startActivity(intent3);
                break;
        }
        return true;
    }

    /**
     * Reports a tap on the named button, together with today's date, to the server. If the device
     * is offline or the reply is not exactly "success", the tap is stored locally through
     * SqliteData. Returns false at once, before the background work finishes.
     */
    public boolean buttonLinkClick(String buttonName) {
        new AsyncTask<Void, Void, Void>() {
            String result = "";
            // Captured when the task is built, so the server call and the local fallback use the
            // same date. MONTH is zero-based, so 1 is added, and nothing is zero-padded: month 3,
            // day 7 is sent as "-3-7" after the year.
            Calendar cal = Calendar.getInstance();

            /**
             * 非同期に処理を行う前に実行されるメソッドをオーバーライドする。
             */
            @Override
            protected void onPreExecute() {
            }

            /**
             * 非同期に処理を行うメソッドをオーバーライドする。
             *
             * @param params 非同期処理を行うために必要な引数
             * @return 非同期処理の結果得られたデータ
             */
            @Override
            protected Void doInBackground(Void... params) {
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Only a connected active network triggers the server call.
                if (info != null && info.isConnected()) {
                    //アクセス更新
                    result = buttonLinkAccessUpdate(buttonName,
                            cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE));
                } else {
                    //通信できない場合はDBに一時保存 (result stays "", so onPostExecute stores it once)
                }
                return null;
            }

            /**
             * 非同期な処理が終わった後に実行されるメソッドをオーバーライドする。
             *
             * @param param 非同期処理の結果得られたデータ
             */
            @Override
            protected void onPostExecute(Void param) {
                // Anything but an exact "success" goes to the local store, including null from a
                // failed request and a body with extra text. The date is stored as three separate
                // ints, not as the string sent to the server.
                if (result == null || !result.equals("success")) {
                    //なんらかエラーが返ってきてたら、またDB登録する
                    SqliteData.getInstance(TopActivity.this, getResources().getAssets()).insertButtonLinkAccessTemp(buttonName, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
                }
            }
        }.execute();
        return false;
    }

    /**
     * Blocking call that must run off the UI thread; buttonLinkClick calls it from doInBackground.
     * Returns the response body on HTTP 200, and null on any other status or on an exception.
     */
    public String buttonLinkAccessUpdate(String buttonName, String accessDate) {
        String result_str = null;
        // The base URL ends in "?", so the encoded query string can be appended directly.
        String url = "http://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";
        try {
            ArrayList<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("appName", "myojiSeat"));
            nameValuePairList.add(new BasicNameValuePair("buttonName", buttonName));
            nameValuePairList.add(new BasicNameValuePair("accessDate", accessDate));

            // GETパラメータをエンコード
            String encode_str = URLEncodedUtils.format(nameValuePairList, "UTF-8");

            HttpClient httpClient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(url + encode_str);
            // Sends a custom ClientName header that identifies the caller to the server.
            httpGet.setHeader("ClientName", "myojiAndroid");
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode()
                    != HttpStatus.SC_OK) {
                throw new Exception("");
            }
            //文字列に変換
            result_str = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (final Exception e) {
        }
        return result_str;
    }

    /**
     * ここから広告
     */
    @Override
    protected void onPause() {
        // Pauses the banner before the activity itself pauses, matching the resume order in
        // onResume.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner when the activity goes away; adView is the instance created in
        // onCreate, not the one from the layout.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner only after the activity has resumed.
        adView.resume();
    }

    // 画面の横幅（dp）に合わせた広告サイズを返す
    public AdSize getAdSize() {
        // Get the ad size with screen width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Screen width in dp is pixels divided by density, truncated to an int; for example, 1080
        // px at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    /**
     * Y of the last ACTION_DOWN on the apps WebView; later move, up and cancel events are pinned
     * to it.
     */
    float m_downY;
}
