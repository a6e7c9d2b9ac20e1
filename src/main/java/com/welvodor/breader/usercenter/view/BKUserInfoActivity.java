/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday and area), lets each field
 * be edited on screen, and submits the edited profile together with an optional new avatar file.
 * initView reads the profile from UserInfoManager, binds the views and starts loadCityData, which
 * parses province.json in the background. Only when that finishes are the pickers built, the texts
 * filled and the click listeners attached. Picker and nickname-dialog callbacks write straight
 * into userInfo, and the submit button passes that object plus the crop file path to
 * UserInfoRequest. Avatar changes run through a permission request, the album or camera, a crop,
 * and onActivityResult, linked by request codes.
 */
package com.welvodor.breader.usercenter.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.BackgroundTask;
import com.melrevia.common.util.FileUtils;
import com.melrevia.common.view.circle.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserInfoManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.utils.ImageLoader;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.utils.PhotoUtils;
import com.welvodor.breader.usercenter.request.UserInfoRequest;
import com.welvodor.breader.usercenter.model.City;
import com.welvodor.breader.usercenter.model.Province;
import com.welvodor.breader.usercenter.view.widget.pickview.OptionsPickerView;
import com.welvodor.breader.usercenter.view.widget.pickview.TimePickerView;
import com.welvodor.breader.usercenter.view.widget.pickview.listener.CustomListener;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 用户信息
 *
 */
@NBSInstrumented
public class BKUserInfoActivity extends BKBaseFragmentActivity implements View.OnClickListener {

    /**
     * Profile being edited. It is assigned in initView, mutated by the picker and nickname
     * callbacks, and passed whole to UserInfoRequest on submit.
     */
    private UserInfo userInfo;
    private RelativeLayout headButton;
    private RelativeLayout nickButton;
    private RelativeLayout sexButton;
    private RelativeLayout birthButton;
    private RelativeLayout localButton;

    private CircleImageView headImage;

    private TextView nickText;

    private TextView sexText;

    private TextView birthdayText;

    private TextView areaText;

    /**
     * The three pickers are null until initPickers runs from loadCityData's onPostExecute, which
     * is why onClick checks each one for null before showing it.
     */
    private OptionsPickerView areaPicker;
    private TimePickerView birthPicker;
    private OptionsPickerView sexPicker;

    /**
     * Created on the first nickname click and reused afterwards, so it keeps the nickname captured
     * at that first click.
     */
    private ChangeNickDialog nickDialog;
    /**
     * Computed once per activity instance from the current time, so every visit crops into a fresh
     * file name. Submit sends this path only if the crop actually wrote the file.
     */
    private String tempImagePath = AppUtils.getStoragePath() + "/breader/" + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
    /**
     * A position in this list is the stored sex value: "0" shows the first entry and "1" the
     * second. The sex picker writes back the same index.
     */
    private ArrayList<String> sexList = new ArrayList<>(Arrays.asList("男", "女"));
    /**
     * cityList.get(i) holds the cities of provinces.get(i). Both lists are filled in the same
     * order, which the two-level area picker and its select callback depend on.
     */
    private ArrayList<ArrayList<City>> cityList = new ArrayList<>();
    List<Province> provinces;
    /**
     * Camera output URI, set in the code 3 permission branch and read again as the crop input in
     * onActivityResult case 161.
     */
    private Uri photoUri;
    /**
     * Crop output URI, set just before each crop launch and read back when the code 162 result
     * arrives.
     */
    private Uri cropUri;
    /**
     * Fixed camera target name, so each new photo overwrites the previous one.
     */
    private File photoFile = new File(AppUtils.getStoragePath() + "/breader/" + "/photo.jpg");
    private File cropFile = new File(tempImagePath);

    /**
     * Copies each non-empty field of userInfo into its view, leaving the layout's default text for
     * empty fields. It runs once, after the pickers exist.
     */
    private void showUserInfo(){
        if(isDestroyed()){
            return;
        }
        if(isDestroyed()){
            return;
        }
        // The avatar loads asynchronously. A null or recycled bitmap leaves the current image
        // unchanged, and a load error falls back to the default head drawable.
        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getAvatarUrl())){
            ImageLoader.load(this, userInfo.getAvatarUrl(), new ImageLoader.LoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if(bitmap == null || bitmap.isRecycled()){
                        return;
                    }
                    headImage.setImageBitmap(bitmap);
                }

                @Override
                public void onError() {
                    headImage.setImageResource(R.mipmap.userinfo_head_default);
                }
            });
        }

        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getNickname())){
            // Line breaks are stripped so the nickname stays on one row. The nickname dialog
            // callback applies the same stripping before storing.
            nickText.setText(""+userInfo.getNickname().replaceAll("\r|\n", ""));
            AppUtils.logInfo("nickname:"+userInfo.getNickname());
        }

        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getSex())){
            // The sex string is parsed as an index into sexList; for example, "1" displays
            // sexList.get(1).
            sexText.setText(""+sexList.get(Integer.parseInt(userInfo.getSex())));
        }

        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getBirthday())){
            birthdayText.setText(userInfo.getBirthday());
        }

        if(userInfo!=null && !TextUtils.isEmpty(userInfo.getArea())){
            areaText.setText(userInfo.getArea());
        }

    }

    /**
     * The three request codes form a pipeline. 160 (album pick) and 161 (camera shot) each launch
     * a crop with code 162, passing the same fixed crop arguments. The 162 result is then read
     * back from cropUri and shown as the head image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case 162:
                        try {
                            // cropUri must still hold the value set in the 160 or 161 branch when
                            // this result arrives, since the crop wrote its output there.
                            Bitmap bitmap = PhotoUtils.readBitmap(cropUri, this);
                            if (bitmap != null) {
                                setHeadImage(bitmap);
                            }
                        } catch (Exception e) {
                            AppUtils.showToast("访问系统相册出错", false);
                        }
                        break;
                    case 161:
                        // The crop always writes to cropFile, i.e. tempImagePath, the same path
                        // the submit branch checks for.
                        cropUri = Uri.fromFile(cropFile);
                        try {
                            PhotoUtils.cropImage(this, photoUri, cropUri, 1, 1, 150, 150, 162);
                        } catch (Exception e) {
                            AppUtils.showToast("访问系统相册出错", false);
                        }
                        break;
                    case 160:
                        if (isSdCardMounted()) {
                            cropUri = Uri.fromFile(cropFile);
                            Uri inputUri = Uri.parse(PhotoUtils.getRealPath(this, data.getData()));
                            if (Build.VERSION.SDK_INT >= 24) {
                                inputUri = FileProvider.getUriForFile(this, AppUtils.getPackageName() + ".fileprovider", new File(inputUri.getPath()));
                            }
                            try {
                                PhotoUtils.cropImage(this, inputUri, cropUri, 1, 1, 150, 150, 162);
                            } catch (Exception e) {
                                AppUtils.showToast("访问系统相册出错", false);
                            }
                        } else {
                            AppUtils.showToast("设备没有SD卡！", false);
                        }
                        break;
                }
                break;
            }
            // On a cancelled result, read-storage permission is requested with code 5 if it is
            // missing. The answer to code 5 only shows a prompt toast.
            case RESULT_CANCELED: {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                }
                break;
            }
        }
    }

    /**
     * Dispatches by view id between the NBS enter and exit calls. Keep any new branch inside this
     * if-chain so the exit call still runs after it.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view.getId() == R.id.nva_back) {
            finish();
        } else if (view.getId() == R.id.usercenter_head_btn) {
            // The album opens from the code 4 answer in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        } else if (view.getId() == R.id.usercenter_nick_btn) {
            if (nickDialog != null) {
                nickDialog.show();
            } else {
                String lastNick = userInfo.getNickname() + "";
                ChangeNickDialog.NickChangeListener nickChangeListener = new ChangeNickDialog.NickChangeListener() {
                    @Override
                    public void onNickChanged(String nick) {
                        // The stripped nickname goes to both the view and userInfo, so the
                        // submitted value matches what is displayed.
                        nickText.setText("" + nick.replaceAll("\r|\n", ""));
                        userInfo.setNickname(nick.replaceAll("\r|\n", "") + "");
                    }
                };
                nickDialog = new ChangeNickDialog(this, lastNick, nickChangeListener);
            }
        } else if (view.getId() == R.id.usercenter_sex_btn) {
            if (sexPicker != null) {
                sexPicker.show();
            }
        } else if (view.getId() == R.id.usercenter_borth_btn) {
            if (birthPicker != null) {
                birthPicker.show();
            }
        } else if (view.getId() == R.id.usercenter_local_btn) {
            // If province.json failed to load, provinces stays null and clicking the area row does
            // nothing.
            if (provinces != null && cityList != null) {
                if (areaPicker != null) {
                    areaPicker.show();
                }
            }
        } else if (view.getId() == R.id.custom_submit_tv_btn) {
            // path stays empty unless a crop has written tempImagePath during this activity's
            // lifetime.
            String path = "";
            if (FileUtils.fileExists(tempImagePath, "")) {
                path = tempImagePath;
            }
            RequestCallback requestCallback = new RequestCallback() {
                @Override
                public void success(Object object) {
                    finish();
                }

                @Override
                public void fail(String message) {
                }
            };
            // The result comes back only through requestCallback; the request object itself is not
            // kept.
            new UserInfoRequest(this, path, userInfo, requestCallback);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Code 3 opens the camera, code 4 opens the album, and code 5 answers the re-grant asked for
     * after a cancelled pick. Each request asks for one permission, so only grantResults[0] is
     * examined. The length check covers the empty array Android returns when the permission dialog
     * is interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isSdCardMounted()) {
                        // On API 24 and above the camera gets a FileProvider URI instead of a file
                        // URI. Whichever value is stored here is later the crop input in case 161.
                        photoUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= 24) {
                            photoUri = FileProvider.getUriForFile(this, AppUtils.getPackageName() + ".fileprovider", photoFile);
                        }
                        try {
                            PhotoUtils.openCamera(this, photoUri, 161);
                        } catch (Exception e) {
                            AppUtils.showToast("访问系统相册出错", false);
                        }
                    } else {
                        AppUtils.showToast("设备没有SD卡！", false);
                    }
                } else {
                    AppUtils.showToast("请允许打开相机！！", false);
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        PhotoUtils.openAlbum(this, 160);
                    } catch (Exception e) {
                        AppUtils.showToast("访问系统相册出错", false);
                    }
                } else {
                    AppUtils.showToast("请允许打开操作SDCard！！", false);
                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast("重新修改头像", false);
                } else {
                    AppUtils.showToast("请允许打开操作SDCard！！", false);
                }
                break;
        }
    }

    /**
     * 判断sdcard是否被挂载
     */
    public static boolean isSdCardMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as not mounted here.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads the province asset line by line and joins the lines without separators, which is
     * harmless for JSON. It parses the text into provinces and builds cityList in the same order.
     * onPostExecute runs regardless, so on an IOException the pickers and listeners are still set
     * up, just without area data.
     */
    private void loadCityData() {
        new BackgroundTask(new BackgroundTask.Callback() {
            @Override
            public Object doInBackground() {
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    InputStreamReader isr = new InputStreamReader(getAssets().open("province.json"), "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    while ((line = br.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    br.close();
                    isr.close();
                    // 解析数据
                    Gson gson = new Gson();
                    // The parsed value is cast to a raw List; its elements are the Province
                    // objects described by the TypeToken.
                    provinces = (List) NBSGsonInstrumentation.fromJson(gson, stringBuilder.toString(), new TypeToken<List<Province>>() {
                    }.getType());
                    for (int i = 0; i < provinces.size(); i++) {// 遍历
                        // 省份所有的城市
                        cityList.add(provinces.get(i).getCitylist());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // Pickers are built first so that showUserInfo and the click listeners never meet
                // a missing picker. Listeners are bound last, so nothing on the screen responds
                // before the data is ready.
                initPickers();
                showUserInfo();
                bindClickListeners();
            }
        });
    }

    /**
     * The head, nickname, sex, birthday and area rows, plus the back and submit buttons, all route
     * to onClick.
     */
    private void bindClickListeners(){
        findViewById(R.id.nva_back).setOnClickListener(this);
        headButton.setOnClickListener(this);
        nickButton.setOnClickListener(this);
        sexButton.setOnClickListener(this);
        birthButton.setOnClickListener(this);
        localButton.setOnClickListener(this);
        findViewById(R.id.custom_submit_tv_btn).setOnClickListener(this);
    }

    /**
     * Builds the birthday, area and sex pickers. In each custom layout the finish button calls
     * returnData on the picker and the cancel button dismisses it. The picker fields are read only
     * inside click handlers, which can fire only after build() has assigned them.
     */
    private void initPickers() {
        //修改生日
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // The range runs from this lower bound up to today (selectedDate), so no future birthday
        // can be chosen. The picker opens on today's date.
        startDate.set(1900, 1, 1);
        TimePickerView.Builder timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Stored as yyyy-MM-dd; for example, March 7 1995 becomes "1995-03-07".
                String birthday = formatBirthday(date);
                birthdayText.setText(birthday);
                userInfo.setBirthday(birthday);
            }
        });
        timePickerView.setType(TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setDate(selectedDate);
        timePickerView.setRangeDate(startDate, selectedDate);
        timePickerView.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
            @Override
            public void onCustomLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        birthPicker.returnData(tvSubmit);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        birthPicker.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        timePickerView.setDividerColor(getResources().getColor(R.color.usercenter_pick_line_color));
        birthPicker = timePickerView.build();

        //修改地区
        OptionsPickerView.Builder defaultPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes provinces and options2 indexes that province's city list. Both
                // are bounds-checked before use. The area text is the two names joined by a space,
                // e.g. "ProvinceName CityName".
                if (provinces != null && provinces.size() > options1 && provinces.get(options1) != null && provinces.get(options1).getCitylist().size() > options2) {
                    String area = provinces.get(options1).getPickerViewText() + " " + provinces.get(options1).getCitylist().get(options2).getPickerViewText();
                    areaText.setText(area);
                    userInfo.setArea(area);
                }
            }
        });
        defaultPickerView.setLayoutRes(R.layout.bk_pickerview_custom_options, new CustomListener() {
            @Override
            public void onCustomLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        areaPicker.returnData(tvSubmit);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        areaPicker.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        areaPicker = defaultPickerView.build();
        // The area picker is given data only when parsing succeeded; otherwise it is built empty.
        if (provinces != null && cityList != null) {
            areaPicker.setPicker(provinces, cityList);//二级选择器
        }

        //修改性别
        OptionsPickerView.Builder sexPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The chosen index is stored as a string; for example, options1 = 0 stores "0" and
                // shows sexList.get(0).
                sexText.setText(sexList.get(options1));
                userInfo.setSex(options1 + "");
            }
        });
        sexPickerView.setLayoutRes(R.layout.bk_pickerview_custom_options, new CustomListener() {
            @Override
            public void onCustomLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        sexPicker.returnData(tvSubmit);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        sexPicker.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        sexPicker = sexPickerView.build();
        if (sexList != null) {
            sexPicker.setPicker(sexList);
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout holding every row and text view looked up in initView.
        return R.layout.bk_usercenter_layout;
    }

    @Override
    protected void initView() {
        // Fills the fields and view references, then starts loadCityData. Pickers, profile texts
        // and listeners all follow later from its callback.
        userInfo = UserInfoManager.getInstance().getUserInfo();

        headButton = (RelativeLayout) findViewById(R.id.usercenter_head_btn);
        nickButton = (RelativeLayout) findViewById(R.id.usercenter_nick_btn);
        sexButton = (RelativeLayout) findViewById(R.id.usercenter_sex_btn);
        birthButton = (RelativeLayout) findViewById(R.id.usercenter_borth_btn);
        localButton = (RelativeLayout) findViewById(R.id.usercenter_local_btn);

        headImage = (CircleImageView) findViewById(R.id.usercenter_head_right_iv);
        nickText = (TextView) findViewById(R.id.usercenter_nick_right_et);
        sexText = (TextView) findViewById(R.id.usercenter_sex_right_tv);
        birthdayText = (TextView) findViewById(R.id.usercenter_borth_right_tv);
        areaText = (TextView) findViewById(R.id.usercenter_local_right_tv);
        TextView nvaTitle = (TextView) findViewById(R.id.nva_title);
        nvaTitle.setText(R.string.usercenter_title);
        loadCityData();

    }

    /**
     * A new formatter is created on each call, so no SimpleDateFormat instance is shared between
     * calls.
     */
    private String formatBirthday(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Only updates the on-screen image. The upload uses the cropped file at tempImagePath, not
     * this bitmap.
     */
    private void setHeadImage(Bitmap bitmap) {
        headImage.setImageBitmap(bitmap);
    }


    @Override
    protected View getHeaderView() {
        // No extra header view is supplied to the base activity.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the super call. Keep super between the begin and end calls so
        // the recorded timing covers the lifecycle work.
        NBSTraceEngine.startTracing(BKUserInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press and then defers entirely to the base handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,BKUserInfoActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart timing begin and end surround super.onRestart().
        NBSAppInstrumentation.activityRestartBeginIns(BKUserInfoActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Resume timing begin and end surround super.onResume().
        NBSAppInstrumentation.activityResumeBeginIns(BKUserInfoActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The state monitor is told the activity started before super runs, and start timing ends
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(BKUserInfoActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The state monitor is told the activity stopped before super.onStop() runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(BKUserInfoActivity.class.getName());
        super.onStop();
    }
}
