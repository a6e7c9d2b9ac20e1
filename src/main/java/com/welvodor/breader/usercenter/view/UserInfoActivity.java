/*
 * Screen where the signed-in user edits their profile: avatar, nickname, sex, birthday and area.
 * initViews takes the UserInfo from UserManager, finds the views and starts parsing the bundled
 * province.json in the background; when that finishes the pickers are built, the labels filled and
 * only then are the clicks bound. Every edit writes straight into the shared userInfo object, and
 * the submit button hands that object plus the cropped avatar path to UpdateUserInfoTask, closing
 * the screen on success. The avatar goes from a permission request to the album or camera, then to
 * a crop that saves into cropFile, and then into headImage.
 */
package com.welvodor.breader.usercenter.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevia.common.b.h.ResultCallback;
import com.melrevia.common.util.AppUtils;
import com.melrevia.common.util.BackgroundTask;
import com.melrevia.common.util.FileUtils;
import com.melrevia.common.view.circle.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.UserManager;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.utils.ImageLoadUtils;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.request.UpdateUserInfoTask;
import com.welvodor.breader.usercenter.model.City;
import com.welvodor.breader.usercenter.model.Province;
import com.welvodor.breader.usercenter.utils.PhotoPickUtils;
import com.welvodor.breader.usercenter.view.widget.pickview.OptionsPickerView;
import com.welvodor.breader.usercenter.view.widget.pickview.TimePickerView;
import com.welvodor.breader.usercenter.view.widget.pickview.listener.CustomLayoutListener;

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
 * Acts as the click listener for every profile row, the back button and the submit button, and
 * dispatches on view id in onClick.
 */
public class UserInfoActivity extends FYBaseFragmentActivity implements View.OnClickListener {


    private RelativeLayout headButton;//头像
    private RelativeLayout nickButton;//昵称
    private RelativeLayout sexButton;//性别
    private RelativeLayout birthButton;//生日
    private RelativeLayout localButton;//所在地

    private CircleImageView headImage;
    private TextView nickText;
    private TextView sexText;
    private TextView birthText;
    private TextView localText;


    /**
     * The object from UserManager; nickname, sex, birthday and area edits are written into it and
     * submit sends it as a whole.
     */
    private UserInfo userInfo;

    private NicknameDialog nickDialog;//昵称修改对话框

    private TimePickerView timePicker;
    private OptionsPickerView optionsPicker;//省市选择器
    private OptionsPickerView sexPicker;//性别选择

    /**
     * Fixed once per activity instance from the creation time in milliseconds, so a time value of
     * 1234 gives "<storage>/breader//1234.jpg" (the doubled slash comes from the two concatenated
     * separators). cropFile points here and submit checks this same path.
     */
    private String imagePath = AppUtils.getStoragePath() + "/breader/" + "/" + System.currentTimeMillis() + ".jpg";

    /**
     * The sex picker's entries. The chosen index is stored as the sex string, and refreshUserInfo
     * parses it back into an index here, so a stored sex that is not "0" or "1" makes parseInt or
     * get throw.
     */
    private ArrayList<String> sexOptions = new ArrayList(Arrays.asList("", ""));

    /**
     * Written by the background task in loadProvinceData; stays null if reading province.json
     * throws an IOException.
     */
    List<Province> provinces;

    /**
     * Parallel to provinces: entry i is the city list of province i, which the options picker
     * shows as its second column.
     */
    private ArrayList<ArrayList<City>> cityLists = new ArrayList<>();

    /**
     * Fixed-name camera target, overwritten by each capture.
     */
    private File photoFile = new File(AppUtils.getStoragePath() + "/breader/" + "/photo.jpg");
    /**
     * Crop output file; case 162 of onActivityResult reads the bitmap back from it through
     * cropUri.
     */
    private File cropFile = new File(imagePath);

    /**
     * Kept from the permission result until result code 161, where the same URI is handed to the
     * crop step.
     */
    private Uri cameraUri;
    /**
     * Set before each crop is launched and read again when the crop returns with code 162.
     */
    private Uri cropUri;

    @Override
    protected int getLayoutResId() {
        return R.layout.fy_usercenter_layout;
    }

    /**
     * No header view; the title text is set on nva_title in initViews.
     */
    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected void initViews() {
        // Taken before any view work, because every listener and refreshUserInfo read this object.
        userInfo = UserManager.getInstance().getUserInfo();

        headButton = (RelativeLayout) findViewById(R.id.usercenter_head_btn);
        nickButton = (RelativeLayout) findViewById(R.id.usercenter_nick_btn);
        sexButton = (RelativeLayout) findViewById(R.id.usercenter_sex_btn);
        birthButton = (RelativeLayout) findViewById(R.id.usercenter_borth_btn);
        localButton = (RelativeLayout) findViewById(R.id.usercenter_local_btn);

        headImage = (CircleImageView) findViewById(R.id.usercenter_head_right_iv);
        nickText = (TextView) findViewById(R.id.usercenter_nick_right_et);
        sexText = (TextView) findViewById(R.id.usercenter_sex_right_tv);
        birthText = (TextView) findViewById(R.id.usercenter_borth_right_tv);
        localText = (TextView) findViewById(R.id.usercenter_local_right_tv);

        TextView title = (TextView) findViewById(R.id.nva_title);
        title.setText(R.string.usercenter_title);
        // Clicks are not bound here; bindClickListeners runs only after this load completes, so
        // taps made earlier do nothing.
        loadProvinceData();
    }

    /**
     * Called from onPostExecute, after initPickers, so no row can be tapped before its picker
     * exists.
     */
    private void bindClickListeners() {
        findViewById(R.id.nva_back).setOnClickListener(this);

        headButton.setOnClickListener(this);
        nickButton.setOnClickListener(this);
        sexButton.setOnClickListener(this);
        birthButton.setOnClickListener(this);
        localButton.setOnClickListener(this);
        findViewById(R.id.custom_submit_tv_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nva_back) {
            finish();
        } else if (v.getId() == R.id.usercenter_head_btn) {
            // The album opens from the code 4 answer in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
        } else if (v.getId() == R.id.usercenter_nick_btn) {
            // Later taps reuse the dialog built on the first tap, which keeps the nickname
            // captured at that time.
            if (nickDialog != null) {
                nickDialog.show();
            } else {
                // The "" + concatenation turns a null nickname into the text "null" instead of
                // throwing.
                String nickName = "" + userInfo.getNickname();

                // Updates the label and userInfo together so the value shown is the value
                // submitted.
                NicknameDialog.OnNicknameSetListener listener = new NicknameDialog.OnNicknameSetListener() {
                    @Override
                    public void onNicknameSet(String nickname) {
                        nickText.setText("" + nickname);
                        userInfo.setNickname("" + nickname);
                    }
                };

                nickDialog = new NicknameDialog(this, nickName, listener);
            }

        } else if (v.getId() == R.id.usercenter_sex_btn) {
            if (sexPicker != null) {
                sexPicker.show();
            }
        } else if (v.getId() == R.id.usercenter_borth_btn) {
            if (timePicker != null) {
                timePicker.show();
            }
        } else if (v.getId() == R.id.usercenter_local_btn) {
            if (provinces != null && cityLists != null && optionsPicker != null) {
                optionsPicker.show();
            }
        } else if (v.getId() == R.id.custom_submit_tv_btn){
            // The avatar path is sent only when a file exists at the field imagePath, meaning a
            // crop was saved; otherwise an empty path goes to the task.
            boolean isFileExist = FileUtils.fileExists(imagePath, "");
            // This local shadows the field, which is why the next assignment reads
            // UserInfoActivity.this.imagePath.
            String imagePath = "";
            if (isFileExist){
                imagePath = UserInfoActivity.this.imagePath;
            }
            // Success closes the screen; failure does nothing, so the screen stays open with the
            // edits still in userInfo.
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    UserInfoActivity.this.finish();
                }

                @Override
                public void onFail(String errorMsg) {
                }
            };
            // The task object is only constructed here; it is not kept or started by this class.
            new UpdateUserInfoTask(UserInfoActivity.this, imagePath, userInfo, callback);
        }

    }

    /**
     * Builds the date, area and sex pickers; it must run after the province load because the area
     * picker gets its data below only when provinces and cityLists are set.
     */
    private void initPickers() {
        Calendar selectedDate = Calendar.getInstance();


        Calendar startDate = Calendar.getInstance();
        // Calendar months start at zero, so this sets the earliest date to 1 February 1900.
        startDate.set(1900, 1, 1);
        // The same Calendar object as selectedDate, so the initial selection and the latest
        // selectable date are both the current moment.
        Calendar endDate = selectedDate;
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // Stored as yyyy-MM-dd, for example a date of 3 May 1990 becomes "1990-05-03".
                String birth = formatDate(date);
                birthText.setText(birth);
                userInfo.setBirthday(birth);

            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setDate(selectedDate)
                .setRangeDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomLayoutListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout supplies its own finish and cancel views; returnData
                        // passes the current wheel value to the select listener above, while
                        // dismiss closes the picker without selecting.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.returnData(tvSubmit);
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                    }
                })
                .setDividerColor(getResources().getColor(R.color.usercenter_pick_line_color))//自定义线的颜色
                .build();


        optionsPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Bounds and null checks before indexing; options3 is ignored because only
                // province and city columns are set.
                if (provinces != null && provinces.size() > options1 && provinces.get(options1) != null && provinces.get(options1).getCitylist().size() > option2) {
                    // Province and city text joined by one space, for example "A" and "B" become
                    // "A B", which refreshUserInfo later shows unchanged.
                    String local = provinces.get(options1).getPickerViewText() + " " + provinces.get(options1).getCitylist().get(option2).getPickerViewText();
                    localText.setText(local);
                    userInfo.setArea(local);
                }
            }
        })
                .setLayoutRes(R.layout.fy_pickerview_custom_options, new CustomLayoutListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optionsPicker.returnData(tvSubmit);
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optionsPicker.dismiss();
                            }
                        });

                    }
                })
                .build();
        // If the JSON failed to load, the picker is built with no data and the area row's guard in
        // onClick still lets it open.
        if (provinces != null && cityLists != null) {
            optionsPicker.setPicker(provinces, cityLists);
        }

        sexPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index into sexOptions; it is stored as its decimal string, for
                // example "1".
                sexText.setText(sexOptions.get(options1));

                userInfo.setSex("" + options1);
            }
        })
                .setLayoutRes(R.layout.fy_pickerview_custom_options, new CustomLayoutListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sexPicker.returnData(tvSubmit);
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sexPicker.dismiss();
                            }
                        });

                    }
                })
                .build();
        if (sexOptions != null) {
            sexPicker.setPicker(sexOptions);
        }
    }

    /**
     * Reads province.json from assets as UTF-8 line by line, joins the lines without separators
     * and parses them with Gson into a List of Province.
     */
    private void loadProvinceData() {

        new BackgroundTask(new BackgroundTask.Callback() {

            @Override
            public Object doInBackground() {
                try {
                    InputStreamReader isr = new InputStreamReader(getAssets().open("province.json"), "UTF-8");
                    BufferedReader br = new BufferedReader(isr);

                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    br.close();
                    isr.close();

                    Gson gson = new Gson();
                    provinces = gson.fromJson(builder.toString(), new TypeToken<List<Province>>() {
                    }.getType());
                    // Builds cityLists in province order so index i matches across both lists.
                    for (int i = 0; i < provinces.size(); i++) {

                        cityLists.add(provinces.get(i).getCitylist());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // Order matters: pickers are built first, then labels are filled from userInfo,
                // and click listeners are bound last.
                initPickers();
                refreshUserInfo();
                bindClickListeners();
            }
        });
    }

    private void refreshUserInfo() {
        // Skips all view updates when the activity has already been destroyed by the time the
        // background load finishes.
        if (isDestroyed() || isDestroyed()) {
            return;
        }
        // The avatar loads asynchronously; a failed load shows the default image, while a null or
        // recycled bitmap leaves the current image unchanged.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatarUrl())) {
            ImageLoadUtils.loadBitmap(UserInfoActivity.this, userInfo.getAvatarUrl(), new ImageLoadUtils.LoadCallback() {
                @Override
                public void onLoadSuccess(Bitmap b) {
                    if (b == null || b.isRecycled()) {
                        return;
                    }
                    headImage.setImageBitmap(b);
                }

                @Override
                public void onLoadFailed() {
                    headImage.setImageResource(R.mipmap.userinfo_head_default);
                }
            });
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            nickText.setText("" + userInfo.getNickname());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getSex())) {
            // The stored sex string is used as an index into sexOptions.
            sexText.setText("" + sexOptions.get(Integer.parseInt(userInfo.getSex())));
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getBirthday())) {
            birthText.setText(userInfo.getBirthday());
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getArea())) {
            localText.setText(userInfo.getArea());
        }
    }


    private String formatDate(Date date) {
        // A new formatter on each call, using the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Request codes: 3 leads to the camera, 4 to the album and 5 is the re-request made after a
     * cancelled pick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isSdCardMounted()) {
                        cameraUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cameraUri = FileProvider.getUriForFile(UserInfoActivity.this, AppUtils.getPackageName() + ".fileprovider", photoFile);
                        }
                        try {
                            // Code 161 brings the captured photo back to onActivityResult for
                            // cropping.
                            PhotoPickUtils.takePicture(UserInfoActivity.this, cameraUri, 161);
                        } catch (Exception e) {
                            AppUtils.showToast("访问系统相册出错", false);
                        }
                    } else {
                        AppUtils.showToast("设备没有SD卡！", false);
                    }
                } else {
                    AppUtils.showToast("", false);
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Code 160 brings the chosen picture back to onActivityResult.
                        PhotoPickUtils.openPic(UserInfoActivity.this, 160);
                    } catch (Exception e) {
                        AppUtils.showToast("访问系统相册出错", false);
                    }
                } else {
                    AppUtils.showToast("请允许打开操作SDCard！！", false);
                }

                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted on the re-request only tells the user to try again; the
                    // album is not reopened.
                    AppUtils.showToast("重新修改头像", false);
                } else {
                    AppUtils.showToast("请允许打开操作SDCard！！", false);
                }
                break;
        }
    }


    /**
     * Result chain: 160 (album) and 161 (camera) each start a crop with code 162, and 162 shows
     * the cropped bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 160:

                    if (isSdCardMounted()) {
                        cropUri = Uri.fromFile(cropFile);
                        // The picked content URI is turned into a file path by
                        // PhotoPickUtils.getPath and parsed back into a Uri so it can be rewrapped
                        // below.
                        Uri newUri = Uri.parse(PhotoPickUtils.getPath(UserInfoActivity.this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newUri = FileProvider.getUriForFile(this, AppUtils.getPackageName() + ".fileprovider", new File(newUri.getPath()));
                        }
                        try {
                            // The 1, 1, 150, 150 arguments go to PhotoPickUtils.cropImageUri
                            // unchanged; the result comes back with code 162 and is read from
                            // cropUri.
                            PhotoPickUtils.cropImageUri(UserInfoActivity.this, newUri, cropUri, 1, 1, 150, 150, 162);
                        } catch (Exception e) {
                            AppUtils.showToast("访问系统相册出错", false);
                        }
                    } else {
                        AppUtils.showToast("设备没有SD卡！", false);
                    }


                    break;
                case 161:
                    // Camera photos are cropped into the same cropFile as album pictures, so case
                    // 162 handles both.
                    cropUri = Uri.fromFile(cropFile);
                    try {
                        PhotoPickUtils.cropImageUri(UserInfoActivity.this, cameraUri, cropUri, 1, 1, 150, 150, 162);

                    } catch (Exception e) {
                        AppUtils.showToast("访问系统相册出错", false);
                    }

                    break;
                case 162:
                    try {
                        // The cropped image is only displayed here; it is uploaded later on
                        // submit, when the file at imagePath is found.
                        Bitmap bitmap = PhotoPickUtils.getBitmapFromUri(cropUri, UserInfoActivity.this);
                        if (bitmap != null) {

                            setHeadBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        AppUtils.showToast("访问系统相册出错", false);
                    }

                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On any cancelled result, read permission is asked for again with code 5 only if it
            // is not yet granted.
            int shouldRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (shouldRead != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }
    }

    private void setHeadBitmap(Bitmap bitmap) {
        headImage.setImageBitmap(bitmap);
    }

    /**
     * Only the MEDIA_MOUNTED state counts, so storage mounted read-only is treated as having no SD
     * card.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
