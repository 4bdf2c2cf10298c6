/*
 * Shows and edits the signed-in account's profile. It picks a personal form or a business form
 * from the global user type, where "0" or "6" means personal. onCreate binds the views, wires the
 * clicks and calls RequestInfo, which loads the record from the server into results. Only after
 * that load succeeds (isSuccess) do the save buttons post edits back; before that they retry the
 * load. An avatar change goes gallery or camera, then the crop activity, then a background upload
 * that reports back to the UI thread through mHandel. The avatar address lives in the global
 * imgUrl, where "-1" means no photo, and SaveHeadPhoto copies it into the local database.
 */
package com.example.elecarsandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrabex.common.base.RalrabexApplication;
import com.ralrabex.common.util.BitmapUtils;
import com.ralrabex.common.util.Tools;
import com.ralrabex.common.view.CustomProgressDialog;
import com.ralrabex.common.widgets.AsyncImageView;
import com.ralrabex.http.requesthandler.HttpRequestHandlerPost;
import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity {

	// 个人资料
	private Button personal_back_btn, personalGpsBtn, personal_save_btn;
	private EditText personal_email_et, personal_name_et,
			personal_realName_et, personal_address_et;

	// 商企信息
	private TextView personal_busi_name_tv, personal_busi_address_tv;
	private EditText personal_busi_name_et, personal_busi_keyWorld_et,
			personal_busi_address_et, personal_phone_et,
			personal_busi_email_et, personal_busi_url_et,
			personal_busi_intor_et;

	/**
	 * Set to the current activity at the end of onCreate; it is null before the first creation.
	 */
	public static PersonalActivity instance = null;

	private TextView personal_mobile_tv;

	private Resources re = null;
	private PopMenuActivity popMenu = null;
	/**
	 * Shared by every request, and each new request replaces it. The callbacks cancel whichever
	 * dialog the field holds at that moment.
	 */
	private CustomProgressDialog dialog = null;
	/**
	 * Server record from the last successful load. It is the source for the form and also the
	 * request body for saves, which overwrite the edited keys in place. While it is null, saving,
	 * avatar changes and the map are blocked.
	 */
	private JSONObject results = null;

	private RelativeLayout personal_top_relative = null;
	private LinearLayout personalLinear;
	private LinearLayout BusinessmanLinear = null;
	private Button busi_submit_btn = null;
	private AsyncImageView faceImage = null;
	private ImageView photoImage = null;
	private TextView personal_title_tv = null;
	/**
	 * Request codes 0, 1 and 2 pair the gallery pick, the camera capture and the crop result in
	 * onActivityResult. The camera writes to headPhoto.png on external storage, and
	 * onActivityResult reads it back under the same name.
	 */
	private final static String IMAGE_FILE_NAME = "headPhoto.png";
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above must come before setContentView on the next line, otherwise
		// the window rejects the feature request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);

		re = getResources();
		// Used here only as a helper object for popPhotoMenu and popMaxPhotoMenu.
		popMenu = new PopMenuActivity();

		personal_top_relative = (RelativeLayout) findViewById(R.id.personal_top_relative);
		personalLinear = (LinearLayout) findViewById(R.id.personalLinear);
		BusinessmanLinear = (LinearLayout) findViewById(R.id.BusinessmanLinear);
		personal_save_btn = (Button) findViewById(R.id.personal_save_btn);
		busi_submit_btn = (Button) findViewById(R.id.busi_submit_btn);
		personal_back_btn = (Button) findViewById(R.id.personal_back_btn);
		personalGpsBtn = (Button) findViewById(R.id.personalGpsBtn);
		faceImage = (AsyncImageView) findViewById(R.id.faceImage);
		photoImage = (ImageView) findViewById(R.id.photoImage);
		personal_title_tv = (TextView) findViewById(R.id.personal_title_tv);
		personal_mobile_tv = (TextView) findViewById(R.id.personal_mobile_tv);
		personal_email_et = (EditText) findViewById(R.id.personal_email_et);
		personal_name_et = (EditText) findViewById(R.id.personal_name_et);
		personal_realName_et = (EditText) findViewById(R.id.personal_realName_et);
		personal_address_et = (EditText) findViewById(R.id.personal_address_et);

		personal_busi_name_tv = (TextView) findViewById(R.id.personal_busi_name_tv);
		personal_busi_address_tv = (TextView) findViewById(R.id.personal_busi_address_tv);
		personal_busi_name_et = (EditText) findViewById(R.id.personal_busi_name_et);
		personal_busi_keyWorld_et = (EditText) findViewById(R.id.personal_busi_keyWorld_et);
		personal_busi_address_et = (EditText) findViewById(R.id.personal_busi_address_et);
		personal_phone_et = (EditText) findViewById(R.id.personal_phone_et);
		personal_busi_email_et = (EditText) findViewById(R.id.personal_busi_email_et);
		personal_busi_url_et = (EditText) findViewById(R.id.personal_busi_url_et);
		personal_busi_intor_et = (EditText) findViewById(R.id.personal_busi_intor_et);

		// Starts with the default user drawable; "-1" is the marker the rest of this class treats
		// as no uploaded photo.
		faceImage.picId = R.drawable.user;
		faceImage.setUrl("-1");

		// User type "0" or "6" selects the personal profile. Any other type is a business account:
		// its top bar is hidden and its back action goes to the home screen instead of closing.
		if (RalrabexApplication.gAppContext.userType.equals("0")
				|| RalrabexApplication.gAppContext.userType.equals("6")) {
			personal_title_tv.setText(re.getString(R.string.main_geren_title));
		} else {
			personal_title_tv.setText(re.getString(R.string.main_sqwd_title));
			personal_top_relative.setVisibility(View.GONE);
		}

		personal_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isSuccess is set only by a load that returned flag "0", so until then a tap
				// retries the load and a save never posts a null results. Personal accounts need
				// only the e-mail check; business accounts also need the name and keyword checks.
				if (isSuccess) {
					if (VerificationEmail()) {
						if (RalrabexApplication.gAppContext.userType.equals("0")
								|| RalrabexApplication.gAppContext.userType
										.equals("6")) {
							SaveUserInfo();
						} else {
							if (VerificationBusiDetail()) {
								SaveBusinessmanInfo();
							}
						}
					}
				} else {
					RequestInfo();
				}
			}
		});

		busi_submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The two checks run left to right, so a bad e-mail stops before the name and
				// keyword toasts can appear.
				if (isSuccess) {
					if (VerificationEmail() && VerificationBusiDetail()) {
						SaveBusinessmanInfo();
					}
				} else {
					RequestInfo();
				}
			}
		});

		personalGpsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SetBusiMap();
			}
		});

		photoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The photo menus open only after the profile has loaded and the network is up,
				// because the upload in getImageToView needs results to be non-null.
				if (results != null && Tools.isNetwork(PersonalActivity.this)) {
					// 选择上传照片还是拍照
					popMenu.popPhotoMenu(PersonalActivity.this, photoImage,
							IMAGE_REQUEST_CODE);
				}
			}
		});

		faceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (results != null && Tools.isNetwork(PersonalActivity.this)) {
					popMenu.popMaxPhotoMenu(PersonalActivity.this, faceImage);
				}
			}
		});

		personal_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ExitActivity();
			}
		});

		// Created on the main thread, so messages posted from the upload thread in UploadFile are
		// handled here, on the UI thread where views can be touched.
		mHandel = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE:
					// On success UploadFile has already stored the new address in imgUrl. The
					// cropped bitmap is shown directly, and SaveHeadPhoto records the address
					// locally even when it is "-1".
					if (!RalrabexApplication.gAppContext.imgUrl.equals("-1")) {
						maxPhoto = photo;
						faceImage.setImageBitmap(photo);
						MainActivity.instance.main_head_iv.setImageBitmap(photo);
					}
					SaveHeadPhoto();
					Tools.showToast(
							PersonalActivity.this,
							re.getString(R.string.personal_upload_success_title));
					break;
				case FAILURE:
					Tools.showToast(
							PersonalActivity.this,
							re.getString(R.string.personal_upload_failure_title));
					break;
				}
			}
		};

		RequestInfo();

		instance = this;

	}

	// 请求或提交时服务器数据
	public void RequestInfo() {
		// Sets which form is visible before loading. VerificationEmail later reads the e-mail
		// field of whichever form is visible, so this choice makes it read the matching field.
		if (RalrabexApplication.gAppContext.userType.equals("0")
				|| RalrabexApplication.gAppContext.userType.equals("6")) {
			personalLinear.setVisibility(View.VISIBLE);
			BusinessmanLinear.setVisibility(View.GONE);
			RequestUserInfo();
		} else {
			personalLinear.setVisibility(View.GONE);
			BusinessmanLinear.setVisibility(View.VISIBLE);
			RequestBusinessmanInfo();
		}
	}

	// 邮箱提交
	private String emailStr = "";

	/**
	 * Returns false, after a toast, only when Tools.isEmpty reports non-zero and Tools.isEmail
	 * rejects the text; otherwise it returns true. The text comes from the business form's field
	 * if that form is visible, and from the personal field otherwise.
	 */
	public boolean VerificationEmail() {
		boolean prompt = true;

		emailStr = (BusinessmanLinear.getVisibility() == View.VISIBLE ? personal_busi_email_et : personal_email_et).getText().toString();
		if (emailStr.indexOf("＠") != -1) {
			emailStr = emailStr.replace("＠", "@");
		}
		if (Tools.isEmpty(emailStr) != 0) {
			if (!Tools.isEmail(emailStr)) {
				Tools.showToast(this, re.getString(R.string.personal_email_ts));
				prompt = false;
			}
		}
		return prompt;
	}

	// 请求个人信息
	public void RequestUserInfo() {
		// Without a network nothing happens: no dialog, no toast, and isSuccess stays false, so
		// the next save tap retries.
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.personal_request_title), 1);
			dialog.show();

			JSONObject userJson = new JSONObject();
			try {
				userJson.put("userId",
						RalrabexApplication.gAppContext.userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Posts only the userId to user_inf.do; both callbacks cancel the progress dialog.
			post.post(Tools.getURL(userJson, "user_inf.do"),
					new ResponseResultHandler<String>() {
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							JSONObject resultJson;
							try {
								resultJson = new JSONObject(t);
								// Only flag "0" is acted on. Any other flag leaves the form,
								// results and isSuccess unchanged and shows no message, unlike the
								// business load. A missing key throws JSONException partway
								// through, which leaves the fields set so far and keeps isSuccess
								// false.
								if (resultJson.getString("flag").equals("0")) {
									results = resultJson
											.getJSONObject("results");

									personal_mobile_tv
											.setText(RalrabexApplication.gAppContext.username);
									personal_email_et.setText(results
											.getString("email"));
									personal_name_et.setText(results
											.getString("name"));
									personal_realName_et.setText(results
											.getString("realName"));
									personal_address_et.setText(results
											.getString("address"));

									RalrabexApplication.gAppContext.imgUrl = results
											.getString("imgUrl");

									// MainActivity.instance is dereferenced here, so it must
									// already exist whenever a real avatar address arrives.
									if (!RalrabexApplication.gAppContext.imgUrl
											.equals("-1")) {
										faceImage
												.setUrl(RalrabexApplication.gAppContext.imgUrl);
										MainActivity.instance.main_head_iv
												.setUrl(RalrabexApplication.gAppContext.imgUrl);
									}
									SaveHeadPhoto();

									// Set last, so it becomes true only when every getString above
									// has succeeded.
									isSuccess = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.cancel();
							Tools.showToast(
									PersonalActivity.this,
									re.getString(R.string.request_error_title));
						}
					});
		}
	}

	public void RequestBusinessmanInfo() {
		if (Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.personal_request_title), 1);
			dialog.show();

			JSONObject userJson = new JSONObject();
			try {
				userJson.put("userId",
						RalrabexApplication.gAppContext.userId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			// Same flow as RequestUserInfo but against act_inf.do. It also reads the business
			// fields and the lat and lng coordinates, which SaveBusinessmanInfo sends back.
			post.post(Tools.getURL(userJson, "act_inf.do"),
					new ResponseResultHandler<String>() {
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							JSONObject resultJson;
							try {
								resultJson = new JSONObject(t);
								if (resultJson.getString("flag").equals("0")) {
									results = resultJson
											.getJSONObject("results");

									personal_mobile_tv
											.setText(RalrabexApplication.gAppContext.username);
									personal_busi_name_et.setText(results
											.getString("name"));
									personal_busi_name_tv.setText(results
											.getString("name"));
									personal_busi_keyWorld_et.setText(results
											.getString("keyWorld"));
									personal_busi_address_et.setText(results
											.getString("address"));
									personal_busi_address_tv.setText(results
											.getString("address"));
									personal_phone_et.setText(results
											.getString("phone"));
									personal_busi_email_et.setText(results
											.getString("email"));
									personal_busi_url_et.setText(results
											.getString("webSite"));
									personal_busi_intor_et.setText(results
											.getString("introduce"));
									// The coordinates are kept as the server's strings and stay
									// "0" until a load supplies them.
									lat = results.getString("lat");
									lng = results.getString("lng");

									RalrabexApplication.gAppContext.imgUrl = results
											.getString("imgUrl");

									if (!RalrabexApplication.gAppContext.imgUrl
											.equals("-1")) {
										faceImage
												.setUrl(RalrabexApplication.gAppContext.imgUrl);
										MainActivity.instance.main_head_iv
												.setUrl(RalrabexApplication.gAppContext.imgUrl);
									}
									SaveHeadPhoto();

									isSuccess = true;
								} else {
									Tools.showToast(
											PersonalActivity.this,
											re.getString(R.string.request_error_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.cancel();
							Tools.showToast(
									PersonalActivity.this,
									re.getString(R.string.request_error_title));
						}
					});
		}
	}

	// 保存个人信息
	public void SaveUserInfo() {
		// Edits are written into the loaded results object itself. Keys the form does not show go
		// back to user_edit.do with their loaded values, and results stays changed even if the
		// save fails.
		if (results != null && Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.personal_save_title), 1);
			dialog.show();

			try {
				results.put("userId",
						RalrabexApplication.gAppContext.userId);
				results.put("email", personal_email_et.getText().toString());
				results.put("address", personal_address_et.getText().toString());
				results.put("name", personal_name_et.getText().toString());
				results.put("realName", personal_realName_et.getText()
						.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(results, "user_edit.do"),
					new ResponseResultHandler<String>() {
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							JSONObject resultJson;
							try {
								resultJson = new JSONObject(t);
								if (resultJson.getString("flag").equals("0")) {
									Tools.showToast(
											PersonalActivity.this,
											re.getString(R.string.personal_save_success_title));

									// A successful personal save closes the screen through
									// ExitActivity; a successful business save leaves the screen
									// open.
									ExitActivity();
								} else {
									Tools.showToast(
											PersonalActivity.this,
											re.getString(R.string.personal_save_failure_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(
										PersonalActivity.this,
										re.getString(R.string.personal_save_failure_title));
							}
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.cancel();
							Tools.showToast(
									PersonalActivity.this,
									re.getString(R.string.personal_save_failure_title));
						}
					});
		}
	}

	// ---------------------------商企-----------------------------------------
	private String verificationStr = "";

	/**
	 * Requires a business name that is non-empty after trimming and a non-empty keyword of at most
	 * 5 characters after trimming. The first rule that fails shows its toast and returns false.
	 * For example, keyword "ab cd " trims to 5 characters and passes, while "abcdef" has 6 and
	 * fails.
	 */
	public boolean VerificationBusiDetail() {
		boolean prompt = false;

		verificationStr = personal_busi_name_et.getText().toString();
		if (Tools.isEmpty(verificationStr.trim()) != 0) {
			verificationStr = personal_busi_keyWorld_et.getText().toString();
			if (Tools.isEmpty(verificationStr) != 0) {
				if (verificationStr.trim().length() <= 5) {
					prompt = true;
				} else {
					Tools.showToast(this, re.getString(R.string.personal_tag_ts));
				}
			} else {
				Tools.showToast(this, re.getString(R.string.personal_tag_ts));
			}
		} else {
			Tools.showToast(this, re.getString(R.string.personal_name_ts));
		}

		return prompt;
	}

	// 保存商企信息
	public void SaveBusinessmanInfo() {
		// Name and keyword are trimmed before sending, matching how VerificationBusiDetail
		// measured them; the other fields are sent as typed.
		if (results != null && Tools.isNetwork(this)) {
			dialog = Tools.cereateProgressDialog(this,
					re.getString(R.string.personal_save_title), 1);
			dialog.show();

			try {
				results.put("userId",
						RalrabexApplication.gAppContext.userId);
				results.put("name", personal_busi_name_et.getText().toString()
						.trim());
				results.put("keyWorld", personal_busi_keyWorld_et.getText()
						.toString().trim());
				results.put("address", personal_busi_address_et.getText()
						.toString());
				results.put("phone", personal_phone_et.getText().toString());
				results.put("email", personal_busi_email_et.getText()
						.toString());
				results.put("webSite", personal_busi_url_et.getText().toString());
				results.put("introduce", personal_busi_intor_et.getText()
						.toString());
				results.put("lat", lat);
				results.put("lng", lng);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			HttpRequestHandlerPost post = new HttpRequestHandlerPost();
			post.post(Tools.getURL(results, "act_edit.do"),
					new ResponseResultHandler<String>() {
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.cancel();
							JSONObject resultJson;
							try {
								resultJson = new JSONObject(t);
								if (resultJson.getString("flag").equals("0")) {
									Tools.showToast(
											PersonalActivity.this,
											re.getString(R.string.personal_save_success_title));
								} else {
									Tools.showToast(
											PersonalActivity.this,
											re.getString(R.string.personal_save_failure_title));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(
										PersonalActivity.this,
										re.getString(R.string.personal_save_failure_title));
							}
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							dialog.cancel();
							Tools.showToast(
									PersonalActivity.this,
									re.getString(R.string.personal_save_failure_title));
						}
					});
		}
	}

	// ---------------------------更换头像-----------------------------------------
	public Bitmap photo = null;
	/**
	 * photo holds the latest cropped, corner-rounded bitmap that is handed to the upload thread.
	 * maxPhoto is set to it only after the server accepts the upload.
	 */
	public Bitmap maxPhoto = null;

	/**
	 * Starts the gallery picker or the camera for the given request code and ignores any other
	 * code. The result comes back in onActivityResult under the same code.
	 */
	public void setPhotoType(int requestCode) {
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case CAMERA_REQUEST_CODE:
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// 判断存储卡是否可以用，可用进行存储
			if (Tools.hasSdcard()) {
				// The camera is told to write its image to headPhoto.png only when external
				// storage is present. Without storage no output file is named, and
				// onActivityResult shows a missing-file toast instead of cropping.
				intentFromCapture
						.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										IMAGE_FILE_NAME)));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop is ignored for all three request codes.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns a content address in data, which goes straight to the crop
				// step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {

					Tools.showToast(this,
							re.getString(R.string.personal_file_null_title));
				}
				break;
			// The crop result carries the bitmap in its extras because startPhotoZoom asks for
			// return-data.
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 剪切图片
	public void startPhotoZoom(Uri uri) {
		// Asks an external crop activity for a square (1:1) image sized to the avatar view's
		// current width and height, returned inline as the "data" extra. If no app handles the
		// action, the upload-failure toast is shown.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", faceImage.getWidth());
		intent.putExtra("outputY", faceImage.getHeight());
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		} catch (ActivityNotFoundException e) { // 没有剪裁程序
			Tools.showToast(this, re.getString(R.string.personal_upload_failure_title));
		}
	}

	// 保存裁剪之后的图片
	@SuppressLint("NewApi")
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			// Rounds the corners (argument 30) before both display and upload, so the server
			// receives the rounded version.
			photo = BitmapUtils.getCornerBitmap(photo, 30);
			if (results != null && Tools.isNetwork(this)) {
				dialog = Tools
						.cereateProgressDialog(
								this,
								re.getString(R.string.personal_upload_photo_ts),
								1);
				dialog.show();
				// The network work runs on a new thread because Android forbids network I/O on the
				// main thread; the outcome returns through mHandel.
				new Thread() {
					@Override
					public void run() {
						UploadFile(new ByteArrayInputStream(BitmapUtils.Bitmap2Bytes(photo)));
					}
				}.start();
			}
		}
	}

	/**
	 * Message codes that UploadFile sends to mHandel.
	 */
	private final int UPDATE = 0;
	private final int FAILURE = 1;
	private Handler mHandel = null;

	// 上传服务器
	public void UploadFile(InputStream finalInputStream) {
		// Posts the avatar to user_photo.do as a raw body: the text "mobile=<username>&photos="
		// followed directly by the image bytes, copied in 1024-byte chunks until read returns -1.
		// On HTTP 200 it reads one line of JSON, and flag "0" stores its "result" as the new
		// imgUrl and sends UPDATE. Any other flag, an empty reply, a non-200 status or any
		// exception sends FAILURE. The dialog is cancelled on every outcome.
		int what = 0;
		try {
			URL url = new URL(getString(R.string.server_url) + "user_photo.do");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");

			conn.setRequestProperty("Content-Type", "text/html");
			conn.connect();

			StringBuilder sb = new StringBuilder();
			sb.append("mobile=" + RalrabexApplication.gAppContext.username + "&photos=");

			OutputStream outStream = conn.getOutputStream();
			DataOutputStream dataOut = new DataOutputStream(outStream);
			dataOut.write(sb.toString().getBytes());

			byte[] buffer = new byte[1024];
			while (true) {
				int len = finalInputStream.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				dataOut.write(buffer, 0, len);
			}
			dataOut.flush();
			dataOut.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if (dialog != null) {
					dialog.cancel();
				}
				InputStream serverInputStream = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						serverInputStream, "UTF-8"));
				String line = br.readLine();

				if (null != line) {
					JSONObject imageJson = new JSONObject(line);
					if (imageJson.getString("flag").equals("0")) {
						RalrabexApplication.gAppContext.imgUrl = imageJson
								.getString("result");

						what = UPDATE;
						mHandel.sendEmptyMessage(what);
					} else {
						what = FAILURE;
						mHandel.sendEmptyMessage(what);
					}
				} else {
					what = FAILURE;
					mHandel.sendEmptyMessage(what);
				}
				serverInputStream.close();

			} else {
				if (dialog != null) {
					dialog.cancel();
				}
				what = FAILURE;
				mHandel.sendEmptyMessage(what);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.cancel();
			}
			what = FAILURE;
			mHandel.sendEmptyMessage(what);
		}
	}

	// -----------------------------------点击商企地址设置地图--------------------------------------
	public void SetBusiMap() {
		// The map screen opens only after the business record has loaded.
		if (results != null) {
			Intent intent = new Intent(PersonalActivity.this,
					BusiMapActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	// ------------------------------本地保存头像地址---------------------------------------
	public void SaveHeadPhoto() {
		// The statement has no WHERE clause, so it writes the avatar address into every row of
		// user_info. For example, the value it's is stored as imgUrl='it''s'.
		String imgUrl = RalrabexApplication.gAppContext.imgUrl;
		// 转义单引号，防止SQL注入
		String sql = "update user_info set imgUrl='"
				+ (imgUrl == null ? null : imgUrl.replace("'", "''")) + "'";
		RalrabexApplication.gAppContext.getmDBHelper().execSql(sql);
	}

	// ------------------------------删除Activity--------------------------------------
	public boolean ExitActivity() {
		// Personal accounts close this screen with a slide animation and return false. Business
		// accounts send the app to the home screen and return true.
		boolean prompt = false;
		if (RalrabexApplication.gAppContext.userType.equals("0")
				|| RalrabexApplication.gAppContext.userType.equals("6")) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			prompt = BackDesktop();
		}
		return prompt;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean prompt = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			prompt = ExitActivity();
			break;
		}
		return prompt;
	}

	public String lat = "0";
	public String lng = "0";

	/**
	 * Becomes true after the first successful load and is never reset to false.
	 */
	private boolean isSuccess = false;

	/**
	 * Launches the home screen as a new task and leaves this activity in place behind it rather
	 * than finishing it. It always returns true.
	 */
	public boolean BackDesktop() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		return true;
	}
}
