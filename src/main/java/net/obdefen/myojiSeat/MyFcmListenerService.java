/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is sent with the app name as
 * request parameters through NetworkUtil, then stored in shared preferences, and an incoming data
 * message with a "message" key becomes a notification that opens TopActivity. The two paths share
 * no state in this class beyond the fixed appName.
 */
package net.obdefen.myojiSeat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

public class MyFcmListenerService extends FirebaseMessagingService {

	private static final String TAG = MyFcmListenerService.class.getSimpleName();
	/**
	 * Sent with each token as the "appName" parameter.
	 */
	String appName = "myojiSeat";

	/**
	 * プッシュトークンが更新された場合にサーバーへ送信する
	 */
	@Override
	public void onNewToken(String newToken) {
		super.onNewToken(newToken);

		Log.e("NEW_TOKEN", "token refreshed");
        // Each refresh triggers a registration request; the token itself is not logged, only that
        // it changed.
        sendRegistrationToServer(newToken);
	}

	/**
	 * FirebaseMessagingService.onMessageReceivedのオーバーライド
	 * 受信時にサブスレッドから起動されるため、UIスレッドへの処理はhandlerかtaskをつかもう
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		String from = message.getFrom();
		Map<String, String> data = message.getData();
		Log.d(TAG, "from:" + from);
		Log.d(TAG, "data:" + data.toString());
		// Only a data payload with a "message" key becomes a notification; others are ignored.
		if (data.get("message") != null) {
			sendNotification(data.get("message"));
		}
	}

	/**
	 * 受信したメッセージを含む通知を表示する
	 *
	 * @param message 受信したメッセージ
	 */
	private void sendNotification(String message){
		//Notification側からインテント宛するので、このアクティビティ内のIntentでなくてよい
		Intent intent = new Intent(this, TopActivity.class);
		//既存のTopActivityより上にあるアクティビティを終了してTopActivityに遷移する
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The title is always the app name, and the ticker joins it to the message, e.g.
		// "App:Hello".
		String title = getResources().getString(R.string.app_name);
		//インテントをペンディングインテント化する
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		//通知音のURIを取得する
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		//ビルダーを使って通知オブジェクトを生成する
		NotificationCompat.Builder notificationBuilder =
			new NotificationCompat.Builder(this,"channelId")
			//ContentTitle 通知のタイトル
			.setContentTitle(title)
			//アイコン(通知パネル、ステータスバーで表示される)
			.setSmallIcon(R.drawable.notification_transparent)
			//大きなアイコン(通知パネルで表示される)
			.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
			//ContentText 通知の本文
			.setContentText(message)
			//Ticker ステータスバーに表示されるテキスト
	        .setTicker(title + ":" + message)
			//アクションインテントの設定
			.setContentIntent(contentIntent)
			//通知を自動でキャンセルする場合
			.setAutoCancel(true);
		//NotificationManagerのインスタンスを取得
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// idはnotificationを識別するためのid番号
		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * 登録トークンをサーバーに送信し、設定ファイルに保存する
	 *
	 * @param regId The new token.
	 */
	private void sendRegistrationToServer(String regId) {
		// The address is the "https" string resource followed by a fixed path ending in "?"; the
		// regId and appName pairs are passed separately to doGetHttp.
		String url = getText(R.string.https).toString() + "push-service.example/mapp/userPushRegist.htm?";
		try {
			// ArrayListにregIdをGETパラメーターとして追加
			ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
			arrayList.add(new BasicNameValuePair("regId", regId));
			arrayList.add(new BasicNameValuePair("appName", appName));
			// Debug出力
			Log.v("regId", "regId POST!");
			NetworkUtil networkUtil = new NetworkUtil();
			//network通信 GETパラメーターをURLにつける
			networkUtil.doGetHttp(url, arrayList);

			//pref に 現在のregIdを保存しておく
			// 設定ファイルのインスタンス生成
			SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			// 設定ファイルの編集クラスのインスタンス生成
			SharedPreferences.Editor edit = pref.edit();
			// The token is stored only after doGetHttp returns without throwing; "unRegCheck" is
			// reset to an empty string at the same time.
			edit.putString("oldregId", regId);
			edit.putString("unRegCheck", "");

			edit.commit();

		} catch (Exception e) {
			// Any failure is printed and swallowed, so onNewToken gets no error and the
			// preferences keep their earlier values.
			e.printStackTrace();
		}
	}

}
