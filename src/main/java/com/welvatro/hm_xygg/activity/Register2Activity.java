/*
 * Collects the profile details that complete a registration: an avatar, nickname, sex, age, a
 * chained school → college → major → class selection, and optional clubs. The avatar comes from
 * the album or the camera and then goes through a system crop into a temp JPEG. Each chooser click
 * sets `type` and requests a list. The success callback marks the earlier pick as checked and
 * opens SelectCollegeActivity, whose result returns to onActivityResult keyed by the chooser's
 * view id. Submitting calls clientAdd, then uploads the avatar with the returned token, then calls
 * clientLogin; a successful login stores the user, finishes all activities and opens TabActivity.
 */
package com.welvatro.hm_xygg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.Loader.OnLoadCompleteListener;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.College;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 保存注册信息
 * 
 */
public class Register2Activity extends XYGGActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private Button nextButton;
	private ImageView avatarImageView;// 头像
	private EditText et_nickname;// 昵称
	private TextView tv_sex;// 性别
	private EditText et_age;// 年龄
	private TextView tv_school;// 学校
	private TextView tv_college;// 学院
	private TextView tv_professional;// 专业
	private TextView tv_grade;// 班级
	private TextView tv_associate;// 社团

	/**
	 * Picker for the avatar source, built with request codes 1 and 2, which match the album and
	 * camera cases in onActivityResult.
	 */
	private HemaImageWay imageWay;

	/**
	 * Camera path restored from saved state; camera() falls back to it when imageWay no longer
	 * reports one after the activity is recreated.
	 */
	private String imagePathCamera;// 相机照片 path
	/**
	 * Path of the crop output file, assigned by getTempFile when a crop is launched. A non-empty
	 * value is what FinishListener treats as "avatar chosen" and what CLIENT_ADD uses to decide
	 * whether to upload.
	 */
	private String tempPath;

	/**
	 * Credentials and token come from the launching intent in getExras and are reused for
	 * clientAdd and for every clientLogin call.
	 */
	private String username;
	private String password;
	private String tempToken;

	/**
	 * Built lazily on the first showSexDialog call and reused after that.
	 */
	private AlertDialog.Builder sexBuilder;// 性别选择框

	/**
	 * Current pick at each level, as returned by getChecked. This can be an empty College with a
	 * null id when nothing was checked.
	 */
	private College school;
	private College college;
	private College professional;
	private College grade;
	private ArrayList<College> selectedAssociates = new ArrayList<College>();

	/**
	 * Which list the last request fetched: "1" school, "2" college, "3" major, "4" class, "5"
	 * clubs. The COLLEGE_LIST success handler branches on it, so it must be set before each
	 * request.
	 */
	private String type; // 共1-5
	/**
	 * Last list received for each level; it is what gets passed to the chooser.
	 */
	private ArrayList<College> schools = new ArrayList<College>();
	private ArrayList<College> colleges = new ArrayList<College>();
	private ArrayList<College> professionals = new ArrayList<College>();
	private ArrayList<College> grades = new ArrayList<College>();
	private ArrayList<College> associates = new ArrayList<College>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register2);
		super.onCreate(savedInstanceState);
		// imageWay is rebuilt in both branches; only the camera path survives recreation through
		// the bundle.
		if (savedInstanceState == null) {
			imageWay = new HemaImageWay(mContext, 1, 2);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			imageWay = new HemaImageWay(mContext, 1, 2);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Stores the pending camera path so camera() can still find the photo if the activity is
		// recreated while the camera app is open.
		if (imageWay != null)
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so any existing selections and the avatar stay as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 相册
				album(data);
				break;
			case 2:// 相机
				camera();
				break;
			// The crop wrote its output to tempPath. It is loaded as a 180x180 bitmap and rounded
			// by ImageTask.
			case 3:// 裁剪
				imageWorker.loadImage(new ImageTask(avatarImageView, tempPath,
						mContext, new XtomImageTask.Size(180, 180)));
				break;
			// Choosing a school invalidates everything below it, including clubs, because colleges
			// and clubs are both fetched by school id.
			case R.id.school:// 学校
				school = getChecked((ArrayList<College>) data
						.getSerializableExtra("college"));
				tv_school.setText(school.getName());
				tv_college.setText("");
				tv_professional.setText("");
				tv_grade.setText("");
				tv_associate.setText("");
				college = null;
				professional = null;
				grade = null;
				selectedAssociates.clear();
				break;
			// A new college clears major and class but keeps the clubs, which depend only on the
			// school.
			case R.id.college:// 学院
				college = getChecked((ArrayList<College>) data
						.getSerializableExtra("college"));
				tv_college.setText(college.getName());
				tv_professional.setText("");
				tv_grade.setText("");
				professional = null;
				grade = null;
				break;
			case R.id.professional:// 专业
				professional = getChecked((ArrayList<College>) data
						.getSerializableExtra("college"));
				tv_professional.setText(professional.getName());
				tv_grade.setText("");
				grade = null;
				break;
			case R.id.grade:// 班级
				grade = getChecked((ArrayList<College>) data
						.getSerializableExtra("college"));
				tv_grade.setText(grade.getName());
				break;
			case R.id.associate:// 社团
				// Clubs are multi-select, so every checked entry is kept rather than just one.
				selectedAssociates = getCheckedGroup((ArrayList<College>) data
						.getSerializableExtra("college"));
				tv_associate.setText(getClubsName(selectedAssociates));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Prefers the path imageWay reports and otherwise uses the restored one, then crops with
	 * request code 3.
	 */
	private void camera() {
		String cameraPath = imageWay.getCameraImage();
		if (cameraPath != null)
			imagePathCamera = cameraPath;
		editImage(imagePathCamera, 3);
	}

	/**
	 * Resolves the gallery Uri to a file path through the MediaStore DATA column, loaded
	 * asynchronously. The crop starts from the load callback, not from this method. With null data
	 * nothing happens.
	 */
	private void album(Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new OnLoadCompleteListener<Cursor>() {

				@Override
				public void onLoadComplete(Loader<Cursor> arg0, Cursor cursor) {
					// The loader is stopped on every exit path of the callback so it does not
					// deliver again.
					if (cursor == null) {
						loader.stopLoading();
						return;
					}
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// If the column is missing or the cursor is empty, no path is available and no
					// crop is started.
					if (column_index < 0 || !cursor.moveToFirst()) {
						loader.stopLoading();
						cursor.close();
						return;
					}
					String imagepath = cursor.getString(column_index);
					editImage(imagepath, 3);
					loader.stopLoading();
					cursor.close();
				}
			});
			loader.startLoading();
		}
	}

	/**
	 * The crop result comes back with the given request code; every caller here passes 3.
	 */
	private void editImage(String path, int requestCode) {
		File file = new File(path);
		startPhotoZoom(Uri.fromFile(file), requestCode);
	}

	/**
	 * Asks any activity that handles the crop action to write a square JPEG into a fresh temp
	 * file. Because return-data is false, the image is read from disk afterwards rather than from
	 * the result intent. The aspect 640:640 is a 1:1 ratio, and the output is 640x640 pixels.
	 */
	private void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates the temp directory if needed and builds the name from XtomBaseUtil.getFileName()
	 * plus ".jpg". tempPath is overwritten here, when the crop is launched, not when it returns.
	 */
	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		tempPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(tempPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	/**
	 * 选择性别的窗口
	 */
	public void showSexDialog() {
		// Index 0 writes 男 and index 1 writes 女. The text shown in tv_sex, not the array entry, is
		// what FinishListener sends.
		if (sexBuilder == null) {
			sexBuilder = new AlertDialog.Builder(mContext);
			sexBuilder.setTitle("请选择性别");
			sexBuilder.setItems(R.array.sex,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								tv_sex.setText("男");
								break;
							case 1:
								tv_sex.setText("女");
								break;
							default:
								break;
							}
						}
					});
		}
		sexBuilder.show();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			showProgressDialog("正在登录");
			break;
		case CLIENT_ADD:
			showProgressDialog("正在保存注册信息");
			break;
		case FILE_UPLOAD:
			showProgressDialog("正在上传头像");
			break;
		case COLLEGE_LIST:
			showProgressDialog("正在获取列表");
			break;
			case OTHERTYPE_LIST:
				showProgressDialog("正在获取社团列表");
				break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			cancelProgressDialog();
			break;
		case CLIENT_ADD:
			cancelProgressDialog();
			break;
		case FILE_UPLOAD:
			cancelProgressDialog();
			break;
		case COLLEGE_LIST:
			cancelProgressDialog();
			break;
			case OTHERTYPE_LIST:
				cancelProgressDialog();
				break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:// 登录成功结果
			// Login returns a list whose first element is the user. The username and password are
			// then saved to shared preferences for later logins.
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			User user = uResult.getObjects().get(0);
			// 保存用户信息
			getApplicationContext().setUser(user);
			XtomSharedPreferencesUtil.save(mContext, "username", username);
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			// Finishes every tracked activity, including this one, so TabActivity becomes the only
			// screen.
			XtomActivityManager.finishAll();
			Intent it = new Intent(this, TabActivity.class);
			startActivity(it);
			break;
		case CLIENT_ADD:
			// With no avatar, registration goes straight to login. Otherwise the first object of
			// the add result is the token used for the upload, and both upload success and upload
			// failure continue to clientLogin.
			if (isNull(tempPath)) {
				getNetWorker().clientLogin(username, password);
				log_i("注册成功");
			} else {
				HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
				String token = sResult.getObjects().get(0);
				getNetWorker().fileUpload(token, "1", "0", "0", "0", tempPath);
			}
			break;
		case FILE_UPLOAD:
			getNetWorker().clientLogin(username, password);
			log_i("注册成功");
			break;
		case COLLEGE_LIST:
			// For types 1–4: an empty list shows a toast and opens no chooser. Otherwise the entry
			// whose id matches the current pick is marked checked so the chooser opens with it
			// preselected. For example, with school id 7 chosen and ids 5, 7, 9 returned, only the
			// second entry is checked. The list is then sent to SelectCollegeActivity with that
			// level's view id as the request code.
			HemaPageArrayResult<College> cResult = (HemaPageArrayResult<College>) baseResult;
			// 1-4
			if (type.equals("1")) {// 学校
				if (cResult.getObjects().size() < 1) {
					XtomToastUtil.showShortToast(mContext, "暂时没有学校信息");
					return;
				}
				// Both branches fill schools from the same result; the first branch only adds the
				// check mark first.
				if (school!=null&&school.getId() != null) {
					ArrayList<College> currentSchools = cResult.getObjects();
					for (int i = 0; i < currentSchools.size(); i++) {
						if (school.getId().equals(currentSchools.get(i).getId()))
							currentSchools.get(i).setChecked(true);
					}
					schools.clear();
					schools.addAll(currentSchools);
				}else {
					schools.clear();
					schools.addAll(cResult.getObjects());
				}
				Intent intent=new Intent(mContext, SelectCollegeActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("college", schools);
				startActivityForResult(intent, R.id.school);
			} else if ("2".equals(type)) {
				if (cResult.getObjects().size() < 1) {
					XtomToastUtil.showShortToast(mContext, "暂时没有学院信息");
					return;
				}
				if (college!=null&&college.getId() != null) {
					for (int i = 0; i < cResult.getObjects().size(); i++) {
						if (college.getId().equals(
								cResult.getObjects().get(i).getId()))
							cResult.getObjects().get(i).setChecked(true);
					}
					colleges.clear();
					colleges.addAll(cResult.getObjects());
				}else {
					colleges.clear();
					colleges.addAll(cResult.getObjects());
				}
				Intent intent=new Intent(mContext, SelectCollegeActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("college", colleges);
				startActivityForResult(intent, R.id.college);
			} else if ("3".equals(type)) {
				if (cResult.getObjects().size() < 1) {
					XtomToastUtil.showShortToast(mContext, "暂时没有年级信息");
					return;
				}
				if (professional!=null&&professional.getId() != null) {
					for (int i = 0; i < cResult.getObjects().size(); i++) {
						if (professional.getId().equals(
								cResult.getObjects().get(i).getId()))
							cResult.getObjects().get(i).setChecked(true);
					}
					professionals.clear();
					professionals.addAll(cResult.getObjects());
				}else {
					professionals.clear();
					professionals.addAll(cResult.getObjects());
				}
				Intent intent=new Intent(mContext, SelectCollegeActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("college", professionals);
				startActivityForResult(intent, R.id.professional);
			} else if ("4".equals(type)) {
				if (cResult.getObjects().size() < 1) {
					XtomToastUtil.showShortToast(mContext, "暂时没有班级信息");
					return;
				}
				if (grade!=null&&grade.getId() != null) {
					for (int i = 0; i < cResult.getObjects().size(); i++) {
						if (grade.getId().equals(
								cResult.getObjects().get(i).getId()))
							cResult.getObjects().get(i).setChecked(true);
					}
					grades.clear();
					grades.addAll(cResult.getObjects());
				}else {
					grades.clear();
					grades.addAll(cResult.getObjects());
				}
				Intent intent=new Intent(mContext, SelectCollegeActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("college", grades);
				startActivityForResult(intent, R.id.grade);
			}
			break;
		case OTHERTYPE_LIST:
			// Each previously selected club that is still checked marks the entry with the same id
			// in the fresh list. The nested loop runs selected × returned times.
			HemaPageArrayResult<College> result=(HemaPageArrayResult<College>)baseResult;
			if (result.getObjects().size()<1) {
				XtomToastUtil.showShortToast(mContext, "无社团数据，请重新选择学校");
				return;
			}
			if (selectedAssociates.size()>0) {
				for (int i = 0; i < selectedAssociates.size(); i++) {
					for (int j = 0; j < result.getObjects().size(); j++) {
						if (selectedAssociates.get(i).getId().equals(result.getObjects().get(j).getId())&&selectedAssociates.get(i).isChecked()) {
							result.getObjects().get(j).setChecked(true);
						}
					}
				}
			}
			associates.clear();
			associates.addAll(result.getObjects());
			Intent intent=new Intent(mContext, SelectCollegeActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("college", associates);
			startActivityForResult(intent, R.id.associate);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// A failed login returns the user to LoginActivity. A failed upload still logs in, just
		// without the avatar. Other kinds fall to default and do nothing.
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			toLogin();
			break;
		case CLIENT_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		case FILE_UPLOAD:
			log_i("头像上传失败");
			getNetWorker().clientLogin(username, password);
			break;
		case COLLEGE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the activity stack first so LoginActivity is the only screen left.
	 */
	private void toLogin() {
		XtomActivityManager.finishAll();
		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
	}

	/**
	 * A parentid of "0" asks for top-level schools; each lower level passes the id of the level
	 * above it.
	 */
	private void getCollegeList(String parentid){
		getNetWorker().collegeList(parentid);
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LOGIN:
			toLogin();
			break;
		case CLIENT_ADD:
			showTextDialog("保存注册信息失败");
			break;
		case FILE_UPLOAD:
			log_i("头像上传失败");
			getNetWorker().clientLogin(username, password);
			break;
		case COLLEGE_LIST:
			showTextDialog("获取数据失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		
		avatarImageView = (ImageView) findViewById(R.id.avatar);
		et_nickname = (EditText) findViewById(R.id.nickname);
		tv_sex = (TextView) findViewById(R.id.sex);
		et_age = (EditText) findViewById(R.id.age);
		tv_school = (TextView) findViewById(R.id.school);
		tv_college = (TextView) findViewById(R.id.college);
		tv_professional = (TextView) findViewById(R.id.professional);
		tv_grade = (TextView) findViewById(R.id.grade);
		tv_associate = (TextView) findViewById(R.id.associate);
		nextButton = (Button) findViewById(R.id.next);
	}

	@Override
	protected void getExras() {
		
		// Values passed from the previous registration step; each is null if its extra is absent.
		username = mIntent.getStringExtra("username");
		password = mIntent.getStringExtra("password");
		tempToken=mIntent.getStringExtra("tempToken");
		
		
	}

	@Override
	protected void setListener() {
		titleText.setText("完善资料");
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		
		// Validation and submission happen in FinishListener.
		nextButton.setOnClickListener(new FinishListener());
		
		avatarImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageWay.show();
			}
		});
		
		tv_sex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSexDialog();
			}
		});
		
		// Limits the nickname to 8 characters.
		et_nickname.setFilters(new InputFilter[] {new LengthFilter(8)});
		
		tv_school.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// type is set before the request because the result handler reads it when the list
				// arrives.
				type="1";
				getCollegeList("0");
			}
		});
		
		tv_college.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each level needs the level above it to have an id. getChecked can return an
				// empty College with a null id, and this check catches that case as well.
				if (school == null||school.getId()==null) {
					XtomToastUtil.showShortToast(mContext, "请选择学校");
					return ;
				}
				type="2";
				getCollegeList(school.getId());
			}
		});
		
		tv_professional.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (college == null||college.getId()==null) {
					XtomToastUtil.showShortToast(mContext, "请选择学院");
					return ;
				}
				type="3";
				getCollegeList(college.getId());
			}
		});
		
		tv_grade.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (professional == null||professional.getId()==null) {
					XtomToastUtil.showShortToast(mContext, "请选择年级");
					return ;
				}
				type="4";
				getCollegeList(professional.getId());
			}
		});
		
		tv_associate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clubs are listed by school id with a fixed category "1". Type "5" is only
				// forwarded to the chooser.
				if (school == null||school.getId()==null) {
					XtomToastUtil.showShortToast(mContext, "请选择学校");
					return ;
				}
				type="5";
				getNetWorker().otherTypeList("1", school.getId());
			}
		});
	}
	
	/**
	 * Returns the last checked entry, for example c from [a, b✓, c✓]. When none is checked it
	 * returns a new empty College, never null.
	 */
	private College getChecked(ArrayList<College> colleges){
		College college=new College();
		for (int i = 0; i < colleges.size(); i++) {
			if (colleges.get(i).isChecked()) {
				college=colleges.get(i);
			}
		}
		return college;
	}
	
	/**
	 * Keeps every checked entry in list order; the result is empty if none is checked.
	 */
	private ArrayList<College> getCheckedGroup(ArrayList<College> colleges){
		ArrayList<College> selectedColleges=new ArrayList<College>();
		for (int i = 0; i < colleges.size(); i++) {
			if (colleges.get(i).isChecked()) {
				selectedColleges.add(colleges.get(i));
			}
		}
		return selectedColleges;
	}
	
	/**
	 * Joins the ids of checked clubs with commas, for example ids 3 and 8 give "3,8"; deleteCharAt
	 * drops the trailing comma. Returns "无" for a null or empty list or when none is checked.
	 */
	private String getClubs(ArrayList<College> colleges){
		if (colleges==null||colleges.size()<1) {
			return "无";
		}
		StringBuilder club_ids=new StringBuilder();
		boolean bool=false;
		for (int i = 0; i < colleges.size(); i++) {
			if (colleges.get(i).isChecked()) {
				bool=true;
				club_ids.append(colleges.get(i).getId());
				club_ids.append(",");
			}
		}
		if (bool) {
			club_ids.deleteCharAt(club_ids.length()-1);
			log_d(club_ids.toString());
			return club_ids.toString();
		}else {
			return "无";
		}
		
	}
	
	/**
	 * Display counterpart of getClubs using names. An empty list is not short-circuited here, but
	 * it still yields "无" because nothing is checked.
	 */
	private String getClubsName(ArrayList<College> colleges){
		if (colleges==null) {
			return "无";
		}
		StringBuilder club_ids=new StringBuilder();
		boolean bool=false;
		for (int i = 0; i < colleges.size(); i++) {
			if (colleges.get(i).isChecked()) {
				bool=true;
				club_ids.append(colleges.get(i).getName());
				club_ids.append(",");
			}
		}
		if (bool) {
			club_ids.deleteCharAt(club_ids.length()-1);
			log_d(club_ids.toString());
			return club_ids.toString();
		}else {
			return "无";
		}
		
	}
	
	/**
	 * Checks avatar, nickname, age, school, college, major and class in that order. The first
	 * failing check shows a dialog and stops. Sex is sent as whatever tv_sex shows.
	 */
	private class FinishListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 检查表单

			// 检查头像
			if (isNull(tempPath)) {
				showTextDialog("请上传头像");
				return;
			}

			// 检查昵称
			String nickname = et_nickname.getText().toString();
			if (isNull(nickname)) {
				showTextDialog("请输入昵称");
				return;
			}

			// 检查年龄
			String age = et_age.getText().toString().trim();
			if (isNull(age)) {
				showTextDialog("请输入年龄");
				return;
			}
			// The age is trimmed and must fall within 0 to 120 inclusive; for example, 121 is
			// rejected.
			int iAge = Integer.valueOf(age);
			if (iAge > 120 || iAge < 0) {
				showTextDialog("年龄段0~120");
				return;
			}
			
			// 检查性别
			String sex = tv_sex.getText().toString();
			

			// 检查是否选择学校
			if (school == null) {
				showTextDialog("请选择学校");
				return;
			}
			// 检查是否选择学院
			if (college == null) {
				showTextDialog("请选择学院");
				return;
			}

			// 检查是否选择专业
			if (professional == null) {
				showTextDialog("请选择年级");
				return;
			}

			// 检查班级
			if (grade == null) {
				showTextDialog("请选择班级");
				return;
			}

			// Sends the ids of the four levels and the comma-joined club ids, or "无" when no club
			// is chosen.
			getNetWorker().clientAdd(tempToken, username, password, nickname, sex, age, school.getId(), college.getId(), professional.getId(), grade.getId(), getClubs(selectedAssociates));

		}
	}

	/**
	 * 图片剪切圆角
	 * 
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context,
				Size size) {
			super(imageView, path, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the temp directory that getTempFile writes into, which removes the crop output
		// files when the screen is destroyed.
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}
}
