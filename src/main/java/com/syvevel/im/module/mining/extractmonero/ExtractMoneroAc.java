/*
 * Activity that lets a user withdraw XMR to a bound address or claim hashes, switching between the
 * two forms through a two-page banner ViewPager. On creation it starts three separate requests
 * (minimum amount and status, bound address, balance). Their callbacks fill the shared fields
 * minGold, status, downUrl, bindAddress and balanceXmr and update the views, and the forms read
 * those fields later. The status value decides whether the withdraw tab shows the bind tip or the
 * address form, and both banner taps and page swipes re-apply that choice. Each submit builds a
 * one-shot task whose success callback opens a detail activity, and onDestroy cancels and clears
 * each task field still set.
 */
package com.syvevel.im.module.mining.extractmonero;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.net.GetBindTransAddrRequest;
import com.syvevel.net.GetPhoneGoldValRequest;
import com.syvevel.net.WithdrawnMhashGoldTask;
import com.syvevel.net.WithdrawnXmrGoldTask;
import com.syvevel.async.ApiRequest;
import com.zhy.magicviewpager.transformer.AlphaPageTransformer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提广印象币（XMR）页面
 */

public class ExtractMoneroAc extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private String logTag = ExtractMoneroAc.class.getSimpleName();
    private ImageView backButton;
    private LinearLayout tipLayout;//提示布局
    private TextView bindAddrText;
    private Button bindSubmitButton;
    private ScrollView addrScroll;//提币地址布局
    private TextView addrText;
    private Button unbindButton;
    private EditText addrNumInput;
    private TextView balanceText;
    private TextView minText;
    private Button addrSubmitButton;
    private ScrollView claimScroll;//领取广印象页面
    private EditText hashIdInput;
    private EditText hashNumInput;
    private Button claimButton;
    private ViewPager pager;
    /**
     * Drawable ids for the two pages, in page order. The code always replaces it with a new
     * two-element array, so getCount stays 2. Only pages instantiated after a swap use the new
     * ids.
     */
    private int[] banners;//广告页面
    private ImageView dot1;
    private ImageView dot2;
    private GetPhoneGoldValRequest goldTask;
    private GetBindTransAddrRequest bindAddrTask;
    private ApiRequest balanceTask;
    private WithdrawnXmrGoldTask withdrawTask;
    private WithdrawnMhashGoldTask claimTask;
    /**
     * Decimal string taken from data.min_gold. onClick parses it with Float.valueOf, and while it
     * is null or empty a withdraw tap does nothing.
     */
    private String minGold;//最小提币金额
    /**
     * Taken from data.status. "0" shows the bind tip and "1" shows the address form on the
     * withdraw tab; any other value, including null before the response, leaves panel visibility
     * unchanged.
     */
    private String status;
    /**
     * Read when a withdraw request is built and passed to the detail screen. The unbind dialog
     * opens only while this is non-empty.
     */
    private String bindAddress;//获取已绑定的地址
    /**
     * Taken from data.down_url; shown in brackets in bindAddrText and copied to the clipboard by
     * the long-press popup.
     */
    private String downUrl;
    private String balanceXmr;//当前可用广印象余额
    private PopupWindow copyPopup;//复制文本按钮popupWindow
    /**
     * Set false on each ACTION_DOWN and true by the long-click handler, so the touch listener
     * consumes only the ACTION_UP that ends a long press.
     */
    private boolean canCopy = true;// 长按后拦截抬起事件

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so any locale it applies is in place when the layout and its
        // strings are inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_extract_monero);
        // initViews must run first, because every later step dereferences the view fields it
        // assigns.
        initViews();
        initBanner();
        initCopyListeners();
        // These three requests are independent and their callbacks may arrive in any order; each
        // writes only its own fields and views.
        loadMinGold();
        loadBindAddress();
        loadBalance();
    }

    //初始化视图
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.extract_monero_back);
        tipLayout = (LinearLayout) findViewById(R.id.lin_extract_monero_tip);
        bindAddrText = (TextView) findViewById(R.id.extract_monero_bind_addr);
        bindSubmitButton = (Button) findViewById(R.id.extract_monero_bind_sub);
        addrScroll = (ScrollView) findViewById(R.id.sc_extract_monero_addr);
        addrText = (TextView) findViewById(R.id.extract_monero_addr);
        unbindButton = (Button) findViewById(R.id.extract_monero_addr_unbind);
        addrNumInput = (EditText) findViewById(R.id.extract_monero_addr_num);
        balanceText = (TextView) findViewById(R.id.extract_monero_addr_balance);
        minText = (TextView) findViewById(R.id.extract_monero_addr_min);
        addrSubmitButton = (Button) findViewById(R.id.extract_monero_addr_sub);
        claimScroll = (ScrollView) findViewById(R.id.sc_extract_monero_claim);
        hashIdInput = (EditText) findViewById(R.id.extract_monero_hash_id);
        hashNumInput = (EditText) findViewById(R.id.extract_monero_hash_num);
        claimButton = (Button) findViewById(R.id.extract_monero_claim);
        pager = (ViewPager) findViewById(R.id.horizon_pager);
        dot1 = (ImageView) findViewById(R.id.extract_monero_dot1);
        dot2 = (ImageView) findViewById(R.id.extract_monero_dot2);

        // All five buttons share this activity's onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        bindSubmitButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        addrSubmitButton.setOnClickListener(this);
        claimButton.setOnClickListener(this);
    }

    //初始化广告页面
    private void initBanner() {
        banners = new int[]{R.drawable.monero_extract_banner_big, R.drawable.monero_claim_banner_small};
        // With only two pages, a limit of 1 keeps both pages instantiated at all times.
        pager.setOffscreenPageLimit(1);//预加载
        // Gap in pixels between adjacent pages.
        pager.setPageMargin(20);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new ImageView is built for each instantiation, and its click handler captures
                // this position as final.
                ImageView bannerImage = new ImageView(ExtractMoneroAc.this);
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                bannerImage.setImageResource(banners[position]);
                container.addView(bannerImage);
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.log(logTag, "This page was clicked=" + position);
                        // Tapping a page applies the same state as onPageSelected and then scrolls
                        // to that page. This lets a tap on the narrower neighbour, visible at the
                        // side, switch forms.
                        if (position == 0) {//当前显示大广告的时候
                            dot1.setImageResource(R.drawable.monero_dot_big);
                            dot2.setImageResource(R.drawable.monero_dot_small);
                            banners = new int[]{R.drawable.monero_extract_banner_big, R.drawable.monero_claim_banner_small};
                            if ("0".equals(status)) {
                                tipLayout.setVisibility(View.VISIBLE);
                                addrScroll.setVisibility(View.GONE);
                                claimScroll.setVisibility(View.GONE);
                            }
                            if ("1".equals(status)) {
                                tipLayout.setVisibility(View.GONE);
                                addrScroll.setVisibility(View.VISIBLE);
                                claimScroll.setVisibility(View.GONE);
                            }
                            // When the pager is already on this page, setCurrentItem changes
                            // nothing; otherwise onPageSelected fires and reapplies the same
                            // state.
                            pager.setCurrentItem(0);
                        }
                        // The claim page shows the claim form whatever the status, hiding both
                        // withdraw panels.
                        if (position == 1) {//当前显示大广告的时候
                            dot1.setImageResource(R.drawable.monero_dot_small);
                            dot2.setImageResource(R.drawable.monero_dot_big);
                            banners = new int[]{R.drawable.monero_extract_banner_small, R.drawable.monero_claim_banner_big};
                            tipLayout.setVisibility(View.GONE);
                            addrScroll.setVisibility(View.GONE);
                            claimScroll.setVisibility(View.VISIBLE);
                            pager.setCurrentItem(1);
                        }
                    }
                });

                return bannerImage;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Object is the ImageView returned by instantiateItem, so removing it undoes the
                // addView.
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return banners.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match test.
                return view == object;
            }

            @Override
            public float getPageWidth(int position) {//设置页面宽度比例
                // Each page takes 70% of the pager width, so the other page peeks in beside it.
                // getCount is always 2, so the fallback of full width is reached only if more
                // banners are added.
                if (position == 0 || position == 1) {
                    return 0.7f;
                }
                return 1;
            }
        });
        // true draws pages in reverse order while the transformer fades them as they scroll.
        pager.setPageTransformer(true, new AlphaPageTransformer());//设置翻页效果
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.log(logTag, "--------onPageScrollStateChanged state=" + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logger.log(logTag, "--------onPageScrolled position=" + position);
    }

    @Override
    public void onPageSelected(int position) {
        Logger.log(logTag, "--------onPageSelected position=" + position);
        // On a swipe to page 0, the dots and withdraw panels follow status. If status has not
        // arrived yet, neither branch runs and the previous panel stays visible.
        if (position == 0) {//当前显示大广告的时候
            dot1.setImageResource(R.drawable.monero_dot_big);
            dot2.setImageResource(R.drawable.monero_dot_small);
            // Swaps which image is big for pages created later; the two already-created ImageViews
            // keep their current drawables.
            banners = new int[]{R.drawable.monero_extract_banner_big, R.drawable.monero_claim_banner_small};
            if ("0".equals(status)) {
                tipLayout.setVisibility(View.VISIBLE);
                addrScroll.setVisibility(View.GONE);
                claimScroll.setVisibility(View.GONE);
            }
            if ("1".equals(status)) {
                tipLayout.setVisibility(View.GONE);
                addrScroll.setVisibility(View.VISIBLE);
                claimScroll.setVisibility(View.GONE);
            }
        }
        // Page 1 always shows the claim form, independent of status.
        if (position == 1) {//当前显示大广告的时候
            dot1.setImageResource(R.drawable.monero_dot_small);
            dot2.setImageResource(R.drawable.monero_dot_big);
            banners = new int[]{R.drawable.monero_extract_banner_small, R.drawable.monero_claim_banner_big};
            tipLayout.setVisibility(View.GONE);
            addrScroll.setVisibility(View.GONE);
            claimScroll.setVisibility(View.VISIBLE);
        }
    }

    //给下载地址添加复制功能,长按出现“复制地址”按钮，点击之后，可将内容复制到剪切板
    private void initCopyListeners() {
        bindAddrText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Set true here so the ACTION_UP that ends this long press is consumed by the
                // touch listener.
                canCopy = true;
                // A new popup is inflated on each long press, and copyPopup is pointed at the
                // newest one.
                View popupview = LayoutInflater.from(ExtractMoneroAc.this).inflate(R.layout.layout_extract_monero_copy_addr_popu, null);
                Button copy = (Button) popupview.findViewById(R.id.btn_extract_monero_copy_addr);
                //初始化PopupWindow
                copyPopup = new PopupWindow(popupview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // 设置外部可点击
                copyPopup.setBackgroundDrawable(new BitmapDrawable());
                // Measuring with zero, that is UNSPECIFIED, specs gives the popup its natural size
                // before it is shown, which the offsets below need.
                popupview.measure(0, 0);
                int[] arr = new int[2];
                view.getLocationOnScreen(arr);
                // 弹窗水平居中显示在地址文本上方
                int xoffSet = Math.abs(copyPopup.getContentView().getMeasuredWidth() - bindAddrText.getWidth()) / 2;
                // showAsDropDown places the popup below the anchor, so shifting up by both heights
                // puts it above. A 80 px popup on a 50 px text gives -130.
                int yoffSet = -(copyPopup.getContentView().getMeasuredHeight() + bindAddrText.getHeight());
                // Gravity.START aligns the popup's start edge with the anchor's start before the
                // offsets are added.
                PopupWindowCompat.showAsDropDown(copyPopup, bindAddrText, xoffSet, yoffSet, Gravity.START);

                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //获取剪贴板管理器：
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies downUrl, not the bound address. Before the minimum-amount
                        // response it is null.
                        clipboardManager.setText(downUrl);
                        Toast.makeText(ExtractMoneroAc.this, getResources().getString(R.string.replicating), Toast
                                .LENGTH_SHORT).show();
                        copyPopup.dismiss();
                    }
                });
                // Returns false, so the long click is reported as unconsumed. Suppressing the
                // following lift relies on canCopy in the touch listener.
                return false;
            }
        });
        //下载地址触摸事件
        bindAddrText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on ACTION_UP after a long press stops the TextView's own lift
                // handling; other events pass through.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return canCopy;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each new press starts as not-a-long-press until onLongClick sets the flag.
                    canCopy = false;
                }
                return false;
            }
        });
    }

    //获取最小提币金额
    private void loadMinGold() {
        goldTask = new GetPhoneGoldValRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "2", YjbApplication.getInstance()
                .getSpUtil().getToken(), "Android", "api/user.php");
        goldTask.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // data is extracted separately for each key. If any step throws, the fields
                    // assigned before it keep their new values and the later ones keep their old
                    // values.
                    minGold = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "min_gold");
                    status = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "status");
                    downUrl = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "down_url");
                    // Wraps the URL in full-width brackets.
                    bindAddrText.setText("（" + downUrl + "）");
                    // Example: min_gold "0.05" is shown as the at_least text, then 0.05, then the
                    // coin-name text.
                    minText.setText(getResources().getString(R.string.at_least) + minGold + getResources().getString(R.string.monroe_coins));
                    // Same status rule as onPageSelected, applied when the response lands
                    // whichever page is current.
                    if ("0".equals(status)) {
                        tipLayout.setVisibility(View.VISIBLE);
                        addrScroll.setVisibility(View.GONE);
                        claimScroll.setVisibility(View.GONE);
                    }
                    if ("1".equals(status)) {
                        tipLayout.setVisibility(View.GONE);
                        addrScroll.setVisibility(View.VISIBLE);
                        claimScroll.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "getPhoneGoldVal onSuccess Exception=" + e.toString());
                }

            }
        });

        // Errors are only logged, so minGold and status stay null and withdraw taps do nothing.
        goldTask.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    String message = JsonHelper.getString2(response, "message");
                    Logger.log(logTag, "getPhoneGoldVal setError message=" + message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "getPhoneGoldVal setError Exception=" + e.toString());
                }
            }
        });
        goldTask.startRequest();
    }

    //获取已经绑定的提币地址
    private void loadBindAddress() {
        bindAddrTask = new GetBindTransAddrRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "2", YjbApplication.getInstance
                ().getSpUtil().getToken(), "Android", "api/coin.php");
        bindAddrTask.setSuccessListener(new GetBindTransAddrRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(logTag, "getBindTransAddr onSuccess message=" + JsonHelper.getString2(response, "message"));
                    // A missing address leaves bindAddress unchanged, so the unbind button stays
                    // inert and withdraw requests carry the old value.
                    bindAddress = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "address");
                    addrText.setText(bindAddress);
                } catch (Exception e) {
                    Logger.log(logTag, "getBindTransAddr onSuccess Exception=" + e.toString());
                }
            }
        });

        // Failure is only logged; addrText keeps whatever the layout set.
        bindAddrTask.setErrorListener(new GetBindTransAddrRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    Logger.log(logTag, "getBindTransAddr onError message=" + JsonHelper.getString2(response, "message"));
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        });
        bindAddrTask.startRequest();
    }

    //获取当前可用广印象余额
    private void loadBalance() {
        // Built from the user id, the token and the value returned by getCoinhiveId in the stored
        // preferences, against the given path.
        balanceTask = new ApiRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(),
                YjbApplication.getInstance().getSpUtil().getCoinhiveId(), "api/coinhive.php");
        balanceTask.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(logTag, "getUserbtcBalance onSuccess message=" + JsonHelper.getString2(response, "message"));
                    balanceXmr = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "balance_xmr");
                    // Example: balance_xmr "1.2" shows the currently_available text, then 1.2,
                    // then the coin name and a full-width comma.
                    balanceText.setText(getResources().getString(R.string.currently_available) + balanceXmr + getResources()
                            .getString(R.string.monroe_coins) + "，");
                    Logger.log(logTag, "balance_xmr=" + balanceXmr);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "getUserbtcBalance onSuccess Exception=" + e.toString());
                }
            }
        });

        // ApiRequest uses setFailureListener and onFailure where the other request types use
        // setErrorListener and onError.
        balanceTask.setFailureListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onFailure(String response) {
                try {
                    Logger.log(logTag, "getUserbtcBalance onError message=" + JsonHelper.getString2(response, "message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "getUserbtcBalance onError Exception=" + e.toString());
                }

            }
        });
        balanceTask.startRequest();
    }

    //提币提交
    private void submitWithdraw() {
        // Captured once and final so that the success callback passes this exact text on.
        final String amountText = addrNumInput.getText().toString();
        // Disabled until the request ends. The error path or a parse exception in the success path
        // enables it again; on success the activity finishes instead.
        addrSubmitButton.setEnabled(false);
        // bindAddress is read now, so it is whatever the address request has delivered by this
        // tap, possibly still null.
        withdrawTask = new WithdrawnXmrGoldTask(YjbApplication.getInstance().getSpUtil().getUserId(), amountText, bindAddress,
                YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/coinhive.php");
        withdrawTask.setSuccessListener(new WithdrawnXmrGoldTask.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(logTag, "onSuccess message=" + JsonHelper.getString2(response, "message"));
                    // "HH" is the 24-hour clock, so 15:30:00 is shown as 15:30:00.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Uses the device clock at the moment the response is handled, not a server
                    // timestamp.
                    String extractTime = sDateFormat.format(new Date());
                    Intent intent = new Intent(ExtractMoneroAc.this, ExtractMoneroDetailAc.class);
                    // The amount is the one captured when the request was built, so edits made
                    // while the request was pending do not change it.
                    intent.putExtra("mgc_amt", amountText);
                    intent.putExtra("time", extractTime);
                    intent.putExtra("address", bindAddress);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so back from the detail
                    // screen skips it.
                    finish();
                } catch (Exception e) {
                    addrSubmitButton.setEnabled(true);
                    e.printStackTrace();
                    Logger.log(logTag, "onSuccess Exception=" + e.toString());

                }
            }
        });

        withdrawTask.setErrorListener(new WithdrawnXmrGoldTask.ErrorListener() {
            @Override
            public void onError(String response) {
                // Re-enabled before parsing, so the button works again even when the message
                // cannot be read.
                addrSubmitButton.setEnabled(true);
                try {
                    Toast.makeText(ExtractMoneroAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                    Logger.log(logTag, "onSuccess message=" + JsonHelper.getString2(response, "message"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "onError Exception=" + e.toString());

                }
            }
        });
        withdrawTask.send();
    }

    //领取广印象提交
    private void submitClaim() {
        // Both inputs are captured before sending, so the detail screen shows what was submitted.
        final String hashNum = hashNumInput.getText().toString();
        final String hashId = hashIdInput.getText().toString();
        claimTask = new WithdrawnMhashGoldTask(YjbApplication.getInstance().getSpUtil().getUserId(), hashNum,
                hashId, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/coinhive.php");
        claimTask.setSuccessListener(new WithdrawnMhashGoldTask.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(logTag, "withdrawnMhashGold onSuccess message=" + JsonHelper.getString2(response, "message"));
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String extractTime = sDateFormat.format(new Date());
                    // Unlike withdraw, this screen stays open and its button is never disabled, so
                    // the form remains usable after the detail screen closes.
                    Intent intent = new Intent(ExtractMoneroAc.this, ClaimHashDetailAc.class);
                    intent.putExtra("hash_num", hashNum);
                    intent.putExtra("hash_id", hashId);
                    intent.putExtra("time", extractTime);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "withdrawnMhashGold onSuccess Exception=" + e.toString());
                }
            }
        });
        claimTask.setErrorListener(new WithdrawnMhashGoldTask.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    // The server message is shown as a toast; a parse failure only logs.
                    Toast.makeText(ExtractMoneroAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "withdrawnMhashGold onSuccess Exception=" + e.toString());

                }
            }
        });
        claimTask.send();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.extract_monero_back:
                finish();
                break;
            // Data is loaded only in onCreate, so on return from the bind screen this activity
            // still shows the values fetched before.
            case R.id.extract_monero_bind_sub:
                startActivity(new Intent(ExtractMoneroAc.this, ExtractMoneroScanBindAc.class));
                break;
            case R.id.extract_monero_addr_unbind:
                // No dialog opens while the address is empty or still loading.
                if (!TextUtils.isEmpty(bindAddress)) {
                    View dialogView = getLayoutInflater().inflate(R.layout.layout_extract_monero_unbind_dialog, null);
                    TextView dialogAddr = (TextView) dialogView.findViewById(R.id.extract_monero_unbind_addr);
                    Button dialogCancle = (Button) dialogView.findViewById(R.id.extract_monero_unbind_cancle);
                    Button dialogSub = (Button) dialogView.findViewById(R.id.extract_monero_unbind_sub);
                    dialogAddr.setText(bindAddress);
                    final Dialog myAlertDialog = new Dialog(ExtractMoneroAc.this);
                    // The dialog is shown before its window is styled and its content set;
                    // ColorDrawable(0) makes the window background fully transparent so only the
                    // inflated layout is drawn.
                    myAlertDialog.show();
                    Window window = myAlertDialog.getWindow();
                    WindowManager.LayoutParams lp;
                    lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    //设置显示位置
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(lp);
                    myAlertDialog.setContentView(dialogView);
                    dialogCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myAlertDialog.dismiss();
                        }
                    });
                    dialogSub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissed before finishing so the dialog's window is closed while
                            // its activity still exists.
                            myAlertDialog.dismiss();
                            startActivity(new Intent(ExtractMoneroAc.this, ExtractMoneroAccUnbindAc.class));
                            // Finishing means this screen is built fresh, with new requests, when
                            // reopened after unbinding.
                            finish();
                        }
                    });
                }
                break;
            case R.id.extract_monero_addr_sub:
                // Empty input shows the enter-amount toast and stops here.
                if (TextUtils.isEmpty(addrNumInput.getText().toString())) {
                    Toast.makeText(ExtractMoneroAc.this, getResources().getString(R.string.enter_coin_num), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!TextUtils.isEmpty(addrNumInput.getText().toString())) {
                    Float amount;
                    try {
                        // Float.valueOf trims surrounding whitespace and accepts forms such as
                        // "1e3"; text it cannot parse gives the same toast as empty input.
                        amount = Float.valueOf(addrNumInput.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(ExtractMoneroAc.this, getResources().getString(R.string.enter_coin_num), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!TextUtils.isEmpty(minGold)) {
                        Float gold = Float.valueOf(minGold);
                        // Example: input "0.5" with min_gold "1" gives 0.5 < 1.0, so the
                        // minimum-amount toast shows and nothing is sent.
                        if (amount < gold) {
                            Toast.makeText(ExtractMoneroAc.this, getResources().getString(R.string.at_least) + minGold + getResources()
                                    .getString(R.string.monroe_coins), Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } else {
                        // Without a loaded minimum the tap ends silently, with no toast and no
                        // request.
                        break;
                    }
                    submitWithdraw();
                }
                break;
            case R.id.extract_monero_claim:
                // Claim input is only checked for being non-empty; number format is left to the
                // server.
                if (TextUtils.isEmpty(hashIdInput.getText().toString())) {
                    Toast.makeText(ExtractMoneroAc.this, getResources().getString(R.string.friend_hash_id_edt), Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                if (TextUtils.isEmpty(hashNumInput.getText().toString())) {
                    Toast.makeText(ExtractMoneroAc.this, getResources().getString(R.string.num_mh_edt), Toast.LENGTH_SHORT).show();
                    break;
                }
                submitClaim();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each task is cancelled and its field set to null, and the pager's children are removed.
        try {
            if (bindAddrTask != null) {
                bindAddrTask.cancelRequest();
                bindAddrTask = null;
            }
            if (withdrawTask != null) {
                withdrawTask.cancel();
                withdrawTask = null;
            }
            if (balanceTask != null) {
                balanceTask.cancelRequest();
                balanceTask = null;
            }
            if (goldTask != null) {
                goldTask.cancelRequest();
                goldTask = null;
            }
            if (pager != null) {
                pager.removeAllViews();
                pager = null;
            }
            if (claimTask != null) {
                claimTask.cancel();
                claimTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "onDestroy Exception=" + e.toString());
            // If a step above throws, the whole sequence runs again. Fields already cleared before
            // the failure are skipped by their null checks.
            if (bindAddrTask != null) {
                bindAddrTask.cancelRequest();
                bindAddrTask = null;
            }
            if (withdrawTask != null) {
                withdrawTask.cancel();
                withdrawTask = null;
            }
            if (balanceTask != null) {
                balanceTask.cancelRequest();
                balanceTask = null;
            }
            if (goldTask != null) {
                goldTask.cancelRequest();
                goldTask = null;
            }
            if (pager != null) {
                pager.removeAllViews();
                pager = null;
            }
            if (claimTask != null) {
                claimTask.cancel();
                claimTask = null;
            }

        }
    }

}
