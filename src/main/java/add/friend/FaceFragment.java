package add.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syvevel.adapter.FaceCollectAdapter;
import com.syvevel.im.R;
import com.syvevel.im.bean.StatusInfo;

import java.util.ArrayList;

/**
 * One page (up to eight) of the emoji images of a downloaded pack or of the user's own emojis.
 * A tap hands the picked image to the listener, which sends it as an emotion message.
 */
public class FaceFragment extends Fragment {

    public interface EmojiSelectListener {
        void onEmojiSelected(String path);
    }

    /** Static: one chat screen listens at a time, and a later call replaces the earlier one. */
    private static EmojiSelectListener listener;

    public static void setListener(EmojiSelectListener emojiSelectListener) {
        listener = emojiSelectListener;
    }

    private ArrayList<String> items = new ArrayList<>();
    private int category;

    /** The emoji images: their paths, or the pack's StatusInfo entries holding a path each. */
    public void setItems(ArrayList<?> items) {
        this.items = new ArrayList<>();
        for (Object item : items) {
            this.items.add(item instanceof StatusInfo ? ((StatusInfo) item).getMessage() : String.valueOf(item));
        }
    }

    /** The index of this page in its pack. */
    public void setCategory(int category) {
        this.category = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.gridview, container, false);
        grid.setAdapter(new FaceCollectAdapter(getActivity(), items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiSelected(items.get(position));
                }
            }
        });
        return grid;
    }
}
