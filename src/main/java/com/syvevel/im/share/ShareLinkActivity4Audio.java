/*
 * Shows a share dialog for an audio file that another app hands over with ACTION_SEND, showing the
 * file name and size plus an optional note field. onCreate sets up a portrait, title-less,
 * transparent window and makes sure the pic_video app folder exists, then passes the launching
 * intent to handleIntent. handleIntent turns the EXTRA_STREAM Uri into a file path through the
 * media store, stores it in audioPath and wires both buttons. Each button forwards the path, the
 * shown name, the size and any note to a friend or group picker screen, then closes this one.
 */
package com.syvevel.im.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.FileSizeUtils;

import java.io.File;

public class ShareLinkActivity4Audio extends Activity {


	/**
	 * Set by createPicDir to the pic_video folder under the app directory.
	 */
	private String picVideoDir;


	private TextView nameView;// 名称


	private EditText contentInput;// 内容


	private String fileUrl;


	private String audioDir;


	private Button friendButton;
	private Button groupButton;

	private LinearLayout noteLayout;



	private String audioPath;

	private TextView sizeView;


	private static final String TAG = "ShareLinkActivity4Audio";

	/**
	 * Columns asked for by queryFilePath, of which only DATA is read.
	 */
	private final String[] audioProjection = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA };


	private final String[] imageProjection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT};
	private String lastUrl=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/************** 锁定竖屏 *********/
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.forward_dialog4audio);

		friendButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_friend);
		groupButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_group);

		nameView=(TextView)findViewById(R.id.audio_name);//名称

		contentInput=(EditText)findViewById(R.id.content);//添加文字内容

		noteLayout = (LinearLayout)findViewById(R.id.note);
		sizeView= (TextView)findViewById(R.id.audio_size);
		// Runs before handleIntent, so the folder exists even if handleIntent closes the screen.
		createPicDir();
		Intent intent = getIntent();
		String action = intent.getAction();

		Logger.log(TAG, "type=" + intent.getType());
		Logger.log(TAG, "action=" + action);
		// Logs the EXTRA_STREAM extra, which the launching intent may not carry.
		Logger.log(TAG, "audio地址----" + intent.getParcelableExtra(Intent.EXTRA_STREAM));
		handleIntent(intent);
	}

	/**
	 * 根据Uri获取文件绝对路径
	 */
	private String queryFilePath(Uri uri)
	{
		Cursor cursor = null;
		try {
			// Asks the content resolver for the row behind the shared Uri, which works for
			// media-store Uris that expose the audio columns.
			cursor = this.getContentResolver().query(uri,
					audioProjection, null, null, null);
			if (cursor == null) {
				Logger.log(TAG, "Deviant logic.");
				return null;
			} else {
				// An empty result gives null, and handleIntent then closes the screen.
				if (!cursor.moveToFirst()) {
					Log.d(TAG, "Cursor no data.");
					return null;
				}
				return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The finally block closes the cursor on every path, the early returns included.
			if (cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Name and size are filled in only for ACTION_SEND with an audio/ type. Any exception is
	 * logged and closes the screen.
	 */
	private void handleIntent(Intent intent) {
		try {
			final String action = intent.getAction();
			final String type = intent.getType();
			final StringBuffer fileName=new StringBuffer();
			final StringBuffer content=new StringBuffer();
			if (action.equals(Intent.ACTION_SEND) && type != null) {

				if (type.startsWith("audio/")) {
					Log.e("ShareLinkActivity4Audio", "音频文件");
					Logger.log(TAG, "音频地址----" + intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
					String path = queryFilePath(Uri.parse(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString()));
					Log.e("ShareLinkActivity4Audio", "音频文件----------->" + path);
					if (path == null) { finish(); return; }
					if (path.startsWith("file://")) audioPath = path.substring(7);
					else audioPath = path;
					// Takes the text after the last slash, e.g. "/sdcard/Music/a.mp3" gives
					// "a.mp3"; with no slash, lastIndexOf is -1 and the whole path is kept.
					String name = audioPath.substring(audioPath.lastIndexOf("/")+1);
					nameView.setText("文件名：" + name);
					// The size is computed again on each button click, so the size sent on
					// reflects the file at that moment.
					sizeView.setText("文件大小：" + FileSizeUtils.getSizeIn(audioPath, 3) + "M");
					Logger.log(TAG, "音频地址2---" + audioPath);
				}
			}
			// Both listeners are set whatever the branch above did, but they act only when the
			// type starts with audio/.
			friendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (type.startsWith("audio/")) {
						Intent intent = new Intent(ShareLinkActivity4Audio.this, ShareSelectFriendInfoActivity4Audio.class);
						// The filename extra is the label text, so it carries the "文件名：" prefix
						// and not just the bare name.
						intent.putExtra("filename", nameView.getText().toString().trim());
						intent.putExtra("url", audioPath);
						intent.putExtra("filesize", String.valueOf(FileSizeUtils.getSizeIn(audioPath, 3)));
						// The note is added only when its trimmed text is non-empty, yet the
						// untrimmed text is what gets sent.
						if (!TextUtils.isEmpty(contentInput.getText().toString().trim())) {
							intent.putExtra("content", contentInput.getText().toString());
						}
						startActivity(intent);
						// Finishing after the start means Back does not return to this dialog.
						finish();
					}

				}

			});
			groupButton.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					if (type.startsWith("audio/")) {
						Intent intent = new Intent(ShareLinkActivity4Audio.this, ShareSelectGroupInfoActivity4Audio.class);
						intent.putExtra("url", audioPath);
						intent.putExtra("filename", nameView.getText().toString().trim());
						intent.putExtra("filesize", String.valueOf(FileSizeUtils.getSizeIn(audioPath, 3)));
						if (!TextUtils.isEmpty(contentInput.getText().toString().trim())) {
							intent.putExtra("content", contentInput.getText().toString());
						}
						startActivity(intent);
						finish();
					}
				}

			});
		} catch (Exception e) {


			// Reached, for example, when the intent has no action or no EXTRA_STREAM, which turns
			// the missing value into an exception here.
			Logger.log(TAG, e.toString());
			finish();
		}

	}

	private void createPicDir() {
		picVideoDir = FileUtils.getAppDir() + "/pic_video/";
		File dir = new File(picVideoDir);
		if (!dir.exists()) {
			// mkdirs also creates missing parent folders; its result is not checked.
			dir.mkdirs();
		}
	}


}
