/*
 * Shows the invite code passed in the "invite_code" extra, draws a QR image of the registration
 * link that contains it, and copies the code to the clipboard when the code text is tapped.
 * onCreate binds the views first, then reads the extra, and builds the QR bitmap only for a
 * non-empty code.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.syvevel.im.R;
import com.syvevel.im.utils.ToastUtils2;

import java.util.Hashtable;
import java.util.Map;

public class InviteCodeActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;

    private TextView inviteCodeText;

    private ImageView qrCodeImage;

    private String inviteCode;

    /**
     * Opaque ARGB black used for set QR modules. Pixels never written stay 0, which is fully
     * transparent.
     */
    private final static int blackColor = 0xFF000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置屏幕方向为竖屏
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_invite_code);
        initViews();
        // Provided by InviteActivity, either from its fetched info or from the stored code. If it
        // is null, the text view is cleared and only the toast below appears.
        inviteCode = getIntent().getStringExtra("invite_code");
        inviteCodeText.setText(inviteCode);
        if(inviteCode == null || inviteCode.isEmpty()){
            ToastUtils2.showToast(this,"获取邀请码失败，请退出后重试！");
        }else{
            String targetUrl =  "http://invite.example/api/web/register/index.php?invite_code=" + inviteCode;
            try {
                // The matrix is requested at 1600 px per side so the bitmap is not scaled
                // afterwards.
                Bitmap bm = createQrBitmap(targetUrl,1600);
                qrCodeImage.setImageBitmap(bm);
            }catch (WriterException e){
                // On an encoding failure the trace is printed and the image view keeps whatever
                // the layout gave it.
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        inviteCodeText = (TextView) findViewById(R.id.invite_code_tv);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode_img);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        inviteCodeText.setClickable(true);
        inviteCodeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_mine:
                finish();
                break;
            case R.id.invite_code_tv:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the displayed text, which is the inviteCode set in onCreate.
                clipboardManager.setText(inviteCodeText.getText().toString());
                ToastUtils2.showToast(this,"复制成功");
                break;
        }
    }

    private Bitmap createQrBitmap(String targetUrl,int qrSize) throws WriterException{
        Map<EncodeHintType, Object> hst = new Hashtable<>();
        // 设置字符编码
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(
                targetUrl, BarcodeFormat.QR_CODE, qrSize, qrSize, hst);
        // Sizes come from the matrix instead of qrSize, so the pixel array always matches what the
        // encoder produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index. For example, with width 1600, x = 3 and y = 2 land at 2 *
                    // 1600 + 3 = 3203.
                    pixels[y * width + x] = blackColor;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The stride equals width because the array is packed row after row with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
