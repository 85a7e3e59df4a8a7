/*
 * Shows an activity's photo grid and, when allowed, lets the user add a photo from the camera or
 * the gallery and upload it. init reads the extras, shows the upload entry only when
 * activity_can_participate is "1", and starts the detail request, which fills the array_photos
 * list shared with the grid adapter. The protocol delegate callbacks store any error text, close
 * the progress spinner and post a code to handler, where the views are updated. A picked or
 * captured image is scaled to fit the screen in m_bitmap and uploaded, and a successful upload
 * triggers a fresh detail request so the grid shows the new photo.
 */
package com.ralvivel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivel.Model.Model_photos;
import com.ralvivel.Tools.AppConstants;
import com.ralvivel.Tools.MyLog;
import com.ralvivel.Tools.Network;
import com.ralvivel.Tools.Tools;
import com.ralvivel.adapter.Adapter_GridView;
import com.ralvivel.protocols.Protocol_getActivityDetail;
import com.ralvivel.protocols.Protocol_uploadPhoto;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
* 此页面是否显示添加照片功能，由传入的"activity_can_participate"变量来确定，
* 此变量为"1"时显示添加照片功能，否则不显示添加照片功能。
* */
public class Activity_activity_detail extends Activity implements View.OnClickListener,Protocol_getActivityDetail.Protocol_getActivityDetailDelegate,Protocol_uploadPhoto.Protocol_uploadPhotoDelegate,Adapter_GridView.Adapter_GridViewDelegate {


    /**
     * Message codes that the delegate callbacks post to handler; each code picks one branch of
     * handleMessage.
     */
    private static final int msg_getActivityDetail_success=1;
    private static final int msg_getActivityDetail_fail=2;
    private static final int msg_uploadPhoto_success=3;
    private static final int msg_uploadPhoto_fail=4;
    ImageView iv_back;
    TextView tv_title,tv_upload_photo;
    GridView gv_photo;

    /**
     * str_getActivityDetail and str_uploadPhoto hold the latest error text from the failure
     * callbacks so handler can show it in a toast.
     */
    String activity_id,activity_title,str_getActivityDetail,activity_can_participate,str_uploadPhoto;
    /**
     * Owned by this activity and shared by reference with both the grid adapter and the detail
     * protocol, so the protocol fills it and notifyDataSetChanged shows the result.
     */
    ArrayList<Model_photos> array_photos;
    Adapter_GridView adapter_GridView;
    private ProgressDialog progDialog;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    Dialog alertDialog;
    /**
     * Image being prepared for upload; changeBitmapSize replaces it with its scaled copy before
     * uploadPhotoByNetwork sends it.
     */
    Bitmap m_bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        findView();
        setListener();
        init();

    }

    void findView(){
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        gv_photo=(GridView)findViewById(R.id.gv_photo);
        tv_upload_photo=(TextView)findViewById(R.id.tv_upload_photo);

        // The list must exist before setData so the adapter holds the same instance that
        // getActivityDetailByNetwork later clears and refills.
        array_photos=new ArrayList<>();
        adapter_GridView=new Adapter_GridView().setDelegate(this);
        adapter_GridView.setData(this,array_photos);
        gv_photo.setAdapter(adapter_GridView);
    }
    void setListener(){
        iv_back.setOnClickListener(this);
        tv_upload_photo.setOnClickListener(this);
    }
    void init(){
        Intent intent=getIntent();
        activity_id=intent.getStringExtra("activity_id");
        activity_title=intent.getStringExtra("activity_title");
        activity_can_participate=intent.getStringExtra("activity_can_participate");
        tv_title.setText(activity_title);
        // Only "1" shows the upload entry; any other value hides it with INVISIBLE, which keeps
        // its layout space.
        if(activity_can_participate.equals("1"))
            tv_upload_photo.setVisibility(View.VISIBLE);
        else
            tv_upload_photo.setVisibility(View.INVISIBLE);
        getActivityDetailByNetwork();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_upload_photo:
                showAlertDialog();
                break;
        }
    }

    /**
     * Created as a field on the main thread, so its messages are handled there; the delegate
     * callbacks post codes to it instead of touching views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msg_getActivityDetail_success:
                    refreshView();
                    break;
                case msg_getActivityDetail_fail:
                    Toast.makeText(Activity_activity_detail.this,str_getActivityDetail,300).show();
                    break;
                case msg_uploadPhoto_success:
                    Toast.makeText(Activity_activity_detail.this,"上传图片成功",300).show();
                    // Reloading after a successful upload refreshes the grid with the newly added
                    // photo.
                    getActivityDetailByNetwork();
                    break;
                case msg_uploadPhoto_fail:
                    Toast.makeText(Activity_activity_detail.this,str_uploadPhoto,300).show();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /*
     * 刷新界面
     */
    void refreshView(){
        adapter_GridView.notifyDataSetChanged();
    }

    /*
     *打开请等待圈
    */
    protected void showProgressDialog(String content) {
        // The dialog is created once and reused; later calls only update its message and show it
        // if hidden, so overlapping requests share one spinner.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);

        progDialog.setMessage(content);
        if (!progDialog.isShowing()) {
            progDialog.show();
        }
    }

    /*
     * 关闭请等待圈
     */
    protected void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    void getActivityDetailByNetwork(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = Tools.getConnectNetState(connectivityManager);
        if (connected) {
            showProgressDialog("正在获得活动信息");
            // Clearing before the request keeps old entries from mixing with the new response,
            // since the protocol writes into this same list.
            array_photos.clear();
            Protocol_getActivityDetail _protocol= new Protocol_getActivityDetail().setDelegate(this);
            _protocol.setData(array_photos,activity_id);
            // Results come back through getActivityDetailSuccess or getActivityDetailFailed,
            // because this activity is set as the protocol's delegate.
            new Network().send(_protocol,1,false);
        }else{
            Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
        }
    }

    void uploadPhotoByNetwork(Bitmap bitmap){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = Tools.getConnectNetState(connectivityManager);
        if (connected) {
            showProgressDialog("正在上传图片");
            Protocol_uploadPhoto _protocol= new Protocol_uploadPhoto().setDelegate(this);
            Network _network=new Network();
            Date date= new Date(System.currentTimeMillis());
            // The file name comes from the current time, giving a name of the form
            // IMG_yyyyMMdd_HHmmss.jpg, e.g. ending _140509.jpg for 14:05:09; the quoted IMG is
            // literal text in the pattern.
            SimpleDateFormat dateFormat=new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
            // activity_id is passed along with the image and file name; the outcome arrives
            // through uploadPhotoSuccess or uploadPhotoFailed.
            _network.uploadPhotoFile(_protocol,bitmap,dateFormat.format(date)+".jpg",activity_id);
        }else{
            Toast.makeText(this, AppConstants.net_connect_tip, 300).show();
        }
    }

    @Override
    public void getActivityDetailSuccess(String message) {
        // Each callback closes the spinner and only posts a message code; view updates wait for
        // handler.
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_getActivityDetail_success);
    }
    @Override
    public void getActivityDetailFailed(String errorMessage) {
        // Stored before posting so handler reads this text when it shows the failure toast.
        str_getActivityDetail=errorMessage;
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_getActivityDetail_fail);
    }
    @Override
    public void uploadPhotoSuccess() {
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_uploadPhoto_success);
    }
    @Override
    public void uploadPhotoFailed(String errorMessage) {
        str_uploadPhoto=errorMessage;
        dismissProgressDialog();
        handler.sendEmptyMessage(msg_uploadPhoto_fail);
    }

    //弹出选择添加照片方式的对话框
    private void showAlertDialog() {
        // Built anew on each tap and kept in a field so the button listeners and onActivityResult
        // can dismiss it.
        alertDialog = new Dialog(this, R.style.Theme_sheet_dialog);
        // 得到加载view
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout parentView = (LinearLayout) layoutInflater.inflate(R.layout.layout_upload_photo, null);
        // 添加到dialog
        alertDialog.setContentView(parentView);

        Button btn_find_image = (Button) parentView.findViewById(R.id.btn_find_image);
        Button btn_camera=(Button)parentView.findViewById(R.id.btn_camera);
        Button btn_cancel=(Button)parentView.findViewById(R.id.btn_cancel);

        btn_find_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickPhotoFromGallery();
                alertDialog.dismiss();
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path is taken only when external storage is mounted; otherwise the
                // sheet just closes after logging.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED))
                    doTakePhoto();
                else
                    MyLog.e("doPickPhotoAction","没有SD卡");
                alertDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /*
    * 拍照添加照片
    */
    protected void doTakePhoto(){
        MyLog.e("doTakePhoto", "111111111111111111111");
        try{
            Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The result comes back to onActivityResult under CAMERA_WITH_DATA; when no camera app
            // can handle the intent, the catch reports it in a toast.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }catch(ActivityNotFoundException e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            MyLog.e("doTakePhoto", e.getMessage());
        }
    }
    /*
    * 从图库中添加照片
    */
    protected void doPickPhotoFromGallery(){
        try{
            Intent intent=new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }catch(ActivityNotFoundException e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            MyLog.e("doPickPhotoFromGallery", e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sheet was already dismissed when the picker started. This call leaves it closed in
        // either case; an activity recreated meanwhile never showed one.
        if (alertDialog != null)
            alertDialog.dismiss();

        // A cancelled pick leaves resultCode other than RESULT_OK, and nothing is decoded or
        // uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA:// 照相机程序返回的，缩放后上传
                    // With no output Uri given, MediaStore.ACTION_IMAGE_CAPTURE returns a small
                    // preview bitmap in the "data" extra, which is what gets scaled and uploaded.
                    m_bitmap=(Bitmap)data.getExtras().get("data");
                    changeBitmapSize();
                    uploadPhotoByNetwork(m_bitmap);
                    break;
                case PHOTO_PICKED_WITH_DATA:// 图库程序返回的，读取图片缩放后上传
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try {
                        // The picked image is decoded from the content resolver stream; an
                        // IOException only prints a stack trace and skips the upload.
                        m_bitmap = BitmapFactory.decodeStream(cr
                                .openInputStream(uri));
                        changeBitmapSize();
                        uploadPhotoByNetwork(m_bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    /*
    * 将图片按比例缩放到适应手机屏幕的大小
    */
    void changeBitmapSize(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Each axis gets its own ratio and the smaller one is used, so the whole image fits on
        // screen with its aspect kept; e.g. a 1080x1920 screen and a 2160x2880 image give 0.5 and
        // about 0.667, so scale 0.5 yields 1080x1440. Images smaller than the screen get a ratio
        // above 1 and are enlarged.
        float scaleWidth = ((float) width )/ m_bitmap.getWidth();
        float scaleHeight =((float) height ) / m_bitmap.getHeight();
        float scale =scaleWidth>scaleHeight?scaleHeight:scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        m_bitmap = Bitmap.createBitmap(m_bitmap, 0, 0, m_bitmap.getWidth(), m_bitmap.getHeight(),
                matrix, false);
    }



    @Override
    public void onSelectItem(String url) {
        // Tapping a photo opens Activity_baby_photo with the photo's url as the "url" extra.
        Intent intent=new Intent(this,Activity_baby_photo.class);
        intent.putExtra("url",url);
        startActivity(intent);
    }
}
