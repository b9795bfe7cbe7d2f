/*
 * Offers four choices: take a photo, pick from the gallery, open the creation screen, or cancel.
 * The photo and gallery choices start PubImageGetImageActivity, passing the source tag and a fixed
 * origin value. The creation choice opens MatrixActivity when the application holds an access
 * token, and LoginActivity otherwise. Every choice closes this chooser, and finish is overridden
 * so the closing slides out toward the bottom.
 */
package com.daldavo.client.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldavo.client.android.BaseApplication;
import com.daldavo.client.android.BaseChooserActivity;
import com.daldavo.client.android.R;
import com.daldavo.client.android.studio.MatrixActivity;
import com.daldavo.client.android.userself.LoginActivity;

public class MAKEViewActivity extends BaseChooserActivity implements View.OnClickListener {
    private TextView cancelButton;
    private TextView shareShareTitle;
    private View create_dapei;
    private View getImage_photo;
    private View getInage_glarry;
    private View create_dapei_ll;
    private BaseApplication myApplication;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_view);
        myApplication= (BaseApplication) this.getApplication();
        initView();
    }

    private void initView() {
        cancelButton= (TextView) findViewById(R.id.cancelButton);
        shareShareTitle= (TextView) findViewById(R.id.shareShareTitle);
        create_dapei=findViewById(R.id.create_dapei);
        getImage_photo=findViewById(R.id.getImage_photo);
        getInage_glarry=findViewById(R.id.getInage_glarry);
        create_dapei_ll=findViewById(R.id.create_dapei_ll);

        // Only these four views get click handling; onClick tells them apart by view id.
        cancelButton.setOnClickListener(this);
        create_dapei.setOnClickListener(this);
        getImage_photo.setOnClickListener(this);
        getInage_glarry.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getImage_photo:
                startTakeImage(2);
                // Closing right after starting the next screen keeps this chooser out of the back
                // stack.
                finish();
                break;
            case R.id.getInage_glarry:
                startTakeImage(1);
                finish();
                break;
            case R.id.create_dapei:
                if (myApplication.myDaldaVo.isAccessTokenExist()) {

                    Intent intent = new Intent(this, MatrixActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.cancelButton:
                finish();
                break;
                }
    }
    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish to replace the default close animation; the 0 means the screen
        // underneath gets no enter animation.
        overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }

    /**
     * 获取方式 1相册 2拍照
     */
    void startTakeImage(int tag) {
        Intent intent = new Intent(this, PubImageGetImageActivity.class);
        intent.putExtra("getImage_tag", tag);
        intent.putExtra("getImage_From", 200);
        startActivity(intent);
    }
}
