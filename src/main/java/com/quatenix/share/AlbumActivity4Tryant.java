/*
 * Shows every image from all album folders in one grid and lets the user pick up to nine of them
 * into the shared selection list BitmapLoader.imageItems. onCreate builds the views, attaches the
 * check listener and sets the button state, in that order. Each check change edits the shared list
 * and refreshes the Finish count and the button styling. Finish closes the screen and notifies a
 * weakly held OnFinishListener, and Preview opens the gallery screen on the selection. onDestroy
 * empties the shared selection and unregisters the refresh receiver.
 */
package com.quatenix.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvevel.im.R;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AlbumActivity4Tryant extends Activity {
    private GridView gridView;
    private ImageGridAdapter adapter;
    private Button backButton;
    private Button cancelButton;
    private Intent intent;
    private Button previewButton;
    private Button finishButton;
    /**
     * Static, so the folder list loaded by initViews can be read from other classes; it is
     * replaced on every onCreate.
     */
    public static List<ImageFolder> folders;
    private ArrayList<ImageItem> imageItems;
    private TextView emptyText;
    private AlbumHelper albumHelper;
    /**
     * Placeholder decoded from the no-pictures drawable on each onCreate and kept static for other
     * classes to read.
     */
    public static Bitmap emptyBitmap;
    
    /**
     * Held weakly, so registering a listener here does not keep it alive; if it has been collected
     * by the time Finish is pressed, no notification is sent.
     */
    public static WeakReference<OnFinishListener> callback;
    
 // 注册一个广播
    BroadcastReceiver refreshReceiver= new BroadcastReceiver() {  
    
      // Redraws the grid whenever the data.broadcast.action broadcast arrives, so cells are
      // rebuilt from the current item and selection lists.
      public void onReceive(Context context, Intent intent) {  
            adapter.notifyDataSetChanged();
          }  
};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        // Initialised before the placeholder lookup below, which resolves the drawable by name
        // through ResourceHelper.
        ResourceHelper.init(getApplicationContext());
        setContentView(R.layout.plugin_camera_album);
        IntentFilter intentFilter = new IntentFilter("data.broadcast.action");  
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);
        
        emptyBitmap = BitmapFactory.decodeResource(getResources(), ResourceHelper.getDrawableId("plugin_camera_no_pictures"));
        initViews();
        initListeners();
        // Runs last because it styles previewButton and finishButton, which are only looked up
        // inside initViews.
        updateButtons();
    }
    
    public static void setCallback(OnFinishListener fnshCallback) {
    	callback = new WeakReference<OnFinishListener>(fnshCallback);
    }

    private void initViews() {
        albumHelper = new AlbumHelper();
        albumHelper.init(getApplicationContext());
        // Flattens every folder's images into one list in folder order, so a grid position maps
        // directly to imageItems.get(pos) in the check listener.
        folders = albumHelper.getFolders(false);
        imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < folders.size(); i++) {
            imageItems.addAll(folders.get(i).images);
        }

        backButton = (Button) findViewById(R.id.back);
        cancelButton = (Button) findViewById(R.id.cancel);
        previewButton = (Button) findViewById(R.id.preview);
        gridView = (GridView) findViewById(R.id.myGrid);
        emptyText = (TextView) findViewById(R.id.myText);
        finishButton = (Button)findViewById(R.id.ok_button);
        
        cancelButton.setOnClickListener(new CancelClickListener());
        backButton.setOnClickListener(new BackClickListener());
        previewButton.setOnClickListener(new PreviewClickListener());
        
        intent = getIntent();
        intent.getExtras();
        
        adapter = new ImageGridAdapter(this, imageItems,BitmapLoader.imageItems);
        gridView.setAdapter(adapter);
        // When the adapter reports no items, the grid is hidden and emptyText is shown in its
        // place.
        gridView.setEmptyView(emptyText);
        // The label carries the current selection size, e.g. the finish string followed by (3)
        // when three images are chosen.
        finishButton.setText(getResources().getString(R.string.finish)+"("+BitmapLoader.imageItems.size()+")");
    }

    private void initListeners() {
        adapter.setCheckListener(new ImageGridAdapter.CheckListener() {
            public void onCheckChanged(ToggleButton ck, int pos, boolean isChecked, Button chooseBt) {
                // Limit of nine: once the shared list holds nine or more, any toggle is forced
                // back to unchecked. If the tapped item was already selected it is removed, which
                // is how the user can still deselect at the limit (nine becomes eight, no toast);
                // otherwise the tap was an attempt to add a tenth and the beyond-limit toast is
                // shown.
                if (BitmapLoader.imageItems.size() >= 9 ) {
                	ck.setChecked(false);
                	chooseBt.setVisibility(View.GONE);
                    if (!deselectItem(imageItems.get(pos))) {
                    	ToastUtils2.showToast(AlbumActivity4Tryant.this,getResources().getString(R.string.beyond_pic));
                    }
                    return;
                }
                
                // Below the limit, the toggle's new state decides: checked appends the item, and
                // unchecked removes its first occurrence from the shared list.
                if (isChecked) {
                	chooseBt.setVisibility(View.VISIBLE);
                	BitmapLoader.imageItems.add(imageItems.get(pos));
                	finishButton.setText(getResources().getString(R.string.finish)+"("+BitmapLoader.imageItems.size()+")");
                } else {
                	BitmapLoader.imageItems.remove(imageItems.get(pos));
                	chooseBt.setVisibility(View.GONE);
                	finishButton.setText(getResources().getString(R.string.finish)+"("+BitmapLoader.imageItems.size()+")");
                }
                // Re-applies the enabled or disabled look, since the selection may have gone from
                // zero to one or back to zero.
                updateButtons();

            }
        });
        
        finishButton.setOnClickListener(new FinishClickListener());
    }
    
    /**
     * Returns true only when the item was in the selection and has been removed, updating the
     * Finish count; false leaves the list and the label unchanged.
     */
    private boolean deselectItem(ImageItem item) {
        boolean r = false;
        if (BitmapLoader.imageItems.contains(item)) {
            BitmapLoader.imageItems.remove(item);
            finishButton.setText(getResources().getString(R.string.finish)+"("+BitmapLoader.imageItems.size()+")");
            r = true;
        }

        return r;
    }

    /**
     * Preview and Finish are clickable only with at least one selection; with zero they are
     * unpressed, unclickable and greyed, and the label reads (0).
     */
    public void updateButtons() {
        if (BitmapLoader.imageItems.size() > 0) {
        	finishButton.setText(getResources().getString(R.string.finish)+"("+BitmapLoader.imageItems.size()+")");
        	previewButton.setPressed(true);
        	finishButton.setPressed(true);
        	previewButton.setClickable(true);
        	finishButton.setClickable(true);
        	finishButton.setTextColor(Color.WHITE);
        	previewButton.setTextColor(Color.parseColor("#ff783d"));
        } else {
        	finishButton.setText(getResources().getString(R.string.finish)+"("+BitmapLoader.imageItems.size()+")");
        	previewButton.setPressed(false);
        	previewButton.setClickable(false);
        	finishButton.setPressed(false);
        	finishButton.setClickable(false);
        	finishButton.setTextColor(Color.parseColor("#E1E0DE"));
        	previewButton.setTextColor(Color.parseColor("#b1b1b1"));
        }
    }

    private class BackClickListener implements View.OnClickListener {
      //返回
    	
        public void onClick(View v) {
            finish();
        }
    }

    private class CancelClickListener implements View.OnClickListener {
      //取消按钮

        public void onClick(View v) {
            finish();
        }

    }
    
    private class FinishClickListener implements View.OnClickListener {
        //确定按钮

          public void onClick(View v) {
              // finish() only schedules the close, so the listener is still called while this
              // activity exists.
              finish();
              if (callback != null && callback.get() != null) {
            	  callback.get().onFinish();
              }
          }

      }

    private class PreviewClickListener implements View.OnClickListener {
     //预览按钮

        public void onClick(View view) {
            // Reuses the Intent that launched this screen, so its original extras travel to the
            // gallery along with position set to the string 1.
            if (BitmapLoader.imageItems.size() > 0) {
                intent.putExtra("position", "1");
                intent.setClass(AlbumActivity4Tryant.this, GalleryActivity4Tryant.class);
                startActivity(intent);
            }
        }

    }
    
    /**
     * Orders images by name with String.compareTo, which is lexicographic and case-sensitive; both
     * arguments must be ImageItem or the cast throws.
     */
    class NameComparator implements Comparator {
	    public int compare(Object a, Object b) {
	        return compareItems((ImageItem) a, (ImageItem) b);
	    }
	    
	    public int compareItems(ImageItem a, ImageItem b) {
	        return a.name.compareTo(b.name);
	    }
	}
    
    public interface OnFinishListener {
        void onFinish();
    }

    @Override
    protected void onRestart() {
        // Refreshes the buttons when the screen comes back, since the static selection list can
        // change while it is stopped.
        updateButtons();
        super.onRestart();	
    }
    
    @Override
    protected void onDestroy() {
    	// Clearing the static selection list here means no chosen images carry over to the next
    	// time this screen opens.
    	super.onDestroy();
    	//并释放内存
    	BitmapLoader.imageItems.clear();
    	if (albumHelper != null)
    		albumHelper = null;
    	if (imageItems != null) {
    		imageItems.clear();
    		imageItems = null;
    	}
    	// Matches the registerReceiver call in onCreate.
    	if (refreshReceiver != null)
    		unregisterReceiver(refreshReceiver);
    }
}
