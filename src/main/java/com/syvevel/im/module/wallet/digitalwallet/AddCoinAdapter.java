/*
 * Backs a list where each row shows a coin's code twice and an on/off toggle whose state comes
 * from the coin's volume string, with "0" meaning off. Tapping a toggle sends the coin code to the
 * "api/wallet.php" endpoint through a new ChangeCoinbagStatusPresenter, and the row does not
 * change right away. Only when that presenter reports success does the adapter flip the volume
 * locally between "0" and "1" and redraw. On success or error it shows the reply's "message" text
 * and releases that presenter.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.tools.ToggleButton;
import com.syvevel.im.R;
import com.syvevel.im.Presenter.ChangeCoinbagStatusPresenter;
import com.syvevel.im.Presenter.view.ChangeCoinbagStatusCallback;
import com.syvevel.im.bean.MyCoin;

import java.util.List;

public class AddCoinAdapter extends BaseAdapter {

    private Context context;
    private List<MyCoin> coins;

    /**
     * Holds the most recently started request; a callback clears it only while it still points to
     * that callback's own presenter.
     */
    private ChangeCoinbagStatusPresenter presenter;

    public AddCoinAdapter(Context context, List<MyCoin> coins){
        this.context = context;
        this.coins = coins;
    }
    @Override
    public int getCount() {
        return coins.size();
    }

    @Override
    public Object getItem(int position) {
        return coins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_coin_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name1);
            holder.symbolText = (TextView) convertView.findViewById(R.id.tv_name2);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.tb_on_off);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(coins.get(position).getCoinCode());
        holder.symbolText.setText(coins.get(position).getCoinCode());
        // Volume must be non-null; exactly "0" turns the toggle off, and any other text, such as
        // "1" or "0.5", turns it on.
        if(coins.get(position).getVolume().equals("0")){
            holder.toggleButton.setToggleOff();
        }else{
            holder.toggleButton.setToggleOn();
        }

        // The listener is set on every bind, not just on inflate, because a recycled row must
        // report the position it now shows.
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCoinStatus(position);
            }
        });
        return convertView;
    }

    private class ViewHolder{
        TextView nameText, symbolText;
        ToggleButton toggleButton;
    }

    private void toggleCoinStatus(final int position){
        // A one-slot array lets the anonymous callback reach the presenter built in this same
        // statement, which a plain local variable could not.
        final ChangeCoinbagStatusPresenter[] own = new ChangeCoinbagStatusPresenter[1];
        presenter = own[0] = new ChangeCoinbagStatusPresenter(new ChangeCoinbagStatusCallback() {
            @Override
            public void onSuccess(String result) {
                Toast.makeText(context, JsonHelper.getString2(result,"message"),Toast.LENGTH_SHORT).show();
                if(coins.get(position).getVolume().equals("0")){
                    // Flips from the local value, not from the server reply: "0" becomes "1", and
                    // anything else becomes "0".
                    coins.get(position).setVolume("1");
                }else{
                    coins.get(position).setVolume("0");
                }
                notifyDataSetChanged();
                if(own[0] != null){
                    own[0].release();
                    // A second tap may already have replaced the field with a newer presenter, and
                    // that one must not be dropped.
                    if(presenter == own[0]){
                        presenter = null;
                    }
                    own[0] = null;
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, JsonHelper.getString2(error,"message"),Toast.LENGTH_SHORT).show();
                if(own[0] != null){
                    own[0].release();
                    if(presenter == own[0]){
                        presenter = null;
                    }
                    own[0] = null;
                }
            }
        },coins.get(position).getCoinCode(),"api/wallet.php");
        own[0].execute();
    }
}
