/*
 * Runs the personal settings screen, where the user edits the nickname, replaces the head image
 * from camera or gallery, picks an alarm-type prompt tone and opens password change. Every click,
 * including items in the head-image dialog, goes through one shared listener. Camera, gallery and
 * crop results go from onActivityResult to CropHelper.handleResult, and the crop callbacks then
 * display and upload the image. A successful upload queues a second request that records the file
 * name, and successful name or image changes set RESULT_OK so the caller can refresh.
 */
package com.elrotix.smartlock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotix.smartlock.AnimationDialog;
import com.elrotix.smartlock.R;
import com.elrotix.smartlock.Utils.UploadImgageTask;
import com.elrotix.smartlock.bean.UserInfo;
import com.elrotix.smartlock.core.CacheManager;
import com.elrotix.smartlock.core.Constants;
import com.elrotix.smartlock.task.OperationSet;
import com.elrotix.smartlock.task.ResponseTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenmeria.widgetlibrary.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONObject;

public class PersonalCenter extends BaseActivity implements CropHandler {
	private final static String TAG = PersonalCenter.class.getSimpleName();
	public final static int REQUEST_CODE_NAME = 0;
	public final static int REQUEST_CODE_ICON = 1;
	public final static int REQUEST_PROMPT_TONE = 2;
	private CircleImageView personalIconImageView = null;
	private View okView;
	private View editBtn;
	private EditText editNickName;
	private UserInfo user;
	private AnimationDialog iconDialog;
	private CropParams mCropParams;
	/**
	 * Serves the save button, the edit button, the settings rows and every item of
	 * dialog_select_head_img, so ids from that dialog layout are dispatched here as well.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nextBtn:
				submitName();
				break;
			case R.id.iconBtn:
			case R.id.modifyHeadImage:
				// The dialog is built on first use and kept, so later opens show the same
				// instance.
				if (iconDialog == null) {
					iconDialog = initconDialog();
				}
				iconDialog.show(true);
				break;

			case R.id.editBtn:
				// Enters edit mode: the edit button hides, save shows, and the field is
				// left-aligned, enabled and focused. The cursor goes to the end of the text and
				// the soft keyboard is toggled.
				editBtn.setVisibility(View.INVISIBLE);
				okView.setVisibility(View.VISIBLE);
				editNickName.setGravity(Gravity.LEFT);
				editNickName.setEnabled(true);
				editNickName.setFocusable(true);
				editNickName.setFocusableInTouchMode(true);
				editNickName.requestFocus();
				editNickName.setSelection(editNickName.getText().length());
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The keyboard's Done key submits like the save button, and returning false leaves
				// the default editor action handling in place; each press of edit replaces this
				// listener.
				editNickName
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView view,
									int actionId, KeyEvent event) {
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									submitName();
								}
								return false;
							}
						});
				break;
				
			case R.id.promptMusicBtn :
				toSelectPromptTone();
				break;

			case R.id.modifyPassword:
				startActivityByAnim(new Intent(PersonalCenter.this,
						ModifyPassword.class));
				break;
			case R.id.cancel:
				iconDialog.dismiss();
				break;
			case R.id.taskPicture: // 拍照
				// refreshUri gives each new capture its own target uri. compress is false, so the
				// result arrives at onPhotoCropped, which displays and uploads it.
				mCropParams.refreshUri();
				mCropParams.enable = true;
				mCropParams.compress = false;
				Intent cameraIntent = CropHelper
						.buildCameraIntent(mCropParams);
				// 128 and 129 are among the request codes that onActivityResult hands to
				// CropHelper.
				startActivityForResult(cameraIntent, 128);
				iconDialog.dismiss();
				break;
			case R.id.selectPictureFromAlbum: // 本地相册
				mCropParams.refreshUri();
				mCropParams.enable = true;
				mCropParams.compress = false;
				Intent galleryIntent = CropHelper
						.buildGalleryIntent(mCropParams);
				startActivityForResult(galleryIntent, 129);
				iconDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * An empty name shows a toast and keeps edit mode. Otherwise edit mode ends before the server
	 * answers. Success writes the name onto the user object and sets RESULT_OK, and failure
	 * restores the shown name from user, which is the nickname or, when that is empty, the user
	 * name.
	 */
	private void submitName() {
		if (TextUtils.isEmpty(editNickName.getText().toString())) {
			Toast.makeText(PersonalCenter.this, R.string.empty_nick_name,
					Toast.LENGTH_SHORT).show();
		} else {
			editBtn.setVisibility(View.VISIBLE);
			okView.setVisibility(View.GONE);
			editNickName.setGravity(Gravity.RIGHT);
			editNickName.setEnabled(false);
			editNickName.clearFocus();
			executorTask(OperationSet.Users.modifyName(user.getMobile(),
					editNickName.getText().toString(),
					new ResponseTask.ResponseCallbackIml() {
						@Override
						public boolean onSuccessed(String response) {
							// The user object is updated directly, and UI work is posted through
							// runOnUiThread.
							user.setNickName(editNickName.getText().toString());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PersonalCenter.this,
											R.string.successed_operation,
											Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
								}
								
							});
							return super.onSuccessed(response);
						}
						
						@Override
						public boolean onFailed(int errorId) {							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									editNickName.setText(TextUtils.isEmpty(user.getNickName()) ? user
											.getUserName() : user.getNickName());
								}
								
							});
							return super.onFailed(errorId);
						}
					}));
		}
	}

	/**
	 * setAllItemClick routes the dialog's items to clickListener, which is where cancel, camera
	 * and album are handled.
	 */
	private AnimationDialog initconDialog() {
		AnimationDialog dialog = new AnimationDialog(this);
		dialog.setContentView(R.layout.dialog_select_head_img);
		dialog.setAllItemClick(clickListener);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		setActionBarTitle(getString(R.string.personal_center));
		// setRightBtn returns the save view, which stays hidden until edit mode starts.
		okView = setRightBtn(R.string.save, clickListener);
		okView.setVisibility(View.GONE);
		// The nickname and the upload code read the user object from here, and successful name
		// changes are written back onto it.
		user = CacheManager.getInstance().getUserInfo();
		mCropParams = new CropParams(this);
		editBtn = findViewById(R.id.editBtn);
		editBtn.setOnClickListener(clickListener);
		editNickName = (EditText) findViewById(R.id.editNickName);
		editNickName.setOnClickListener(clickListener);
		// Shows the nickname, falling back to the user name when the nickname is empty.
		editNickName.setText(TextUtils.isEmpty(user.getNickName()) ? user
				.getUserName() : user.getNickName());
		personalIconImageView = (CircleImageView) findViewById(R.id.modifyHeadImage);
		findViewById(R.id.modifyPassword).setOnClickListener(clickListener);
		findViewById(R.id.promptMusicBtn).setOnClickListener(clickListener);
		findViewById(R.id.modifyHeadImage).setOnClickListener(clickListener);
		findViewById(R.id.iconBtn).setOnClickListener(clickListener);		
		
		// loadImage is given no target view, so the bitmap is set by hand on completion; a failed
		// load keeps the layout's image.
		ImageLoader.getInstance().loadImage(user.getHeadUrl(), new ImageLoadingListener() {			
			@Override
			public void onLoadingStarted(String imageUri, View view) {				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				personalIconImageView.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});

	}
	
	@Override
	protected void onDestroy() {		
		// Clears the crop helper's cache directory before the activity is torn down.
		CropHelper.clearCacheDir();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requests started for the crop helper (camera, gallery, crop)
		if (requestCode != 127 && requestCode != 129 && requestCode != 128) {
			if (requestCode == REQUEST_PROMPT_TONE && resultCode == RESULT_OK) {			
				Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// Stores the tone under the same preferences file and key that toSelectPromptTone
				// reads.
				SharedPreferences.Editor editor = getSharedPreferences("DOOR-LOCK", MODE_PRIVATE).edit();
				// The silent choice picks no uri: an empty tone, which plays nothing.
				editor.putString("call_prompt_tome", uri == null ? "" : uri.toString());
				// commit writes synchronously, so the next picker launch sees the new value.
				editor.commit();
			}
		}
		else {
			CropHelper.handleResult(this, requestCode, resultCode, data);
		}

	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// With compress false this branch displays the cropped image and uploads it. onCompressed
		// does the same for a compressed result.
		if (!mCropParams.compress) {
			this.personalIconImageView.setImageBitmap(BitmapUtil
					.decodeUriAsBitmap(this, uri));
			// The user id is read from CacheManager, not from the user field.
			uploadImgFile(uri.getPath(), CacheManager.getInstance()
					.getUserInfo().getUserId());
		}
	}

	@Override
	public void onCompressed(Uri uri) {
		this.personalIconImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(
				this, uri));
		uploadImgFile(uri.getPath(), CacheManager.getInstance().getUserInfo()
				.getUserId());
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFailed(String message) {
		
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Override
	public CropParams getCropParams() {		
		return mCropParams;
	}

	/**
	 * Sends user_id as a text field and the file under upfile to UPDATE_HEAD_FILE_URL. On success
	 * the last path segment is sent through modifyHeadImage, so "/a/b/head.jpg" is recorded as
	 * "head.jpg".
	 */
	public void uploadImgFile(final String path,int userId) {
		Map<String, String> txt = new HashMap<String, String>();
		txt.put("user_id", String.valueOf(userId));		
		Map<String,String> files = new HashMap<String, String>();
		files.put("upfile", path);
		UploadImgageTask task = new UploadImgageTask(txt,files);
		task.setListener(new UploadImgageTask.UploadResultListener() {			
			@Override
			public void onSuccess() {				
				String[] strs = path.split("/");
				if (strs.length > 0) {
					executorTask(OperationSet.Users.modifyHeadImage(user.getMobile(),
							strs[strs.length - 1], new ResponseTask.ResponseCallbackIml(){
								@Override
								public boolean onSuccessed(String response) {
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											Toast.makeText(PersonalCenter.this, R.string.upload_image_finish, Toast.LENGTH_SHORT).show();
											setResult(RESULT_OK);
										}
									});
									return true;
								}								
							}));	
				}
				
				// The cached head url becomes the bare file name as soon as the record request is
				// queued, before its reply.
				CacheManager.getInstance().getUserInfo()
				.setHeadUrl(strs[strs.length - 1]);
			}

			@Override
			public void onfailed(JSONObject msg) {
				Toast.makeText(PersonalCenter.this, R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
			}
		});
		task.execute(new String[] { Constants.Net.UPDATE_HEAD_FILE_URL });		
		
	}
	
	
	/**
	 * The picker opens on the saved tone, or on the system default alarm uri when nothing has been
	 * saved yet. The choice returns under REQUEST_PROMPT_TONE to onActivityResult.
	 */
	private void toSelectPromptTone(){
		String uriString = getSharedPreferences("DOOR-LOCK",
				MODE_PRIVATE).getString("call_prompt_tome", null);
		Uri uri;
		if (uriString == null) {
			uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
		} else {
			uri = Uri.parse(uriString);
		}
		Intent intent = new Intent(
				RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
				uri);
		startActivityForResult(intent, REQUEST_PROMPT_TONE);
	}


}
