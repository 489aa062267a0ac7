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
import com.syvevel.im.YjbApplication;

import java.util.ArrayList;

/**
 * One of the seven pages (Face01 to Face07) of the collected emotions panel: page n shows the
 * collected emotions n*8 to n*8+7, and a tap hands the picked one to the screen holding it.
 */
abstract class FacePage extends Fragment {

    static final int PAGE_SIZE = 8;

    private final int page;

    FacePage(int page) {
        this.page = page;
    }

    /** Passes the picked emotion to the activity when it listens for this page. */
    abstract void select(String path);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> items = new ArrayList<>();
        ArrayList<String> all = YjbApplication.messageDao == null ? null : YjbApplication.messageDao.getCollectedEmojis();
        if (all != null) {
            for (int i = page * PAGE_SIZE; i < all.size() && i < (page + 1) * PAGE_SIZE; i++) {
                items.add(all.get(i));
            }
        }
        GridView grid = (GridView) inflater.inflate(R.layout.gridview, container, false);
        grid.setAdapter(new FaceCollectAdapter(getActivity(), items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(items.get(position));
            }
        });
        return grid;
    }
}
