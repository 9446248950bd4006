/*
 * Builds a diagnosis form from a layout with eleven selectable rows in four groups (a two-row
 * group followed by three groups of three) plus a confirm button, and handles all their clicks
 * itself. Each row click records an analytics event, marks that row selected and unmarks the other
 * rows of its group, both on screen and in the tag array. Confirm turns the array into a
 * comma-separated option string. Only when all four groups have a choice does it send that string
 * with the user id in a GET request. A successful reply is saved as a diagnosis record, the host
 * activity is told to switch screens, and the form is reset.
 */
package com.app.choumei.hairstyle.view.discover.hairsetting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.DiagnoseResultEntity;
import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.db.UserDiagnoseBookDbService;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiagnoseView implements View.OnClickListener {

	private MyHairStyleActivty context;
	private View rootView;

	private RelativeLayout maleRl, femaleRl, fangRl, tuoyuanRl, yuanRl, kaikuoRl,
			middleRl, jinchouRl, smartRl, softRl, sharpRl;
	private ImageView maleIv, femaleIv, fangIv, tuoyuanIv, yuanIv, kaikuoIv, middleIv,
			jinchouIv, smartIv, softIv, sharpIv;

	/**
	 * Index layout: 0-1 for the maleRl/femaleRl group, 2-4 for fang/tuoyuan/yuan, 5-7 for
	 * kaikuo/middle/jinchou, 8-10 for smart/soft/sharp. A 1 marks the selected row, and at most
	 * one index per group is 1.
	 */
	private int[] tag = new int[11];// 用于提交信息

	private Button confirm;

	/**
	 * setInitUp must run before addListener, because addListener dereferences the view fields that
	 * setInitUp assigns.
	 */
	public MyDiagnoseView(MyHairStyleActivty context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.my_diagnose, null);
		setInitUp(rootView);
		addListener();
	}

	public View getView() {
		return rootView;
	}

	private void addListener() {
		maleRl.setOnClickListener(this);
		femaleRl.setOnClickListener(this);

		fangRl.setOnClickListener(this);
		tuoyuanRl.setOnClickListener(this);
		yuanRl.setOnClickListener(this);

		kaikuoRl.setOnClickListener(this);
		middleRl.setOnClickListener(this);
		jinchouRl.setOnClickListener(this);

		smartRl.setOnClickListener(this);
		softRl.setOnClickListener(this);
		sharpRl.setOnClickListener(this);

		confirm.setOnClickListener(this);
	}

	private void setInitUp(View rootView) {
		confirm = (Button) rootView.findViewById(R.id.my_diagnose_confirm);

		maleRl = (RelativeLayout) rootView.findViewById(R.id.maleRl);
		femaleRl = (RelativeLayout) rootView.findViewById(R.id.femaleRl);

		fangRl = (RelativeLayout) rootView.findViewById(R.id.fangRl);
		tuoyuanRl = (RelativeLayout) rootView.findViewById(R.id.tuoyuanRl);
		yuanRl = (RelativeLayout) rootView.findViewById(R.id.yuanRl);

		kaikuoRl = (RelativeLayout) rootView.findViewById(R.id.kaikuoRl);
		middleRl = (RelativeLayout) rootView.findViewById(R.id.middleRl);
		jinchouRl = (RelativeLayout) rootView.findViewById(R.id.jinchouRl);

		smartRl = (RelativeLayout) rootView.findViewById(R.id.smartRl);
		softRl = (RelativeLayout) rootView.findViewById(R.id.softRl);
		sharpRl = (RelativeLayout) rootView.findViewById(R.id.sharpRl);

		maleIv = (ImageView) rootView.findViewById(R.id.male_buttonIv);
		femaleIv = (ImageView) rootView.findViewById(R.id.female_buttonIv);

		fangIv = (ImageView) rootView.findViewById(R.id.fang_buttonIv);
		tuoyuanIv = (ImageView) rootView.findViewById(R.id.tuoyuan_buttonIv);
		yuanIv = (ImageView) rootView.findViewById(R.id.yuan_buttonIv);

		kaikuoIv = (ImageView) rootView.findViewById(R.id.kaikuo_buttonIv);
		middleIv = (ImageView) rootView.findViewById(R.id.middle_buttonIv);
		jinchouIv = (ImageView) rootView.findViewById(R.id.jinchou_buttonIv);

		smartIv = (ImageView) rootView.findViewById(R.id.smart_buttonIv);
		softIv = (ImageView) rootView.findViewById(R.id.soft_buttonIv);
		sharpIv = (ImageView) rootView.findViewById(R.id.sharp_buttonIv);

	}

	/**
	 * Sends the option string and the stored user id as query parameters to the diagnose endpoint;
	 * the reply is handled asynchronously in the callbacks below.
	 */
	private void doMyDiagnose(String options) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder sb = new StringBuilder(UrlConst.getPortUrl());
		sb.append("Mcmperson/diagnose/?").append("user_id=")
				.append(LocalBusiness.getInstance().getUserId(context))
				.append("&option=").append(options);

		mClient.get(sb.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Only a result of 1 is acted on; any other value is ignored without a
					// message, leaving the selections in place.
					if (obj.optInt("result") == 1) {

						JSONObject data = obj.optJSONObject("data");

						DiagnoseResultEntity mEntity = new DiagnoseResultEntity();

						mEntity.setStyle(data.optString("style"));
						// style_id is read as a number and stored as text, so a missing field
						// becomes "0".
						mEntity.setStyle_id(data.optInt("style_id") + "");
						mEntity.setExplain(data.optString("explain"));
						mEntity.setSuggest(data.optString("suggest"));
						mEntity.setAvoid(data.optString("avoid"));
						mEntity.setImage(data.optString("image"));

						mEntity.setBookUrl(data.optString("bigimg"));
						mEntity.setBookCallBackUrl(data.optString("shareurl"));

						// The share image and callback URLs are also written to static fields of
						// LocalBusiness, overwriting the values from any earlier diagnosis.
						LocalBusiness.UserDiagnoseBookShareImgUrl = data
								.optString("bigimg");
						LocalBusiness.UserDiagnoseBookCallBackUrl = data
								.optString("shareurl");

						JSONArray group = data.optJSONArray("group");
						JSONObject one;
						PosterEntity pe;
						// Each group entry becomes a PosterEntity with its width, height and
						// counts kept as strings; HairScanListAdapter parses width and height back
						// to numbers when it shows such entries.
						for (int i = 0; i < group.length(); i++) {
							one = group.optJSONObject(i);
							pe = new PosterEntity(one.optString("group_id"),
									one.optString("name"), one.optString("img"),
									one.optString("width"), one.optString("height"),
									one.optString("readnum"),
									one.optString("praisenum"),
									one.optString("commentnum"),
									one.optString("add_time"));
							mEntity.getLists().add(pe);
						}

						// Saving, switching screens and then clearing run in that order, so the
						// form is reset only after the result is stored.
						UserDiagnoseBookDbService dbService = new UserDiagnoseBookDbService(
								MyDiagnoseView.this.context);
						dbService.insertDatas(mEntity);

						MyDiagnoseView.this.context.toHairSetting(0);//去诊断书界面
						
						clear();

					}
				} catch (JSONException e) {
					// Malformed JSON shows the same network-error toast as a failed request.
					e.printStackTrace();
					Toast.makeText(context, R.string.msg_net_error, Toast.LENGTH_SHORT)
							.show();

				}

			};

			@Override
			public void onFailure(Throwable error, String content) {
				try {

					// Duration 0 equals Toast.LENGTH_SHORT; any exception while showing the toast
					// is swallowed.
					Toast.makeText(context, R.string.msg_net_error, 0).show();
				} catch (Exception e) {

				}

			};

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each row case follows one pattern: log its analytics event, show the selected icon, set
		// its tag to 1, then zero the other tags of its group and show their icons as unselected.
		case R.id.maleRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-1");
			maleIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[0] = 1;
			tag[1] = 0;
			femaleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.femaleRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-2");
			femaleIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[1] = 1;
			tag[0] = 0;
			maleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.fangRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-3");
			fangIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[2] = 1;
			tag[3] = 0;
			tag[4] = 0;
			tuoyuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			yuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.tuoyuanRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-4");
			tuoyuanIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[3] = 1;
			tag[2] = 0;
			tag[4] = 0;
			fangIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			yuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.yuanRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-5");
			yuanIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[4] = 1;
			tag[2] = 0;
			tag[3] = 0;
			fangIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			tuoyuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;

		case R.id.kaikuoRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-6");
			kaikuoIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[5] = 1;
			tag[6] = 0;
			tag[7] = 0;
			middleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			jinchouIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.middleRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-7");
			middleIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[6] = 1;
			tag[5] = 0;
			tag[7] = 0;
			kaikuoIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			jinchouIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.jinchouRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-8");
			jinchouIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[7] = 1;
			tag[5] = 0;
			tag[6] = 0;
			kaikuoIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			middleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.smartRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-9");
			smartIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[8] = 1;
			tag[9] = 0;
			tag[10] = 0;
			softIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			sharpIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.softRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-10");
			softIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[9] = 1;
			tag[8] = 0;
			tag[10] = 0;
			sharpIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			smartIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;
		case R.id.sharpRl:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-11");
			sharpIv.setImageResource(R.drawable.me_diagnosis_choice_select);
			tag[10] = 1;
			tag[8] = 0;
			tag[9] = 0;
			smartIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			softIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
			break;

		// Builds the option string from the tag array, mapping each selected index to its 1-based
		// position within its group.
		case R.id.my_diagnose_confirm:
			UmengCountUtils.onEvent(context, "U4-0-0_FX_3-4-2-12");
			StringBuilder sb = new StringBuilder("");
			// For femaleRl, yuanRl, middleRl and smartRl selected, tags 1, 4, 6 and 8 give 1+1,
			// 4-1, 6-4 and 8-7, so the string is "2,3,2,1".
			for (int i = 0; i < tag.length; i++) {
				if (i <= 1) {
					if(tag[i]==1){
						sb.append(i + 1).append(",");
					}
				} else if (i <= 4) {
					if(tag[i]==1){
						sb.append(i - 1).append(",");
					}
				} else if (i <= 7) {
					if(tag[i]==1){
						sb.append(i - 4).append(",");
					}
				} else if (i <= 10) {
					if(tag[i]==1){
						// The last group appends no trailing comma, so a complete choice yields
						// exactly four numbers.
						sb.append(i - 7);
					}
				}

			}

			// split drops trailing empty strings, so any missing group leaves fewer than four
			// parts: with no smart/soft/sharp choice, "2,3,2," splits into three. The toast tells
			// the user that some options are unselected.
			if (sb.toString().split(",").length < 4) {
				Toast.makeText(context, "您有未选项", Toast.LENGTH_SHORT).show();
			} else {
				doMyDiagnose(sb.toString());
			}

			break;
		}

	}
	
	/**
	 * Resets every tag to 0 and every icon to unselected, returning the form to its initial state
	 * after a successful diagnosis.
	 */
	private void clear(){
		for(int i=0;i<tag.length;i++){
			tag[i]=0;
		}
		maleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		femaleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		fangIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		tuoyuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		yuanIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		kaikuoIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		middleIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		jinchouIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		smartIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		softIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
		sharpIv.setImageResource(R.drawable.me_diagnosis_choice_norm);
	}

}
