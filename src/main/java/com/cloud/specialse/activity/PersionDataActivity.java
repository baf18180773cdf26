/*
 * Edits an expert's profile: name, title, workplace, department, phone, self-introduction,
 * achievements, head image, chosen fields and chosen question types. initialized copies the saved
 * profile from SignInPreferences into fields and views. bindingData loads the species,
 * question-type and title lists that the selection popups show; the popups are built lazily on
 * first open, so they read whatever those lists hold by then. Each popup edits an in-memory map or
 * string, and its label is updated only when the popup's confirm button closed it. The confirm
 * button validates the selections, copies non-empty text and starts three worker-thread requests
 * whose Messages come back to receptionMessage; the head image goes through UpdateHeadImage and an
 * upload started in onActivityResult.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.specialse.adapter.DoctorGvAdapter;
import com.cloud.specialse.adapter.QuestionExpertAdapter;
import com.cloud.specialse.adapter.SpecialGvAdapter;
import com.cloud.specialse.adapter.SpecialLvAdapter;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.bean.MyQuestionTypeBean;
import com.cloud.specialse.bean.SpecialBean;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.viewimg.MyNetWorkOmageView;
import com.quatabex.expert.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

import org.json.JSONObject;

public class PersionDataActivity extends BaseHandlerActivity
{

	/**
	 * Message codes posted as msg.what by the worker threads and matched in receptionMessage, with
	 * an ERR/WIN pair for the head image here and for question types and fields below; as switch
	 * labels they must stay distinct from 1, 2, 3 and NETWORK_NULL.
	 */
	private static final int HEADIMG_ERR = 1282;
	private static final int HEADIMG_WIN = 1281;

	private static final int QUESTIONTYPE_ERR = 1284;
	private static final int QUESTIONTYPE_WIN = 1283;

	private static final int SPECIAL_ERR = 1286;
	private static final int SPECIAL_WIN = 1285;

	/**
	 * Root layout; calling clearFocus on it in clearEdtFocus takes focus from whichever EditText
	 * holds it, so that field's focus listener stores or restores its text.
	 */
	@ViewInject(id = R.id.rl_persionmain)
	private RelativeLayout rl_main;

	@ViewInject(id = R.id.headText)
	private TextView title;

	@ViewInject(click = "click", id = R.id.menu_headImg)
	private MyNetWorkOmageView menu_headImg;

	@ViewInject(click = "click", id = R.id.name_Name)
	private EditText name_Name;

	@ViewInject(click = "click", id = R.id.level_Level)
	private TextView level_Level;

	/**
	 * Label for the chosen fields, written by setDate from the saved data and by the field popup's
	 * dismiss listener after a confirm.
	 */
	@ViewInject(click = "click", id = R.id.hs_special_txt)
	private TextView Hscroll_special;


	/**
	 * Label for the chosen question types, written by setDate and by the question popup's dismiss
	 * listener after a confirm.
	 */
	@ViewInject(click = "click", id = R.id.Hscroll_questiontype)
	private TextView Hscroll_questiontype;

	@ViewInject(click = "click", id = R.id.edt_expert_company)
	private EditText txtCompany;

	@ViewInject(click = "click", id = R.id.edt_expert_department)
	private EditText txtDepartment;

	@ViewInject(click = "click", id = R.id.edt_expert_companyPhone)
	private EditText txtCompanyPhone;

	@ViewInject(click = "click", id = R.id.edt_expert_self)
	private EditText txtSelf;
	@ViewInject(click = "click", id = R.id.edt_expert_achievement)
	private EditText txtAchievement;

	/**
	 * Anchor view below which the field, question and title popups drop down.
	 */
	@ViewInject(click = "click", id = R.id.include_tops)
	private LinearLayout include_tops;

	@ViewInject(click = "click", id = R.id.expert_expert_special_select)
	private TextView special_select;

	@ViewInject(click = "click", id = R.id.expert_question_select)
	private TextView question_select;

	@Override
	protected int getLayoutID()
	{
		return R.layout.activity_persiondata;
	}

	@ViewInject(click = "click", id = R.id.btn_confirm)
	private TextView submit;

	/**
	 * Handles taps from the views bound with click = "click". The four selector cases first clear
	 * focus, so any text being typed is stored by its listener and the views are rewritten from
	 * the stored values, then hide the keyboard before the popup opens; other bound views have no
	 * case and do nothing here.
	 */
	public void click(View v)
	{
		switch (v.getId())
		{
		case R.id.expert_expert_special_select:// 我的领域
			clearEdtFocus();
			ViewTool.closeSoftInput(this);
			showPPW(SPECIAL_PPW);
			break;
		case R.id.expert_question_select:// 擅长问题
			clearEdtFocus();
			ViewTool.closeSoftInput(this);
			showPPW(QUESTION_PPW);
			break;
		case R.id.menu_headImg:// 头像选择
			clearEdtFocus();
			ViewTool.closeSoftInput(this);
			showPPW(PHOTO_PPW);
			break;
		case R.id.level_Level:// 职称选择
			clearEdtFocus();
			ViewTool.closeSoftInput(this);
			showPPW(DOCTOR_PPW);
			break;
		case R.id.btn_confirm:// 提交信息(保存数据)

			{
				ViewTool.closeSoftInput(this);
				// Validation uses the in-memory selections, not the displayed text, so a selection
				// cancelled in the popup (maps restored to the last confirmed choice, or from
				// specialList) still counts.
				if (speicalListP.size() < 1 && speicalListA.size() < 1)
				{
					showShortToast("请选择您擅长的专业领域");
					break;
				}
				if (questionMap.size() < 1)
				{
					showShortToast("请选择您擅长的问题");
					break;
				}
				// doctor starts as the saved profession and changes only on a confirmed title
				// popup, so a saved title passes this check without reopening the popup.
				if (TextUtils.isEmpty(doctor))
				{
					showShortToast("请选择您的职称");
					break;
				}
				// Each text field replaces its profile value only when non-empty by
				// PubUtils.isNotEmptyString, so an emptied field sends the earlier value; kept
				// text first passes through PubUtils.getNullcharacterStr.
				if (PubUtils.isNotEmptyString(name_Name.getText()
						.toString()))
				{
					name = PubUtils.getNullcharacterStr(name_Name.getText()
							.toString());
				}
				if (PubUtils.isNotEmptyString(level_Level.getText()
						.toString()))
				{
					profession = PubUtils.getNullcharacterStr(level_Level
							.getText().toString());
				}
				if (PubUtils.isNotEmptyString(txtCompany.getText()
						.toString()))
				{
					company = PubUtils.getNullcharacterStr(txtCompany.getText()
							.toString());
				}
				if (PubUtils.isNotEmptyString(txtDepartment.getText()
						.toString()))
				{
					department = PubUtils.getNullcharacterStr(txtDepartment
							.getText().toString());
				}
				if (PubUtils.isNotEmptyString(txtCompanyPhone.getText()
						.toString()))
				{
					departmentTel = PubUtils.getNullcharacterStr(txtCompanyPhone
							.getText().toString());
				}
				if (PubUtils.isNotEmptyString(txtSelf.getText()
						.toString()))
				{
					detailInfo = PubUtils.getNullcharacterStr(txtSelf.getText()
							.toString());
				}
				if (PubUtils.isNotEmptyString(txtAchievement.getText()
						.toString()))
				{
					achievements = PubUtils.getNullcharacterStr(txtAchievement
							.getText().toString());
				}
				// Each call posts its own Message; only sendMessage opens the progress dialog, and
				// receptionMessage dismisses it on every message it handles.
				sendMessage();
				sendQuestionMessage();
				sendSpecialMessage();
			}
			break;
		}
	}

	/**
	 * Removes focus from the form so the focused EditText's listener runs, then setDateOne
	 * rewrites the text views from the stored values.
	 */
	private void clearEdtFocus()
	{
		rl_main.clearFocus();
		setDateOne();
	}

	@Override
	protected void setupViews()
	{

	}

	/**
	 * Loads the saved profile into fields and creates the three selection maps before setDate,
	 * because setDate ends with getMySpecial and getMyQuestionType, which put into those maps.
	 */
	@Override
	protected void initialized()
	{
		title.setText("个人信息");
		userPreferencesInstance = ((GrowApplication) appContext).getUserPreferencesInstance();
		name = userPreferencesInstance.getUserName();
		headPath = userPreferencesInstance.getHeadImg();
		profession = userPreferencesInstance.getProfessional();
		company = userPreferencesInstance.getCompany();
		department = userPreferencesInstance.getDepartment();
		departmentTel = userPreferencesInstance.getDepartmentTel();
		detailInfo = userPreferencesInstance.getDetailInfo();
		achievements = userPreferencesInstance.getAchievements();
		special = userPreferencesInstance.getSpeciesList();// 我的领域Json
		questiontype = userPreferencesInstance.getQuestionTypes();// 问题类型Json
		speicalListP = new HashMap<String, String>();
		speicalListA = new HashMap<String, String>();
		questionMap = new HashMap<String, String>();
		// Seeding doctor with the saved title lets submit pass the title check without reopening
		// the title popup.
		doctor = profession;
		setDate();
		setEdtChangeListen();
	}

	/**
	 * Loads the data the popups show: plant and animal species categories under the keys
	 * "SPECIES_PLANTS" and "SPECIES_ANIMALS", question types for "种植" and "养殖", and the
	 * comma-separated title list.
	 */
	@Override
	protected void bindingData()
	{
		HashMap<String, ArrayList<SpeciesVO>> loadSpecies = userPreferencesInstance.loadSpecies();

		// A missing key, or no species stored yet (null), leaves the empty list created at field
		// initialisation.
		if (loadSpecies != null && loadSpecies.containsKey("SPECIES_PLANTS"))
			plantsListData = loadSpecies.get("SPECIES_PLANTS");

		if (loadSpecies != null && loadSpecies.containsKey("SPECIES_ANIMALS"))
			animalsListData = loadSpecies.get("SPECIES_ANIMALS");

		plantsQuestionListData = userPreferencesInstance.loadQuestionType("种植");
		animalsQuestionListData = userPreferencesInstance.loadQuestionType("养殖");
		{
			professionDate = ((GrowApplication) appContext).getUserPreferencesInstance().getProfession();
			if (PubUtils.isNotEmptyString(professionDate))
			{
				// Splits the title list for the title grid, e.g. "a,b,c" gives three entries; when
				// the stored string is empty proList is not created and stays null.
				String[] professions = professionDate.split(",");
				int length = professions.length;
				proList = new ArrayList<String>();
				for (int i = 0; i < length; i++)
				{
					proList.add(professions[i]);
				}
			} else
			{
				professionDate = "";
			}
		}
	}

	private ArrayList<String> proList;

	private SpecialLvAdapter SpecialLvadapter;

	private SpecialGvAdapter SpecialGvadapter;
	// 我的领域
	private HashMap<String, String> speicalListP;
	private HashMap<String, String> speicalListA;
	/**
	 * Fields parsed from the saved JSON by getSpecial; getMySpecial copies them into the two maps
	 * at start and on an unconfirmed close before any confirm.
	 */
	private ArrayList<SpecialBean> specialList = new ArrayList<SpecialBean>();// 我的领域
	// 最近一次确认的领域，未确认关闭时恢复到它（从未确认时为null，恢复到specialList）
	private HashMap<String, String> confirmedListP;
	private HashMap<String, String> confirmedListA;
	// 问题类型
	private HashMap<String, String> questionMap;// 保存选们
	private ArrayList<MyQuestionTypeBean> questionTypeList = new ArrayList<MyQuestionTypeBean>();// 问题类型

	private QuestionExpertAdapter QuestionLvadapter;

	String name = "";// 头像、昵称、等级、工作单位、部门、部门电话 、自我介绍、主要研究成果
	String headPath = "";// 头像地址
	String profession = "";
	String special = "";// 我的领域
	/**
	 * Display text built by setDate from special, names joined by "/".
	 */
	String specials = "";
	String questiontype = "";// 问题类型
	String questiontypes = "";// 问题类型

	private String company;
	private String department;
	private String departmentTel;
	private String detailInfo;
	private String achievements;

	SignInPreferences userPreferencesInstance;
	private DoctorGvAdapter DoctorGvadapter;

	/**
	 * Popup selectors passed from click to showPPW.
	 */
	final int SPECIAL_PPW = 0x01;
	final int QUESTION_PPW = 0x02;
	final int DOCTOR_PPW = 0x03;
	final int PHOTO_PPW = 0x04;
	/**
	 * Each is reset when its popup opens and set true only by that popup's confirm button, so the
	 * dismiss listeners can tell a confirm from an outside touch or back press.
	 */
	boolean isDoctorConfirmed = false;
	boolean isSpecialConfirmed = false;
	boolean isQuestionConfirmed = false;

	/**
	 * Each popup is built once by its init method on first open and reused, so listeners attached
	 * there last for the activity's lifetime.
	 */
	private PopupWindow doctorPop = null;
	private PopupWindow specialPop = null;
	private PopupWindow questionPop = null;
	private PopupWindow photoPop = null;

	/**
	 * Start empty so the popups still open when nothing is stored; bindingData replaces them with
	 * stored data.
	 */
	private ArrayList<SpeciesVO> plantsListData = new ArrayList<SpeciesVO>();
	private ArrayList<SpeciesVO> animalsListData = new ArrayList<SpeciesVO>();
	private ArrayList<QuestionTypeVO> plantsQuestionListData = new ArrayList<QuestionTypeVO>();
	private ArrayList<QuestionTypeVO> animalsQuestionListData = new ArrayList<QuestionTypeVO>();
	/**
	 * Rows of the question popup, rebuilt on every open; row 0 is a synthetic "选择全部" entry and the
	 * rest are real question types.
	 */
	private ArrayList<QuestionTypeVO> adapterQuestionData = new ArrayList<QuestionTypeVO>();

	String professionDate = "";
	// 当前显示的是种植(true)还是养殖(false)
	private boolean isPlant = true;

	/**
	 * 擅长选择(专家)
	 */
	private void showPPW(int type)
	{
		switch (type)
		{
		case SPECIAL_PPW:// 擅长的专业
			isSpecialConfirmed = false;
			initSpecialPPW();
			specialPop.showAsDropDown(include_tops, 0, 0);
			break;
		case QUESTION_PPW:// 擅长的问题
			isQuestionConfirmed = false;
			adapterQuestionData.clear();
			// With no field chosen at all the question popup does not open; with only plant fields
			// it lists plant question types.
			if (speicalListA.size() < 1)
			{
				if (speicalListP.size() < 1)
				{
					showShortToast("请先选择擅长的专业");
					return;
				}
				QuestionTypeVO s = new QuestionTypeVO();
				s.setName("选择全部");
				adapterQuestionData.add(s);
				adapterQuestionData.addAll(plantsQuestionListData);
			} else
			{
				// Any animal field lists the animal types, plus plant types not yet listed when
				// plant fields are chosen too. Example: animal types [x, y] and plant types [y, z]
				// with both kinds chosen give [选择全部, x, y, z].
				QuestionTypeVO s = new QuestionTypeVO();
				s.setName("选择全部");
				adapterQuestionData.add(s);
				adapterQuestionData.addAll(animalsQuestionListData);
				if (speicalListP.size() > 0)
				{
					// tempMap holds names already listed, including "选择全部", so a plant type whose
					// name matches an animal type appears only once.
					HashMap<String, String> tempMap = new HashMap<String, String>();
					for (QuestionTypeVO qq : adapterQuestionData)
					{
						tempMap.put(qq.getName(), qq.getId());
					}

					for (QuestionTypeVO qq : plantsQuestionListData)
					{
						if (!tempMap.containsKey(qq.getName()))
							adapterQuestionData.add(qq);
					}
				}
			}
			// initQuestionPPW must run before the adapter calls, since it creates
			// QuestionLvadapter on the first open.
			initQuestionPPW();
			QuestionLvadapter.setData(adapterQuestionData);
			// Marks rows whose names are keys in questionMap, so earlier picks show as checked.
			QuestionLvadapter.setChecked(getListNameStr(questionMap));
			questionPop.showAsDropDown(include_tops, 0, 0);
			break;

		case DOCTOR_PPW:// 职称
			isDoctorConfirmed = false;
			initDoctorPPW();
			doctorPop.showAsDropDown(include_tops, 0, 0);
			break;
		case PHOTO_PPW:// 上传图片
			initPPW();
			// Shown at the bottom of the window; showAtLocation uses title only for its window
			// token.
			photoPop.showAtLocation(title, Gravity.BOTTOM, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the head-image chooser once. The ppw_camera button starts UpdateHeadImage with
	 * IS_PHOTO true and ppw_photo with false, both with request code 2449, which onActivityResult
	 * matches; cancel only dismisses.
	 */
	private void initPPW()
	{
		if (photoPop == null)
		{

			photoPop = new PopupWindow(this);
			photoPop.setWidth(LayoutParams.MATCH_PARENT);
			photoPop.setHeight(LayoutParams.WRAP_CONTENT);
			// A background drawable together with focusable and outside-touchable lets an outside
			// touch or back press dismiss the popup.
			photoPop.setBackgroundDrawable(new BitmapDrawable());
			photoPop.setFocusable(true);
			photoPop.setOutsideTouchable(true);
			photoPop.setAnimationStyle(R.style.ppw_bottom);
			View view = LayoutInflater.from(this).inflate(R.layout.item_ppw_picture, null);
			photoPop.setContentView(view);
			view.findViewById(R.id.ppw_camera).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					photoPop.dismiss();
					Intent intent = new Intent(PersionDataActivity.this, UpdateHeadImage.class);
					intent.putExtra("IS_PHOTO", true);
					startActivityForResult(intent, 2449);

				}
			});

			view.findViewById(R.id.ppw_photo).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					photoPop.dismiss();
					Intent intent = new Intent(PersionDataActivity.this, UpdateHeadImage.class);
					intent.putExtra("IS_PHOTO", false);
					startActivityForResult(intent, 2449);
				}
			});

			view.findViewById(R.id.ppw_cancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					photoPop.dismiss();
				}
			});
		}
	}

	/**
	 * 选择擅长问题类型
	 */
	private void initQuestionPPW()
	{
		if (questionPop == null)
		{
			questionPop = new PopupWindow(this);
			questionPop.setWidth(LayoutParams.MATCH_PARENT);
			questionPop.setHeight(LayoutParams.MATCH_PARENT);
			questionPop.setBackgroundDrawable(new BitmapDrawable());
			questionPop.setFocusable(true);
			questionPop.setOutsideTouchable(true);
			questionPop.setAnimationStyle(R.style.ppw_top);
			final View view = LayoutInflater.from(this).inflate(R.layout.activity_questiion_expert, null);

			ListView lvQuestion = (ListView) view.findViewById(R.id.question_expert);
			QuestionLvadapter = new QuestionExpertAdapter(this);
			lvQuestion.setAdapter(QuestionLvadapter);
			lvQuestion.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
				{
					QuestionTypeVO item = QuestionLvadapter.getItem(position);
					// Row 0 toggles select-all: switching on fills questionMap from rows 1 onward,
					// skipping the synthetic row; switching off empties it.
					if (position == 0)
					{
						QuestionLvadapter.isALL = !QuestionLvadapter.isALL;
						if (QuestionLvadapter.isALL)
						{
							// 全部
							questionMap.clear();

							int length = adapterQuestionData.size();
							for (int i = 1; i < length; i++)
							{
								QuestionTypeVO s = adapterQuestionData.get(i);
								questionMap.put(s.getName(), s.getId());
							}
							QuestionLvadapter.setChecked(getListNameStr(questionMap));
						} else
						{
							// 全不选
							questionMap.clear();
							QuestionLvadapter.setChecked(getListNameStr(questionMap));
							QuestionLvadapter.notifyDataSetInvalidated();
						}
					} else
					{
						// Unchecking one type clears isALL, so the next tap on row 0 selects all
						// instead of clearing all.
						if (questionMap.containsKey(item.getName()))
						{
							questionMap.remove(item.getName());
							QuestionLvadapter.isALL = false;
						} else
						{
							questionMap.put(item.getName(), item.getId());
						}
					}
					// Refreshes checked names after every tap; in the row-0 branches this repeats
					// the call made there.
					QuestionLvadapter.setChecked(getListNameStr(questionMap));
				}
			});

			view.findViewById(R.id.ture).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					isQuestionConfirmed = true;
					questionPop.dismiss();

				}
			});
			questionPop.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{

					if (isQuestionConfirmed)
					{
						if (questionMap.size() < 1)
						{
							Hscroll_questiontype.setText("请选择擅长问题类型");
						} else
						{
							// Names are joined with "/" by StringTool.HashMap2String.
							Hscroll_questiontype.setText(StringTool.HashMap2String(questionMap, true, "/"));
						}
					}

				}
			});

			questionPop.setContentView(view);
		}
	}

	/**
	 * 选择专业领域
	 */
	private void initSpecialPPW()
	{
		if (specialPop == null)
		{
			specialPop = new PopupWindow(this);
			specialPop.setWidth(LayoutParams.MATCH_PARENT);
			specialPop.setHeight(LayoutParams.MATCH_PARENT);
			specialPop.setBackgroundDrawable(new BitmapDrawable());
			specialPop.setFocusable(true);
			specialPop.setOutsideTouchable(true);
			specialPop.setAnimationStyle(R.style.ppw_top);
			final View view = LayoutInflater.from(this).inflate(R.layout.activity_special, null);

			SpecialLvadapter = new SpecialLvAdapter(this);
			SpecialGvadapter = new SpecialGvAdapter(this);

			final ListView lv = (ListView) view.findViewById(R.id.lv_special_type);
			lv.setAdapter(SpecialLvadapter);
			// On first build the popup starts on the plant tab with category 0; later opens keep
			// the tab last shown, since isPlant and the views persist.
			isPlant = true;
			SpecialLvadapter.setData(plantsListData);
			lv.setSelection(0);
			// An empty plants list (no species stored) leaves the grid empty.
			ArrayList<SpeciesVO> tempData = plantsListData.isEmpty() ? null : plantsListData.get(0).getSubList();
			SpecialGvadapter.setData(tempData);
			SpecialGvadapter.setColorList(getListNameStr(speicalListP));
			final GridView gv = (GridView) view.findViewById(R.id.gv_special_type);
			gv.setAdapter(SpecialGvadapter);

			view.findViewById(R.id.rb_put_question_type_plant).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Switching tabs reloads the categories, clears the highlighted category,
					// shows the first category's species and colours them from that tab's map;
					// tapping the tab already shown does nothing.
					if (!isPlant)
					{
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
			view.findViewById(R.id.rb_put_question_type_creature).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (isPlant)
					{
						isPlant = false;

						SpecialLvadapter.setData(animalsListData);
						SpecialLvadapter.clearSelectedItem();
						lv.setSelection(0);
						// The same for animal categories.
						ArrayList<SpeciesVO> tempData = animalsListData.isEmpty() ? null : animalsListData.get(0).getSubList();
						SpecialGvadapter.setData(tempData);
						SpecialGvadapter.setColorList(getListNameStr(speicalListA));
					}
				}
			});

			lv.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
				{
					// Tapping the already highlighted category does nothing, so the grid is not
					// reloaded.
					if (position == SpecialLvadapter.getSelectedItem())
					{
						return;
					}
					SpecialLvadapter.selectedItem(position, v, lv);
					ArrayList<SpeciesVO> tempData;
					if (isPlant)
					{
						tempData = plantsListData.get(position).getSubList();
					} else
					{
						tempData = animalsListData.get(position).getSubList();
					}
					// Only the grid data changes; the colour list set for the current tab still
					// applies.
					SpecialGvadapter.setData(tempData);
				}
			});

			gv.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					// Removal uses the RadioButton's text as the key while insertion uses the
					// item's name, so the two must match for a second tap to deselect.
					RadioButton rb = (RadioButton) v.findViewById(R.id.rb_species_type);
					String tempStr = rb.getText().toString();
					if (isPlant)
					{
						if (speicalListP.containsKey(tempStr))
						{
							speicalListP.remove(tempStr);
						} else
						{
							SpeciesVO item = SpecialGvadapter.getItem(position);
							speicalListP.put(item.getName(), item.getId());
						}
						SpecialGvadapter.setColorList(getListNameStr(speicalListP));
					} else
					{
						if (speicalListA.containsKey(tempStr))
						{
							speicalListA.remove(tempStr);
						} else
						{
							SpeciesVO item = SpecialGvadapter.getItem(position);
							speicalListA.put(item.getName(), item.getId());
						}
						SpecialGvadapter.setColorList(getListNameStr(speicalListA));
					}
				}
			});

			view.findViewById(R.id.ture).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					isSpecialConfirmed = true;
					specialPop.dismiss();
				}
			});
			specialPop.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					// 未确认时恢复以前的选择
					if (isSpecialConfirmed)
					{
						// Copies rather than references, so later live edits in the popup leave
						// this confirmed snapshot unchanged.
						confirmedListP = new HashMap<String, String>(speicalListP);
						confirmedListA = new HashMap<String, String>(speicalListA);
						if (speicalListA.size() < 1 && speicalListP.size() < 1)
						{
							Hscroll_special.setText("请选择专业领域");
						} else
						{
							LL.d("speicalListP:" + speicalListP.size());
							LL.d("speicalListA:" + speicalListA.size());
							String tempStr = "";
							// Example: plants {A} and animals {B} give the label text "A/B".
							if (speicalListP.size() > 0)
							{
								tempStr = StringTool.HashMap2String(speicalListP, true, "/");
							}
							if (speicalListA.size() > 0)
							{
								tempStr += "/";
								tempStr += StringTool.HashMap2String(speicalListA, true, "/");
							}
							Hscroll_special.setText(tempStr);
						}
					} else
					{
						// Unconfirmed close: both maps are rebuilt from the last confirmed
						// snapshot, or from the saved fields through getMySpecial before any
						// confirm, then the grid is recoloured for the tab shown.
						speicalListA.clear();
						speicalListP.clear();
						if (confirmedListP == null)
						{
							getMySpecial();
						} else
						{
							speicalListP.putAll(confirmedListP);
							speicalListA.putAll(confirmedListA);
						}
						if (isPlant)
						{
							SpecialGvadapter.setColorList(getListNameStr(speicalListP));
						} else
						{
							SpecialGvadapter.setColorList(getListNameStr(speicalListA));
						}
					}
				}
			});

			specialPop.setContentView(view);
		}
	}

	/**
	 * Returns the map's keys in a new list, so adapters receive names only and later edits to the
	 * map do not change the list they hold.
	 */
	private ArrayList<String> getListNameStr(HashMap<String, String> data)
	{
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(data.keySet());
		return list;
	}

	/**
	 * Chosen title; starts as the saved profession and is replaced on every confirmed close of the
	 * title popup, even with no choice.
	 */
	private String doctor = "";

	/**
	 * 选择职位
	 */
	private void initDoctorPPW()
	{
		if (doctorPop == null)
		{
			doctorPop = new PopupWindow(this);
			doctorPop.setWidth(LayoutParams.MATCH_PARENT);
			doctorPop.setHeight(LayoutParams.MATCH_PARENT);
			doctorPop.setBackgroundDrawable(new BitmapDrawable());
			doctorPop.setFocusable(true);
			doctorPop.setOutsideTouchable(true);
			doctorPop.setAnimationStyle(R.style.ppw_top);
			final View view = LayoutInflater.from(this).inflate(R.layout.activity_doctor, null);
			final GridView gvDoctor = (GridView) view.findViewById(R.id.gv_special_type);
			DoctorGvadapter = new DoctorGvAdapter(this);
			DoctorGvadapter.setData(proList);
			gvDoctor.setAdapter(DoctorGvadapter);

			view.findViewById(R.id.ture).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					isDoctorConfirmed = true;
					doctorPop.dismiss();
				}
			});
			doctorPop.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					if (isDoctorConfirmed)
					{
						// doctor is replaced before the check, so confirming with nothing chosen
						// empties it and submit then asks for a title.
						doctor = DoctorGvadapter.getDoctor();
						// An empty or missing choice resets the label to its prompt; a chosen
						// title switches the label to the normal text colour and is kept.
						if ("".equals(doctor) || doctor == null)
						{
							level_Level.setText("点击选择职称");
						} else
						{
							level_Level.setTextColor(Color.parseColor("#5D6270"));
							level_Level.setText(doctor);
							profession = doctor;
						}
					}
				}
			});

			doctorPop.setContentView(view);
		}
	}

	/**
	 * On focus loss each field stores non-empty text into its profile value. For name, company,
	 * department and phone an emptied field is refilled with the stored value, or left empty if
	 * there is none, so erasing text never clears the value; the last two fields just ignore empty
	 * text.
	 */
	private void setEdtChangeListen()
	{
		name_Name.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if ("".equals(name_Name.getText().toString()))
					{
						name_Name.setText(name);
					} else
					{
						name = name_Name.getText().toString();
					}
				}
			}
		});

		txtCompany.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if ("".equals(txtCompany.getText().toString()))
					{
						if (PubUtils.isNotEmptyString(company))
						{
							txtCompany.setText(company);
						} else
						{
							txtCompany.setText("");
						}
					} else
					{
						company = txtCompany.getText().toString();
					}
				}
			}
		});

		txtDepartment.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if ("".equals(txtDepartment.getText().toString()))
					{
						if (PubUtils.isNotEmptyString(department))
						{
							txtDepartment.setText(department);
						} else
						{
							txtDepartment.setText("");
						}
					} else
					{
						department = txtDepartment.getText().toString();
					}
				}
			}
		});

		txtCompanyPhone.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if ("".equals(txtCompanyPhone.getText().toString()))
					{
						if (PubUtils.isNotEmptyString(departmentTel))
						{
							txtCompanyPhone.setText(departmentTel);
						} else
						{
							txtCompanyPhone.setText("");
						}
					} else
					{
						departmentTel = txtCompanyPhone.getText().toString();
					}
				}
			}
		});

		// The self-introduction and achievements keep a non-empty entry the same way.
		OnFocusChangeListener keepText = new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				String text = ((EditText) v).getText().toString();
				if (!hasFocus && !"".equals(text))
				{
					if (v == txtSelf)
					{
						detailInfo = text;
					} else
					{
						achievements = text;
					}
				}
			}
		};
		txtSelf.setOnFocusChangeListener(keepText);
		txtAchievement.setOnFocusChangeListener(keepText);
	}

	/**
	 * 展示数据
	 * 
	 */
	private void setDate()
	{

		if (PubUtils.isNotEmptyString(name))
		{
			name_Name.setText(name);
		}

		if (PubUtils.isNotEmptyString(profession))
		{
			level_Level.setText(profession);
		}

		if (PubUtils.isNotEmptyString(company))
		{
			txtCompany.setText(company);
		}
		if (PubUtils.isNotEmptyString(department))
		{
			txtDepartment.setText(department);
		}
		if (PubUtils.isNotEmptyString(departmentTel))
		{
			txtCompanyPhone.setText(departmentTel);
		}
		if (PubUtils.isNotEmptyString(detailInfo))
		{
			txtSelf.setText(detailInfo);
		}
		if (PubUtils.isNotEmptyString(achievements))
		{
			txtAchievement.setText(achievements);
		}

		if (PubUtils.isNotEmptyString(userPreferencesInstance.getHeadImg()))
		{
			PubUtils.imageLoader.displayImage(userPreferencesInstance.getHeadImg(), menu_headImg, PubUtils.options_h);
		}

		if (PubUtils.isNotEmptyString(special))
		{

			if ("[]".equals(special.toString()))
			{
				specials = "";
			} else
			{
				// getSpecial appends "name/" per entry to sbspecial and returns it, so cutting the
				// last character drops the trailing "/": entries A and B give "A/B/", then "A/B".
				// This needs sbspecial empty beforehand; this is its only call in the class.
				specials = getSpecial(special).substring(0, sbspecial.length() - 1);
			}
		}

		if (PubUtils.isNotEmptyString(specials))
		{
			Hscroll_special.setText(specials);
		}

		if (PubUtils.isNotEmptyString(questiontype))
		{
			if ("[]".equals(questiontype.toString()))
			{
				questiontypes = "";
			} else
			{
				// Same trimming for question types through sbquestion, e.g. "P/Q/" becomes "P/Q".
				questiontypes = getQuestionType(questiontype).substring(0, sbquestion.length() - 1);
			}
		}

		if (PubUtils.isNotEmptyString(questiontypes))
		{
			Hscroll_questiontype.setText(questiontypes);
		}
		// Must come after the parsing above, which fills the lists these two read.
		getMySpecial();
		getMyQuestionType();
	}

	/**
	 * Rewrites only the text views from the stored values; an empty value leaves its view as it
	 * is. Used after focus is cleared and after a successful save.
	 */
	private void setDateOne()
	{

		if (PubUtils.isNotEmptyString(name))
		{
			name_Name.setText(name);
		}

		if (PubUtils.isNotEmptyString(profession))
		{
			level_Level.setText(profession);
		}

		if (PubUtils.isNotEmptyString(company))
		{
			txtCompany.setText(company);
		}
		if (PubUtils.isNotEmptyString(department))
		{
			txtDepartment.setText(department);
		}
		if (PubUtils.isNotEmptyString(departmentTel))
		{
			txtCompanyPhone.setText(departmentTel);
		}
		if (PubUtils.isNotEmptyString(detailInfo))
		{
			txtSelf.setText(detailInfo);
		}
		if (PubUtils.isNotEmptyString(achievements))
		{
			txtAchievement.setText(achievements);
		}
	}

	/**
	 * Copies parsed question types into questionMap, name to id; with a repeated name the last id
	 * wins.
	 */
	private void getMyQuestionType()
	{
		// 展示当前问题类型
		MyQuestionTypeBean myQuestionTypeBean = new MyQuestionTypeBean();
		for (int i = 0; i < questionTypeList.size(); i++)
		{
			myQuestionTypeBean = questionTypeList.get(i);
			questionMap.put(myQuestionTypeBean.getQuestionName(), myQuestionTypeBean.getQuestionID());
		}
	}

	/**
	 * Entries with type id "1" go to speicalListP and all others to speicalListA; it adds without
	 * clearing, so the dismiss listener clears both maps before calling it.
	 */
	private void getMySpecial()
	{
		// 展示我的领域
		SpecialBean specialBean = new SpecialBean();
		for (int i = 0; i < specialList.size(); i++)
		{
			specialBean = specialList.get(i);
			if ("1".equals(specialBean.getSpecailTypeID()))
			{
				speicalListP.put(specialBean.getSpecail(), specialBean.getSpecailID());
			} else
			{
				speicalListA.put(specialBean.getSpecail(), specialBean.getSpecailID());
			}
		}
	}

	/**
	 * Sends the text fields to updateExpert on a worker thread; the raw reply goes in msg.obj with
	 * what 1, which receptionMessage checks. Exceptions post what 3 with strErr set, and a null
	 * server instance posts NETWORK_NULL.
	 */
	protected void sendMessage()
	{
		showLoadingProgress("正在提交，请稍后", 1);
		// 开启线程
		startThread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();

				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null)
				{
					try
					{
						msg.obj = ((ServersMessage) mMesg).updateExpert(name, profession, company, department, departmentTel, detailInfo, achievements);
						msg.what = 1;
					} catch (NetCodeCloudException e)
					{
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e)
					{
						strErr = "修改个人信息失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else
					msg.what = NETWORK_NULL;

				// The message is dropped when uIHandler is null.
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	private String questionResult = "";

	/**
	 * Sends the question selection, built by StringTool.HashMap2String with "," as separator, on a
	 * worker thread. Only a reply whose "code" is "100" counts as success; its "data" is then
	 * saved as the question types, and anything else, including a reply without "code", posts
	 * QUESTIONTYPE_ERR.
	 */
	protected void sendQuestionMessage()
	{
		// 开启线程
		startThread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();

				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null)
				{
					try
					{
						questionResult = ((ServersMessage) mMesg).sendQuestion(StringTool.HashMap2String(questionMap, false, ","));
						JSONObject jsonObject = new JSONObject(questionResult);
						if (jsonObject.has("code"))
						{
							String code = jsonObject.getString("code");
							if ("100".equals(code))
							{
								String data = jsonObject.getString("data");
								userPreferencesInstance.setQuestionTypes(data);
								msg.what = QUESTIONTYPE_WIN;
							} else
							{
								msg.what = QUESTIONTYPE_ERR;
							}
						} else
						{
							msg.what = QUESTIONTYPE_ERR;
						}
					} catch (NetCodeCloudException e)
					{
						strErr = e.strErr;
						msg.what = QUESTIONTYPE_ERR;
						ERR.printStackTrace(e);
					} catch (Exception e)
					{
						strErr = "修改擅长的问题类型失败";
						msg.what = QUESTIONTYPE_ERR;
						ERR.printStackTrace(e);
					}
				} else
					msg.what = NETWORK_NULL;

				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	private String specialResult = "";

	/**
	 * Sends the field selection on a worker thread. The plant and animal strings are joined with a
	 * comma only when the plant part is non-empty: parts "1,2" and "5" give "1,2,5", and an empty
	 * plant part gives "5". A "code" of "100" saves the returned "data" as the species list.
	 */
	protected void sendSpecialMessage()
	{
		// 开启线程
		startThread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();

				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null)
				{
					try
					{
						String specialStr = StringTool.HashMap2String(speicalListP, false, ",");
						if (specialStr != null && specialStr.length() > 0)
						{
							specialStr += ",";
						}
						specialStr += StringTool.HashMap2String(speicalListA, false, ",");
						specialResult = ((ServersMessage) mMesg).sendSpecial(specialStr);

						JSONObject jsonObject = new JSONObject(specialResult);
						if (jsonObject.has("code"))
						{
							String code = jsonObject.getString("code");
							if ("100".equals(code))
							{
								String data = jsonObject.getString("data");
								userPreferencesInstance.setSpeciesList(data);
								msg.what = SPECIAL_WIN;
							} else
							{
								msg.what = SPECIAL_ERR;
							}
						} else
						{
							msg.what = SPECIAL_ERR;
						}
					} catch (NetCodeCloudException e)
					{
						strErr = e.strErr;
						msg.what = SPECIAL_ERR;
						ERR.printStackTrace(e);
					} catch (Exception e)
					{
						strErr = "修改擅长的领域失败";
						msg.what = SPECIAL_ERR;
						ERR.printStackTrace(e);
					}
				} else
					msg.what = NETWORK_NULL;

				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Every message first dismisses the progress dialog. For what 1, only a result code of "100"
	 * from PubUtils.ResultJson saves the sent values to preferences and refreshes the views; the
	 * field and question successes need nothing here because their threads already saved the
	 * returned data.
	 */
	@Override
	protected void receptionMessage(Message msg)
	{
		dismissLoadingProgress();
		switch (msg.what)
		{
		case NETWORK_NULL:
			showShortToast("网络连接异常");
			break;
		case 1:// 修改信息
			String result = msg.obj.toString();
			LL.i("修改个人信息--AA----" + msg.obj.toString());
			if (PubUtils.ResultJson(result).equals("100"))
			{
				userPreferencesInstance.setUserName(name);
				userPreferencesInstance.setProfessional(profession);
				userPreferencesInstance.setCompany(company);
				userPreferencesInstance.setDepartment(department);
				userPreferencesInstance.setDepartmentTel(departmentTel);
				userPreferencesInstance.setDetailInfo(detailInfo);
				userPreferencesInstance.setAchievements(achievements);
				showShortToast("个人信息修改成功");
				setDateOne();
			} else
			{
				showShortToast("个人信息修改失败，请重新修改");
			}
			break;
		case 2:
			showShortToast("修改失败，请稍后重试");
			break;
		case SPECIAL_WIN:
			break;
		case SPECIAL_ERR:
			showShortToast(strErr);
			break;
		case QUESTIONTYPE_WIN:
			break;
		case QUESTIONTYPE_ERR:
			showShortToast(strErr);
			break;
		case HEADIMG_WIN:// 修改头像
			// Saves the upload reply as the head image value and shows the local picture just
			// sent, decoded by ImageTool.suitBitmap(localPath, 100, 100).
			String resultPhoto = (String) msg.obj;
			appContext.getUserPreferencesInstance().setHeadImg(resultPhoto);
			Bitmap bm = ImageTool.suitBitmap(localPath, 100, 100);
			menu_headImg.setImageBitmap(bm);
			showShortToast("头像修改成功");
			break;
		case HEADIMG_ERR:
			showShortToast(strErr);
			break;
		case 3:
			showShortToast(strErr);
			break;
		default:
			break;
		}
	}

	public void back(View v)
	{
		finish();
	}

	// 通过路径转换成Bitmap
	public Bitmap returnBitMap(String url)
	{
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try
		{
			myFileUrl = new URL(url);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		if (myFileUrl == null)
		{
			return bitmap;
		}
		try
		{
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

	StringBuilder sbspecial = new StringBuilder();
	StringBuilder sbspecialID = new StringBuilder();

	/**
	 * Parses a JSON array of objects with "specie", "specieId" and "type_id", adding a SpecialBean
	 * per entry to specialList and "specie/" to sbspecial; both accumulate across calls. A missing
	 * key makes toString throw NullPointerException.
	 */
	public StringBuilder getSpecial(String special)
	{
		JSONArray json = JSON.parseArray(special);
		int length = json.size();
		for (int i = 0; i < length; i++)
		{
			com.alibaba.fastjson.JSONObject obj = json.getJSONObject(i);
			sbspecial.append(obj.get("specie") + "/");
			SpecialBean specialBean = new SpecialBean();
			specialBean.setSpecail(obj.get("specie").toString());
			specialBean.setSpecailID(obj.get("specieId").toString());
			specialBean.setSpecailTypeID(obj.get("type_id").toString());

			specialList.add(specialBean);
		}
		return sbspecial;
	}

	StringBuilder sbquestion = new StringBuilder();
	StringBuilder sbquestionID = new StringBuilder();

	/**
	 * Same pattern for question types: each object's "name" and "id" become a MyQuestionTypeBean
	 * in questionTypeList, and "name/" is appended to sbquestion.
	 */
	public StringBuilder getQuestionType(String questionType)
	{
		JSONArray json = JSON.parseArray(questionType);
		int length = json.size();
		for (int i = 0; i < length; i++)
		{

			com.alibaba.fastjson.JSONObject obj = json.getJSONObject(i);
			sbquestion.append(obj.get("name") + "/");

			LL.i("长度---" + obj.size());
			MyQuestionTypeBean myQuestionTypeBean = new MyQuestionTypeBean();
			myQuestionTypeBean.setQuestionName(obj.get("name").toString());
			myQuestionTypeBean.setQuestionID(obj.get("id").toString());
			questionTypeList.add(myQuestionTypeBean);
		}
		return sbquestion;
	}

	// ======================================修改头像================================================
	private String localPath = "";

	/**
	 * On RESULT_OK for request 2449, uploads "_temp.jpg" in the directory from
	 * AppTool.getDiskCacheDir; the path is kept in localPath because the HEADIMG_WIN branch
	 * decodes the same file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((resultCode == RESULT_OK))// 操作成功
		{
			switch (requestCode)
			{
			case 2449:
				localPath = AppTool.getDiskCacheDir(getApplicationContext()) + "/_temp.jpg";
				sendMessageHead();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads localPath with sendHead on a worker thread; the reply goes in msg.obj as
	 * HEADIMG_WIN, exceptions post HEADIMG_ERR and a null server instance posts NETWORK_NULL.
	 */
	protected void sendMessageHead()
	{
		showLoadingProgress("正在修改头像，请稍后", 1);
		// 开启线程
		startThread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = new Message();

				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null)
				{
					try
					{
						String result = ((ServersMessage) mMesg).sendHead(localPath);
						msg.obj = result;
						msg.what = HEADIMG_WIN;
					} catch (NetCodeCloudException e)
					{
						strErr = e.strErr;
						msg.what = HEADIMG_ERR;
						ERR.printStackTrace(e);
					} catch (Exception e)
					{
						msg.what = HEADIMG_ERR;
						ERR.printStackTrace(e);
					}
				} else
					msg.what = NETWORK_NULL;

				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}
}
