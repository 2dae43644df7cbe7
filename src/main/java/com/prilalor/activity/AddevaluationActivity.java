/*
 * Android screen where a logged-in user posts a titled review for a shop to a SOAP web service,
 * with an optional picture from the gallery or the camera. onCreate finds the views, reads the
 * shop id from the intent and the user id from the local login database, then binds the buttons. A
 * picture ends up as a Base64 PNG in strPicture. Gallery picks are encoded at once; camera shots
 * are encoded only at send time. On release, a worker thread uploads that picture first and
 * appends its URL as an escaped img tag to the content, then posts the review. The reply goes back
 * to the UI thread through MessageHandler, which shows it and closes the screen on success.
 */
package com.prilalor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.prilalor.comm.BitmapUtils;
import com.prilalor.comm.FileUtils;
import com.prilalor.comm.ImageBaseActivity;
import com.prilalor.comm.InfoHelper;
import com.prilalor.comm.MediaUtils;
import com.prilalor.comm.StringUtils;
import com.prilalor.db.LoginSQLite;
import com.prilalor.util.SystemParamers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AddevaluationActivity extends ImageBaseActivity {
	private Button butRelease;
	private ProgressDialog progressDialog;
	private Handler handler;
	private String strUserId;
	private String strShopId;
	private EditText mTitle;
	private EditText mContent;
	private LoginSQLite loginSQLite;
	/**
	 * SOAP operation that stores the review; the SOAPAction sent is the namespace followed by this
	 * name.
	 */
	private static String MethodName = "InsertComments";
	/**
	 * Base64 PNG of the chosen picture; a null or empty value means no picture, and
	 * GetInsertComments uploads only when it is non-empty.
	 */
	private String strPicture;
	private static String MethodNamePicture = "InsertPicture";

	/**
	 * bm is only ever released in Close; resbitmapt holds the scaled camera shot until it is
	 * encoded in GetInsertComments.
	 */
	private Bitmap bm, resbitmapt;
	private String thisLarge = null;
	private ImageView share_image;
	private Button butShare_image;

	/**
	 * 手机拍照相关声明
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/Camera/CameraCache");
	/**
	 * Set when the camera is launched and read again in onActivityResult to find the saved photo,
	 * so both must see the same value.
	 */
	private String FileName;
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	private File mCurrentPhotoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addevaluation);

		// ConstructObject opens loginSQLite before GetParameters reads it and closes it, so this
		// order is required.
		this.ConstructObject();
		this.GetParameters();
		this.BindListener();
	}

	/** 构造对象 */
	private void ConstructObject() {
		mTitle = (EditText) findViewById(R.id.editevaluationTitle);
		mContent = (EditText) findViewById(R.id.editevaluationContent);
		butRelease = (Button) findViewById(R.id.butRelease);
		butShare_image = (Button) findViewById(R.id.butShare_image);
		share_image = (ImageView) findViewById(R.id.share_image);
		loginSQLite = new LoginSQLite(this);
		loginSQLite.open();

		this.mContext = getApplicationContext();
	}

	/** 获得参数 */
	private void GetParameters() {
		Bundle bundle = getIntent().getExtras();
		// Without extras strShopId stays null and is sent as such.
		if (bundle != null && bundle.size() > 0) {
			strShopId = bundle.getString("shopId");
		}
		Cursor cursor = loginSQLite.getUsersAll();
		// Only when the cursor has rows is strUserId set; otherwise it stays null and Release
		// shows the login prompt.
		if (cursor != null && cursor.getCount() > 0) {
			strUserId = cursor.getString(cursor.getColumnIndex("UserId"));
		}
		cursor.close();
		loginSQLite.close();
	}

	/** 绑定事件 */
	private void BindListener() {
		butRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before any network work so an anonymous user never starts the thread.
				if (strUserId == null || strUserId.equals("")) {
					Toast.makeText(AddevaluationActivity.this, "您还没有登录？",
							Toast.LENGTH_LONG).show();
					return;
				}
				String title = mTitle.getText().toString().trim();
				String content = mContent.getText().toString().trim();
				// The check uses trimmed text, but the SOAP call sends the raw field text.
				if (title.equals("") || content.equals("")) {
					Toast.makeText(AddevaluationActivity.this, "评价标题内容不能为空",
							Toast.LENGTH_LONG).show();
					return;
				}
				GetThread();
			}
		});

		butShare_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] items = { "手机相册", "手机拍照", "清除照片" };
				imageChooseItem(items);
			}
		});
	}

	/** 发布评价（先上传图片）【线程】 */
	private String GetInsertComments() {
		String result = "";
		// A camera shot is encoded here on the worker thread, replacing any earlier strPicture.
		if (resbitmapt != null) {
			bitmaptoString(resbitmapt);
		}
		String img = "";
		if (strPicture != null && !strPicture.equals("")) {
			String imgUrl = GetInsertPicture();
			// ksoap2 renders an empty reply object as "anyType{}", so that text, like "", means no
			// URL and no img tag.
			if (!imgUrl.equals("") && !imgUrl.equals("anyType{}")) {
				img = "&lt;br&gt; &lt;img src=&apos;'" + imgUrl + "'&apos;&gt;";
			}
			// Cleared so that a second post from this screen does not upload the same picture
			// again.
			strPicture = "";
		}

		try {
			SoapObject soapObject = new SoapObject(SystemParamers.NameSpace,
					MethodName);
			soapObject.addProperty("strId", "");
			soapObject.addProperty("strShopId", strShopId);
			soapObject.addProperty("strUserId", strUserId);
			soapObject.addProperty("strTopic", mTitle.getText().toString());
			soapObject.addProperty("strContent", mContent.getText().toString()
					+ img);
			soapObject.addProperty("strType", "");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = soapObject;
			// dotNet makes ksoap2 encode the request the way .NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + MethodName, envelope);
			if (envelope.getResponse() != null) {
				Object object = envelope.getResponse();
				result = object.toString();
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Uploads the Base64 picture with type "0" and returns the server's image URL. It returns ""
	 * on any exception, so GetInsertComments skips the image instead of failing.
	 */
	private String GetInsertPicture() {
		String result = "";
		try {
			SoapObject soapObject = new SoapObject(SystemParamers.NameSpace,
					MethodNamePicture);
			soapObject.addProperty("strType", "0");
			soapObject.addProperty("strPicture", strPicture);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = soapObject;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);
			HttpTransportSE ht = new HttpTransportSE(SystemParamers.url);
			ht.debug = true;
			ht.call(SystemParamers.NameSpace + MethodNamePicture, envelope);
			if (envelope.getResponse() != null) {
				Object object = envelope.getResponse();
				result = object.toString();
			}
		} catch (Exception e) {

		}
		return result;
	}

	/** 线程【获取】 */
	private void GetThread() {
		// The dialog is indeterminate and not cancelable; only handleMessage dismisses it.
		progressDialog = ProgressDialog.show(AddevaluationActivity.this, "",
				"正在发布,请稍候...", true, false);

		// GetThread runs from a click on the UI thread, so this looper makes replies arrive on
		// that thread.
		Looper looper = Looper.myLooper();
		handler = new MessageHandler(looper);
		// The SOAP calls block, so they run here rather than on the UI thread.
		new Thread() {
			public void run() {
				String data = GetInsertComments();
				Message message = Message.obtain();
				message.obj = data;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 消息处理
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			String result = ((String) message.obj);
			// A reply whose first character is "0" counts as success and closes the screen; any
			// other reply, or none ("" after a failed call), keeps the form open. Either way, the
			// text from the third character on is shown, so a reply such as "0,发布成功" shows "发布成功".
			if (result.length() > 1 && result.substring(0, 1).equals("0")) {
				Toast.makeText(AddevaluationActivity.this,
						result.substring(2, result.length()), Toast.LENGTH_LONG)
						.show();
				AddevaluationActivity.this.finish();
			} else {
				// Math.min keeps short replies valid: "" gives an empty toast, and a one-character
				// "0" also lands here because success needs more than one character.
				Toast.makeText(AddevaluationActivity.this,
						result.substring(Math.min(2, result.length()), result.length()), Toast.LENGTH_LONG)
						.show();
			}
			// Dismissed only after the toast, on both the success and the failure branches.
			progressDialog.dismiss();
		}
	}

	/**
	 * Item 0 opens a gallery picker, 1 the camera and 2 clears the picture; each first calls Close
	 * to free the previous bitmaps.
	 */
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("增加图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 手机相册
						if (item == 0) {
							Close();
							Intent getImage = new Intent(
									Intent.ACTION_GET_CONTENT);
							getImage.addCategory(Intent.CATEGORY_OPENABLE);
							getImage.setType("image/*");
							startActivityForResult(getImage,
									REQUEST_CODE_GETIMAGE_BYSDCARD);
						} else if (item == 1) {
							Close();
							// The photo file lives under external storage, so the camera is
							// offered only when it is mounted.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								try {
									if (!PHOTO_DIR.exists()) {
										boolean created = PHOTO_DIR.mkdirs();
										Log.e("YAO", created + "");
									}
									// 用当前时间给取得的图片命名
									FileName = System.currentTimeMillis()
											+ ".jpg";
									mCurrentPhotoFile = new File(PHOTO_DIR,
											FileName);

									Intent intent = AddevaluationActivity
											.getTakePickIntent(mCurrentPhotoFile);
									startActivityForResult(intent,
											REQUEST_CODE_GETIMAGE_BYCAMERA);
								} catch (Exception e) {
								}
							} else {
								Toast.makeText(AddevaluationActivity.this,
										"没有SD卡", Toast.LENGTH_LONG).show();
							}
						} else if (item == 2) {
							// Close has already recycled any bitmap; this also drops the Base64
							// text and gallery path and blanks both image layers.
							Close();
							strPicture = "";
							thisLarge = null;
							share_image.setBackgroundDrawable(null);
							share_image.setImageBitmap(null);
						}
					}
				}).create();
		imageDialog.show();
	}

	/** 关闭Bitmap图片 */
	private void Close() {
		// The view is detached before recycle so it never draws a recycled bitmap.
		if (bm != null && !bm.isRecycled()) {
			share_image.setImageBitmap(null);
			bm.recycle();
			bm = null;
			strPicture = "";
		}
		if (resbitmapt != null && !resbitmapt.isRecycled()) {
			share_image.setImageBitmap(null);
			resbitmapt.recycle();
			resbitmapt = null;
			strPicture = "";
		}
	}

	/**
	 * 生成打开照相机的Intent
	 * 
	 * @param output
	 *            照相机拍摄的照片保存为这个File所描述的文件
	 * @return Intent
	 */
	public static Intent getTakePickIntent(File output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		return intent;
	}

	/**
	 * 在Activity中响应onActivityResult，处理选取照片返回到Activity的照片，并展现到ImageView
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
			// A cancelled or empty pick changes nothing.
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			Uri thisUri = data.getData();
			// A non-standard Uri is resolved to a path directly; if that gives a blank result, the
			// standard Uri is looked up instead.
			String thePath = InfoHelper.getAbsolutePathFromNoStandardUri(thisUri);
			// 如果是标准Uri
			if (StringUtils.isBlank(thePath)) {
				thisLarge = getAbsoluteImagePath(thisUri);
			} else {
				thisLarge = thePath;
			}
			String fileFormat = FileUtils.getFileFormat(thisLarge);
			String fileType = MediaUtils.getContentType(fileFormat);
			// Only files whose extension maps to "photo" are accepted; anything else shows a toast
			// and returns before super is called.
			if ("photo".equals(fileType)) {
				String imgName = FileUtils.getFileName(thisLarge);
				// A gallery thumbnail is encoded right away into strPicture and shown as the view
				// background, not as its image.
				Bitmap bitmapt = loadImgThumbnail(imgName, 3);
				bitmaptoString(bitmapt);
				if (bitmapt != null) {
					share_image.setBackgroundDrawable(new BitmapDrawable(
							bitmapt));
				}
			} else {
				Toast.makeText(mContext, "请选择图片文件！", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// The shot is read back from the file named at launch; encoding waits until the review
			// is sent.
			resbitmapt = BitmapUtils.getBitmapFromFile(new File(PHOTO_DIR,
					FileName), 170, 200);
			share_image.setImageBitmap(resbitmapt);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/** 将图片压缩成base64字符串 */
	private void bitmaptoString(Bitmap bitmap) {
		// Reset first so a null bitmap or a failed compress leaves "" and nothing gets uploaded.
		strPicture = "";
		if (bitmap == null) {
			return;
		}
		try {
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			bStream.flush();
			bStream.close();
			byte[] bytes = bStream.toByteArray();
			// Base64.DEFAULT breaks the text into lines, and the service receives it that way.
			strPicture = Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A first back press closes the screen at once; repeated key events fall through to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
