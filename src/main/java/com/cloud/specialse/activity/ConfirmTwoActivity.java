/*
 * Runs the second step of expert verification. The user picks specialty species in a plant/animal
 * popup, question types in a second popup and a professional title in a third, and may attach a
 * photo from the camera or gallery; submitting validates the picks and sends them to the server on
 * a background thread. Each popup is built on first use and reused. The special, question and
 * title popups share a pattern: a confirmed flag is cleared when the popup opens, and the dismiss
 * listener either snapshots the working selection or restores the last snapshot. The question list
 * is derived from the chosen specialties, so specialties must be picked first.
 */
package com.cloud.specialse.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.utils.PhotoSelectedTools;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.specialse.adapter.DoctorGvAdapter;
import com.cloud.specialse.adapter.QuestionExpertAdapter;
import com.cloud.specialse.adapter.SpecialGvAdapter;
import com.cloud.specialse.adapter.SpecialLvAdapter;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

/***
 * 二次确认页面
 * 
 */
public class ConfirmTwoActivity extends BaseHandlerActivity {
	/**
	 * Type codes passed to showPPW to pick which popup to open; only compared with each other.
	 */
	final int SPECIAL_PPW = 9;
	final int QUESTION_PPW = 8;
	final int DOCTOR_PPW = 7;
	final int PHOTO_PPW = 6;

	/**
	 * Adapters are created inside the popup builders and kept as fields so the popup listeners and
	 * later openings can reach them.
	 */
	private QuestionExpertAdapter QuestionLvadapter;
	private DoctorGvAdapter DoctorGvadapter;
	private SpecialGvAdapter SpecialGvadapter;
	private SpecialLvAdapter SpecialLvadapter;

	private SignInPreferences userPreferencesInstance;

	/**
	 * Comma-separated qualification string from the user preferences; bindingData splits it into
	 * proList, which feeds the title grid.
	 */
	private String profession;
	private ArrayList<String> proList;

	// 弹出窗口
	private PopupWindow photoPop = null;
	/**
	 * Each confirm flag is cleared in showPPW just before its popup opens and set only by that
	 * popup's confirm button; its dismiss listener reads it to tell confirm from cancel.
	 */
	private PopupWindow questionPop = null;
	private PopupWindow specialPop = null;
	private PopupWindow doctorPop = null;
	boolean isSpecialConfirmed = false;
	boolean isQuestionConfirmed = false;
	boolean isDoctorConfirmed = false;
	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;
	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;
	@ViewInject(id = R.id.include_tops)
	private LinearLayout include_tops;

	@ViewInject(click = "click", id = R.id.expert_doctor)
	private LinearLayout expert_doctor;
	@ViewInject(id = R.id.expert_doctor_select)
	private TextView expert_doctor_select;

	// idcard
	@ViewInject(click = "click", id = R.id.expert_idcardPhone)
	private LinearLayout expert_idcardPhone;
	@ViewInject(id = R.id.expert_idcardPhone_img)
	private ImageView expert_idcardPhone_img;
	@ViewInject(id = R.id.expert_idcardPhone_txt)
	private TextView expert_idcardPhone_txt;
	@ViewInject(id = R.id.expert_idcardPhone_select)
	private TextView expert_idcardPhone_select;

	// 擅长的问题
	@ViewInject(click = "click", id = R.id.expert_question)
	private LinearLayout expert_question;
	@ViewInject(id = R.id.Hscroll_question)
	private TextView Hscroll_question;

	// 专业领域
	@ViewInject(click = "click", id = R.id.expert_special)
	private LinearLayout expert_special;
	@ViewInject(id = R.id.Hscroll_special)
	private TextView Hscroll_special;

	// edittext
	@ViewInject(id = R.id.expert_card_edit)
	private EditText expert_card_edit;
	@ViewInject(id = R.id.expert_idcard_edit)
	private EditText expert_idcard_edit;

	// finish
	@ViewInject(click = "click", id = R.id.expert_confirm2_finish)
	private TextView expert_confirm2_finish;

	// 主view
	@ViewInject(click = "click", id = R.id.confirmtwo_main)
	private LinearLayout main;

	// 数据类
	private ArrayList<SpeciesVO> plantsListData = new ArrayList<SpeciesVO>();
	private ArrayList<SpeciesVO> animalsListData = new ArrayList<SpeciesVO>();
	/**
	 * Question types loaded for the planting and the breeding category; showPPW merges them into
	 * adapterQuestionData according to the chosen specialties.
	 */
	private ArrayList<QuestionTypeVO> plantsQuestionListData = new ArrayList<QuestionTypeVO>();
	private ArrayList<QuestionTypeVO> animalsQuestionListData = new ArrayList<QuestionTypeVO>();
	//适配器所用
	private ArrayList<QuestionTypeVO> adapterQuestionData = new ArrayList<QuestionTypeVO>();
	/**
	 * Working selections keyed by display name with the id as value, so a name can be picked at
	 * most once; speicalListP holds plant picks, speicalListA animal picks.
	 */
	private HashMap<String, String> questionMap;
	private HashMap<String, String> speicalListP;
	private HashMap<String, String> speicalListA;
	// 最近一次确认的专业、问题与职称，未确认关闭弹窗时恢复到它们
	private HashMap<String, String> confirmedListP = new HashMap<String, String>();
	private HashMap<String, String> confirmedListA = new HashMap<String, String>();
	private HashMap<String, String> confirmedQuestions = new HashMap<String, String>();
	private String confirmedDoctor = "";

	/**
	 * Which tab of the special popup is showing; decides which species list feeds the grid and
	 * which map a grid tap changes.
	 */
	private boolean isPlant = true;
	private String doctor = "";// 医生
	/**
	 * Set by the photo popup buttons before launching; onActivityResult reads it to decide where
	 * the picked image comes from.
	 */
	private boolean isPhotoRequest = false;//是否为图库
	/**
	 * Empty means no photo; sendMessage uploads a photo only when this is non-empty, and
	 * onActivityResult shows the default icon when it is empty.
	 */
	private String localPath = "";//上传图片本地路径
	private boolean isFromRegister;//是否是来自注册的页面
	@Override
	protected int getLayoutID() {
		return R.layout.activity_expert_confirm2;
	}

	@Override
	protected void setupViews() {
		topTitle.setText("专家认证");
		topRight.setVisibility(View.GONE);
	}

	@Override
	protected void initialized() {
		isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
		userPreferencesInstance = ((GrowApplication) appContext).getUserPreferencesInstance();
		profession = userPreferencesInstance.getProfession();// 专业资质
		speicalListP = new HashMap<String, String>();
		speicalListA = new HashMap<String, String>();
		questionMap = new HashMap<String, String>();
		this.isDefaultBindingData = true;
	}

	@Override
	protected void bindingData() {
		// 获取数据
		HashMap<String, ArrayList<SpeciesVO>> loadSpecies = userPreferencesInstance.loadSpecies();
		// Keys missing from the stored species, or no species stored yet (null), keep the empty
		// lists set at declaration.
		if (loadSpecies != null && loadSpecies.containsKey("SPECIES_PLANTS"))
			plantsListData = loadSpecies.get("SPECIES_PLANTS");
		if (loadSpecies != null && loadSpecies.containsKey("SPECIES_ANIMALS"))
			animalsListData = loadSpecies.get("SPECIES_ANIMALS");
		plantsQuestionListData = userPreferencesInstance.loadQuestionType("种植");
		animalsQuestionListData = userPreferencesInstance.loadQuestionType("养殖");

		// 切割
		String[] professions = profession.split(",");
		int length = professions.length;
		proList = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			proList.add(professions[i]);
		}
	}

	/**
	 * Sends in a fixed order (question types, specialties, the photo if any, then the title and
	 * card number), and the first exception skips the rest. A NetCodeCloudException supplies its
	 * own error text; any other failure gets a generic one. The sendInfo2 reply goes back as
	 * msg.obj with code 1 for receptionMessage to parse.
	 */
	protected void sendMessage() {
		this.showLoadingProgress("正在保存信息，请稍等", 1);
		this.startThread(new Runnable() {
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						
						// The same join helper is called with false here but with true for the
						// on-screen labels.
						String specialStr = StringTool.HashMap2String(speicalListP, false, ",");
						// A comma is added only after a non-empty plant part, so plant picks and
						// animal picks join as "plant,animal"; with no plant picks the result is
						// just the animal part.
						if (specialStr!=null && specialStr.length()>0) {
							specialStr += ",";	
						}
						specialStr +=StringTool.HashMap2String(speicalListA, false, ",");
						
						

						((ServersMessage) mMesg).sendQuestion(StringTool.HashMap2String(questionMap, false, ","));
						((ServersMessage) mMesg).sendSpecial(specialStr);
						if (!localPath.isEmpty()) {
							((ServersMessage) mMesg).sendHeadCard(localPath);
						}// 本地路径存在就发送图片
						msg.obj = ((ServersMessage) mMesg).sendInfo2(doctor, expert_card_edit.getText().toString().trim());
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "认证失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					// NETWORK_NULL marks that no server message instance exists, which is shown as a
					// network error.
					msg.what = NETWORK_NULL;
				}
				// If the handler is gone, the result is dropped silently.
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// The loading dialog opened by sendMessage is closed first, whatever the outcome.
		dismissLoadingProgress();
		switch (msg.what) {
		case NETWORK_NULL:// 无网络
			showShortToast("网络连接异常");
			break;
		case 3:// 失败
			showShortToast(strErr);
			break;
		case 1:// 正常
			String step = PubUtils.JsonStep((String) msg.obj);
			// Only a step value of "11" counts as success, sending result 278 and closing the
			// screen; any other step leaves the screen open without a message.
			if ("11".equals(step)) {
				showShortToast("认证完成，请耐心等待审核");
				setResult(278);
				defaultFinish();
			}
			break;
		case 2:
			showShortToast("数据null");
			break;
		default:
			break;
		}
	}

	// 点击控件响应
	public void click(View v) {
		switch (v.getId()) {
		case R.id.topLeaf:
			ViewTool.closeSoftInput(this);
			// Result 263 marks leaving through the top-left button, as against 278 after a
			// successful submit.
			setResult(263);
			defaultFinish();
			break;
		case R.id.confirmtwo_main:
			ViewTool.closeSoftInput(this);
			break;
		case R.id.expert_special:
			ViewTool.closeSoftInput(this);
			showPPW(SPECIAL_PPW);
			break;
		case R.id.expert_question:
			ViewTool.closeSoftInput(this);
			showPPW(QUESTION_PPW);
			break;
		case R.id.expert_doctor:
			ViewTool.closeSoftInput(this);
			showPPW(DOCTOR_PPW);
			break;
		case R.id.expert_idcardPhone:
			ViewTool.closeSoftInput(this);
			showPPW(PHOTO_PPW);
			break;
		case R.id.expert_confirm2_finish:
			LL.d("doctor:"+doctor);
			ViewTool.closeSoftInput(this);
			// Checks run in this order and the first failure shows its toast and stops: at least
			// one specialty in either map, at least one question type, then a non-empty title. The
			// photo and card number are not required.
			if (speicalListP.size() < 1 && speicalListA.size() < 1) {
				showShortToast("请选择您擅长的专业领域");
				break;
			}
			if (questionMap.size() < 1) {
				showShortToast("请选择您擅长的问题");
				break;
			}
			if (TextUtils.isEmpty(doctor)) {
				showShortToast("请选择您的职称");
				break;
			}
			
			sendMessage();
			break;
		default:
			break;
		}
	}

	private void showPPW(int type) {
		switch (type) {
		case PHOTO_PPW:
			initPPW();
			photoPop.showAtLocation(topTitle, Gravity.BOTTOM, 0, 0);

			break;
		// 专业领域
		case SPECIAL_PPW:
			// Clearing the flag first makes any dismissal other than the confirm button count as
			// cancel.
			isSpecialConfirmed = false;
			initSpecialPPW();
			specialPop.showAsDropDown(include_tops, 0, 0);

			break;
		// 问题类型
		case QUESTION_PPW:
			isQuestionConfirmed = false;
			// Cleared before the specialty check, so with no specialty chosen the list stays empty
			// and the popup is not shown.
			adapterQuestionData.clear();
			// Only plants chosen: "select all" plus the plant question types. Animals chosen:
			// "select all" plus the animal types, then any plant types whose names aren't already
			// listed when plants are also chosen. Example: animal [X, Y] and plant [Y, Z] give
			// [all, X, Y, Z].
			if(speicalListA.size()<1){
				if (speicalListP.size()<1) {
					showShortToast("请先选择擅长的专业");
					break;
				} else {
					QuestionTypeVO allType = new QuestionTypeVO();
					allType.setName("选择全部");
					adapterQuestionData.add(allType);
					adapterQuestionData.addAll(plantsQuestionListData);
				}
			} else{	
			QuestionTypeVO allType= new QuestionTypeVO();
			allType.setName("选择全部");
			adapterQuestionData.add(allType);
			adapterQuestionData.addAll(animalsQuestionListData);		
			if(speicalListP.size()>0){
				HashMap<String, String> tempMap = new HashMap<String, String>();
				for (QuestionTypeVO qq : adapterQuestionData) {
					tempMap.put(qq.getName(), qq.getId());
				}
				for (QuestionTypeVO qq : plantsQuestionListData) {
					if (!tempMap.containsKey(qq.getName())) {
						adapterQuestionData.add(qq);
					}
				}
		
			}
			}
			initQuestionPPW();
			questionPop.showAsDropDown(include_tops, 0, 0);
			break;
		// 职称
		case DOCTOR_PPW:
			isDoctorConfirmed = false;
			initDoctorPPW();
			doctorPop.showAsDropDown(include_tops, 0, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * Handles any request code; the gallery and camera both use 2449, so isPhotoRequest, not the
	 * code, tells them apart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			File photoTempFile = null;
			try {
				Uri uri;
				// The gallery returns a content Uri directly. The camera wrote to cache/_temp.jpg,
				// the same path startPictureSwitch passed to it, and that file is inserted into
				// the media store to get a Uri.
				if (isPhotoRequest) {
					uri = data.getData();
				} else {
					photoTempFile = new File(appContext.cFilePath.basePath + "/cache" + "/_temp.jpg");
					uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photoTempFile.getAbsolutePath(), null, null));
				}
				if (uri == null) {
					showShortToast("未选择图片");
					return;
				}
				// For a camera shot, the path the Uri resolves to is overwritten with a rotated,
				// downscaled copy before it becomes localPath. Any exception is logged and leaves
				// localPath as it was.
				String path = PhotoSelectedTools.judgeUri(this, uri);
				if (!TextUtils.isEmpty(path)) {
					if (!isPhotoRequest) {
						if (photoTempFile != null)
							saveRotatedCopy(photoTempFile, path);
					}	
					this.localPath = path;
				}
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		// Runs even when the user cancels, so the thumbnail shows the previous photo or the
		// default icon again.
		LL.d("localPath:"+localPath);
		if (localPath.isEmpty()) {
			this.expert_idcardPhone_img.setImageResource(R.drawable.ic_touxiang);
		} else {
			// 显示图片
			 Bitmap bm = ImageTool.suitBitmap(localPath, 100, 100);
			 this.expert_idcardPhone_img.setImageBitmap(bm);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes the source within 640 by 940, rotates it by the angle ImageTool reads from the file,
	 * encodes it to bytes and copies them into toFile in 1024-byte chunks, replacing what was
	 * there.
	 */
	private void saveRotatedCopy(File file, String toFile) throws IOException {
		Bitmap bitmap = null;
		bitmap = ImageTool.suitBitmap(file.getAbsolutePath(), 640, 940);
		int degree = ImageTool.readPictureDegree(file.getAbsolutePath());
		bitmap = ImageTool.rotaingImageView(degree, bitmap);
		InputStream is = new ByteArrayInputStream(ImageTool.Bitmap2Bytes(bitmap));
		OutputStream os = new FileOutputStream(toFile);
		byte[] data = new byte[1024];
		int len;
		while ((len = is.read(data)) > 0) {
			os.write(data, 0, len);
		}
		is.close();
		os.close();
	}

	/**
	 * 底部的弹出框,上传图片
	 */
	private void initPPW() {
		// Built only once; the background drawable together with setOutsideTouchable lets a touch
		// outside the popup close it.
		if (photoPop == null) {
			photoPop = new PopupWindow(this);
			photoPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			photoPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			photoPop.setBackgroundDrawable(new BitmapDrawable());
			photoPop.setFocusable(true);
			photoPop.setOutsideTouchable(true);
			photoPop.setAnimationStyle(R.style.ppw_bottom);
			View view = LayoutInflater.from(this).inflate(R.layout.item_ppw_picture, null);
			photoPop.setContentView(view);
			view.findViewById(R.id.ppw_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoPop.dismiss();
					// The camera and gallery buttons differ only in this flag, which
					// startPictureSwitch and onActivityResult both read.
					isPhotoRequest = false;
					startPictureSwitch();
				}
			});
			view.findViewById(R.id.ppw_photo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoPop.dismiss();
					isPhotoRequest = true;
					startPictureSwitch();
				}
			});
			view.findViewById(R.id.ppw_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoPop.dismiss();

				}
			});
		}
	}

	private void startPictureSwitch() {
		// Both sources need mounted external storage; otherwise only a toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (isPhotoRequest) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 2449);// 打开相册
			} else {
				try {
					Intent intent = new Intent();
					String cachePath = appContext.cFilePath.basePath + "/cache";
					File file = new File(cachePath);
					if (!file.exists())
						file.mkdirs();
					file = new File(file, "_temp.jpg");
					// A file Uri passed as EXTRA_OUTPUT makes the camera save the full image to
					// _temp.jpg rather than returning a thumbnail.
					Uri uri = Uri.fromFile(file);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 2449);// 打开相机
				} catch (ActivityNotFoundException anfe) {
					showShortToast("未检测到储存目录");
				}
			}
		} else {
			showShortToast("未检测到sd卡信息");
		}

	}

	/**
	 * 职业资格
	 */
	private void initDoctorPPW() {
		// The grid gets proList once, when the popup is first built.
		if (doctorPop == null) {
			doctorPop = new PopupWindow(this);
			doctorPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			doctorPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			doctorPop.setBackgroundDrawable(new BitmapDrawable());
			doctorPop.setFocusable(true);
			doctorPop.setOutsideTouchable(true);
			doctorPop.setAnimationStyle(R.style.ppw_top);
			View view = LayoutInflater.from(this).inflate(R.layout.activity_doctor, null);
			GridView gvDoctor = (GridView) view.findViewById(R.id.gv_special_type);
			DoctorGvadapter = new DoctorGvAdapter(this);
			DoctorGvadapter.setData(proList);
			gvDoctor.setAdapter(DoctorGvadapter);
			view.findViewById(R.id.ture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isDoctorConfirmed = true;
					doctorPop.dismiss();
				}
			});
			doctorPop.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// The title is taken only on confirming. Any other dismissal puts back the
					// last confirmed title, which the label still shows.
					if (isDoctorConfirmed) {
						// An empty title from the adapter resets the label text to the prompt but
						// keeps its colour.
						doctor = DoctorGvadapter.getDoctor();
						confirmedDoctor = doctor;
						if (!"".equals(doctor)&&doctor!=null) {
							expert_doctor_select.setTextColor(Color.parseColor("#5D6270"));
							expert_doctor_select.setText(doctor);
						} else {
							expert_doctor_select.setText("点击选择职称");
						}						
					} else {
						doctor = confirmedDoctor;
					}
				}
			});
			doctorPop.setContentView(view);
		}
	}

	/**
	 * 问题类型
	 */
	private void initQuestionPPW() {
		// On reuse the freshly rebuilt list is passed to the existing adapter. The adapter field
		// is always set here, because it is created together with the popup.
		if (questionPop != null) {
			QuestionLvadapter.setData(adapterQuestionData);
		} else {
			questionPop = new PopupWindow(this);
			questionPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			questionPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			questionPop.setBackgroundDrawable(new BitmapDrawable());
			questionPop.setFocusable(true);
			questionPop.setOutsideTouchable(true);
			questionPop.setAnimationStyle(R.style.ppw_top);
			View view = LayoutInflater.from(this).inflate(R.layout.activity_questiion_expert, null);
			final ListView lvQuestion = (ListView) view.findViewById(R.id.question_expert);
			QuestionLvadapter = new QuestionExpertAdapter(this);
			lvQuestion.setAdapter(QuestionLvadapter);
			QuestionLvadapter.setData(adapterQuestionData);
			lvQuestion.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					QuestionTypeVO item = QuestionLvadapter.getItem(position);
					// Position 0 toggles select-all. Turning it on fills questionMap from index 1
					// onward, skipping the "select all" entry, e.g. [all, X, Y, Z] gives {X, Y,
					// Z}; turning it off empties the map.
					if (position == 0) {
						QuestionLvadapter.isALL = !QuestionLvadapter.isALL;
						if (QuestionLvadapter.isALL){
							questionMap.clear();
							int length=adapterQuestionData.size();
							for (int i=1;i<length;i++) {
								QuestionTypeVO tempvo = adapterQuestionData.get(i);
								questionMap.put(tempvo.getName(), tempvo.getId());
							}
							QuestionLvadapter.setChecked(getListNameStr(questionMap));
						} else {
							questionMap.clear();
							QuestionLvadapter.setChecked(getListNameStr(questionMap));
							QuestionLvadapter.notifyDataSetInvalidated();
						}
							
					} else {
						// Other rows toggle by name. Removing one clears isALL, but checking the
						// last unchecked row does not set it.
						if (questionMap.containsKey(item.getName())){								
							questionMap.remove(item.getName());	
							QuestionLvadapter.isALL= false;
						}else {
							questionMap.put(item.getName(), item.getId());						
						}
					}
					QuestionLvadapter.setChecked(getListNameStr(questionMap));
				}
			});
			view.findViewById(R.id.ture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isQuestionConfirmed = true;
					questionPop.dismiss();
				}
			});
			// Only the confirm button sets isQuestionConfirmed. Any other dismissal, such as an
			// outside touch or back, counts as cancel and puts back the last confirmed question types.
			questionPop.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					if (isQuestionConfirmed) {
						// A copy is stored so later taps in the popup don't change the confirmed
						// set until the next confirm.
						confirmedQuestions = new HashMap<String, String>(questionMap);
						if (questionMap.size() < 1) {
							Hscroll_question.setText("请选择擅长问题类型");
						} else {
							String showStr = StringTool.HashMap2String(questionMap, true, ",");
							Hscroll_question.setText(showStr);
						}
					} else {
						questionMap.clear();
						questionMap.putAll(confirmedQuestions);
						QuestionLvadapter.setChecked(getListNameStr(questionMap));
					}
				}
			});
			questionPop.setContentView(view);
		}
	}

	/**
	 * 专家种类
	 */
	private void initSpecialPPW() {
		// Built once and opens on the plant tab, with the grid showing the first plant category's
		// subspecies; an empty plant list leaves the grid empty.
		if (specialPop == null) {
			specialPop = new PopupWindow(this);
			specialPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			specialPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			specialPop.setBackgroundDrawable(new BitmapDrawable());
			specialPop.setFocusable(true);
			specialPop.setOutsideTouchable(true);
			specialPop.setAnimationStyle(R.style.ppw_top);
			View view = LayoutInflater.from(this).inflate(R.layout.activity_special, null);
			SpecialLvadapter = new SpecialLvAdapter(this);
			SpecialGvadapter = new SpecialGvAdapter(this);
			final ListView lv = (ListView) view.findViewById(R.id.lv_special_type);
			lv.setAdapter(SpecialLvadapter);
			isPlant = true;
			SpecialLvadapter.setData(plantsListData);
			lv.setSelection(0);
			// An empty plant list (no species stored) leaves the grid empty.
			ArrayList<SpeciesVO> tempData = plantsListData.isEmpty() ? null : plantsListData.get(0).getSubList();
			SpecialGvadapter.setData(tempData);
			final GridView gv = (GridView) view.findViewById(R.id.gv_special_type);
			gv.setAdapter(SpecialGvadapter);
			view.findViewById(R.id.rb_put_question_type_plant).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Switching tabs happens only on an actual change. It resets the left list to
					// the first category and recolours the grid from the new tab's map, so picks
					// on both tabs are kept.
					if (!isPlant) {
						isPlant = true;
						SpecialLvadapter.setData(plantsListData);
						SpecialLvadapter.clearSelectedItem();
						lv.setSelection(0);
						ArrayList<SpeciesVO> tempData = plantsListData.isEmpty() ? null : plantsListData.get(0).getSubList();
						SpecialGvadapter.setData(tempData);
						SpecialGvadapter.setColorList(getListNameStr(speicalListP));
					}
				}
			});
			view.findViewById(R.id.rb_put_question_type_creature).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isPlant) {
						isPlant = false;
						SpecialLvadapter.setData(animalsListData);
						SpecialLvadapter.clearSelectedItem();
						lv.setSelection(0);
						ArrayList<SpeciesVO> tempData = animalsListData.isEmpty() ? null : animalsListData.get(0).getSubList();
						SpecialGvadapter.setData(tempData);
						SpecialGvadapter.setColorList(getListNameStr(speicalListA));
					}

				}
			});
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping the category already selected does nothing; another category loads
					// its subspecies from the current tab's list into the grid.
					if (position != SpecialLvadapter.getSelectedItem()) {
						SpecialLvadapter.selectedItem(position, view, lv);
						ArrayList<SpeciesVO> tempData = null;
						if (isPlant) {
							tempData = plantsListData.get(position).getSubList();
						} else {
							tempData = animalsListData.get(position).getSubList();
						}
						SpecialGvadapter.setData(tempData);
					}

				}
			});
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Presence is checked with the RadioButton's text, while adding stores the
					// item's name and id, so the two must match for a second tap to unselect.
					RadioButton rb = (RadioButton) view.findViewById(R.id.rb_species_type);
					String tempStr = rb.getText().toString();
					if (isPlant) {
						if (speicalListP.containsKey(tempStr)) {
							speicalListP.remove(tempStr);
						} else {
							SpeciesVO item = SpecialGvadapter.getItem(position);
							speicalListP.put(item.getName(), item.getId());
						}
						SpecialGvadapter.setColorList(getListNameStr(speicalListP));
					} else {

						if (speicalListA.containsKey(tempStr)) {
							speicalListA.remove(tempStr);
						} else {
							SpeciesVO item = SpecialGvadapter.getItem(position);
							speicalListA.put(item.getName(), item.getId());
						}
						SpecialGvadapter.setColorList(getListNameStr(speicalListA));
					}
				}
			});
			view.findViewById(R.id.ture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isSpecialConfirmed = true;
					specialPop.dismiss();
				}
			});
			// A dismissal without the confirm button puts back the last confirmed plant and animal
			// choices, not just the visible tab. The grid is then recoloured against the map for
			// the current tab.
			specialPop.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					if (isSpecialConfirmed) {
						// Both tabs are snapshotted together, even if only one was changed.
						confirmedListP = new HashMap<String, String>(speicalListP);
						confirmedListA = new HashMap<String, String>(speicalListA);
						if (speicalListA.size() < 1 && speicalListP.size() < 1) {
							Hscroll_special.setText("请选择专业领域");
						} else {
							LL.d("speicalListP:" + speicalListP.size());
							LL.d("speicalListA:" + speicalListA.size());
							// The label joins plant names and animal names, with a comma between
							// them only when both parts are non-empty.
							String tempStr = "";
							if (speicalListP.size() > 0) {
								tempStr = StringTool.HashMap2String(speicalListP, true, ",");
								if (speicalListA.size() > 0) {
									tempStr += ",";
								}
							}
							if (speicalListA.size() > 0) {
								tempStr += StringTool.HashMap2String(speicalListA, true, ",");
							}
							Hscroll_special.setText(tempStr);
						}
					} else {
						speicalListA.clear();
						speicalListP.clear();
						speicalListP.putAll(confirmedListP);
						speicalListA.putAll(confirmedListA);
						if (isPlant) {
							SpecialGvadapter.setColorList(getListNameStr(speicalListP));
						} else {
							SpecialGvadapter.setColorList(getListNameStr(speicalListA));
						}

					}
				}
			});
			specialPop.setContentView(view);
		}
	}

	/**
	 * Returns the selected names as a new list, in HashMap iteration order, for the adapters to
	 * mark checked or coloured items.
	 */
	private ArrayList<String> getListNameStr(HashMap<String, String> data) {
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(data.keySet());
		return list;
	}
}
