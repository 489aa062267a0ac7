/*
 * Shows an image downloaded from the URL in the "imageUrl" extra and collects a line of text typed
 * under it, handing that text back to the caller. onCreate starts an OkHttp bitmap request whose
 * callback stores the bitmap in the shared bitmap field and draws it in the PhotoView. The send
 * button is enabled only while the field has text, and a tap returns the trimmed text as the
 * "capcha" extra with result code 2. onDestroy recycles the stored bitmap.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.log.Logger;
import app.http.HttpUtils;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.utils.ToastUtils2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

public class HeadImageShowerAcforPiccha extends Activity {

	private String logTag = "HeadImageShowerAc";
	private PhotoView photoView;
	private Bitmap bitmap;
	private String imageUrl;
	private EditText editText;
	private Button Mysend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower2);
		photoView = (PhotoView) findViewById(R.id.head_shower2);
		editText = (EditText) findViewById(R.id.chatting_yjbcard_edit2);
		Mysend = (Button) findViewById(R.id.chatting_yjbcard_send2);
		final Intent intent = getIntent();
		imageUrl = intent.getStringExtra("imageUrl");
		Logger.log(logTag,"imageUrl=" + imageUrl);
		photoView.setBackgroundResource(R.drawable.loading_pic2);
		OkHttpUtils.get().url(imageUrl).build().execute(new BitmapCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// On failure the loading background stays and only a toast reports it.
				Logger.log(logTag, "captcha load failed: " + e);
				ToastUtils2.showToast(getApplicationContext(), getResources().getString(R.string.load_failed));
			}

			@Override
			public void onResponse(Bitmap response, int id) {
				showBitmap(response, id);
			}

			public void showBitmap(Bitmap bitmap1, int id) {
				// onDestroy nulls photoView, so a response arriving after the activity is gone is
				// dropped here instead of drawn into a released view.
				if (photoView == null) {
					return;
				}
				// Kept in the field so onDestroy can recycle it.
				bitmap = bitmap1;
				photoView.setImageBitmap(bitmap);
				photoView.invalidate();
			}
		});

editText.addTextChangedListener(new TextWatcher() {
	

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Runs on every edit: any non-empty text, even only spaces, enables the button, and the
        // click handler below trims and rejects the all-space case with a toast.
        if(!TextUtils.isEmpty(editText.getText().toString())){
        	Mysend.setBackgroundResource(R.drawable.chatting_send_pressed);
        	Mysend.setEnabled(true);
        }
        else{
        	Mysend.setEnabled(false);
        	Mysend.setBackgroundResource(R.drawable.chatting_send_normal);
        } 
    }

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	
});
Mysend.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        try {
        	if(!TextUtils.isEmpty(editText.getText().toString().trim())){
        		// putExtra adds to the launching intent and returns it, so the extras the caller
        		// sent, including imageUrl, come back alongside capcha.
        		setResult(2,intent.putExtra("capcha", editText.getText().toString().trim()));
				finish();
        	}else{
        		ToastUtils2.showToast(getApplicationContext(),getResources().getString(R.string.input_content_em));
        	}
        } catch (Exception e) {
        	Logger.log(logTag,e.toString());
        }
    }
});	
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches that no child view consumes close the screen without setting a result, so the
    	// caller gets the default canceled result.
    	finish();
    	return true;
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
		// Recycling frees the pixel memory at once; the field is nulled so nothing later draws the
		// recycled bitmap.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap = null;
		}
		if(photoView!=null)photoView = null;
		}catch (Exception e){
			Logger.log(logTag,e.toString());
		}
	}

	/**
	 * Downloads the bytes on a background thread and decodes them into the shared bitmap field,
	 * then draws it on the UI thread; a failed download or decode is only logged.
	 */
	class ImageDecodeTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			try {
				byte[] data = HttpUtils.downloadBytes(urls[0]);
				Logger.log(logTag,"data=" + data);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				Logger.log(logTag,"----------" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Skipped while the shared field is null, for example when decoding failed and no
				// earlier load set it.
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
					photoView.invalidate();
				}
			} catch (Exception e) {
				Logger.log(logTag,e.toString());
			}
		}
	}
}
