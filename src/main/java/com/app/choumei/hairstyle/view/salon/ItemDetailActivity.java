/*
 * Shows one salon item: getCenterView reads itemid from the intent extras, then sends a detail
 * request and a comment request, and onSucceed and onErrorResult route each reply by its
 * EBusinessType. setData fills the page from the reply's item and salon parts. When hasrule is 1
 * it also builds a style panel: one format is picked per category (pricecate), and the joined ids
 * are looked up in pricelist to get the price and the norms id sent with an order. The fields
 * selectIdList, selections, hideButton, priceKeyList, currentPrice and styleNumber are shared
 * between setData, setStylePrice, hideButton, setStyle and setPrice. The style list adapter
 * receives this activity together with the category data. itemid must be read before the requests
 * are built, because every request carries it.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.CallUpUtils;
import com.app.choumei.hairstyle.util.Installation;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.salon.adapter.StyleListAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.RoundedImageView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity as its listener, and onClick dispatches on the view
 * id. mRequestQueue, used for the image loader, is not declared here, so it comes from
 * BaseActivity.
 */
public class ItemDetailActivity extends BaseActivity {

	/**
	 * 拨打电话
	 */
	private String tel = "";

	/** 是否收藏 0否 1是 */
	private int isCollect = 0;
	/** 价格下标 */
	private int priceIndex = 0;
	private LinearLayout layout_back;
	private TextView tv_title;
	private Button btn_title_right;
	/** logo */
	private MyImageView iv_item_detail_logo;
	/** 标题 */
	private TextView tv_item_detail_name;
	/** 价格 */
	private TextView tv_item_detail_price;
	/** 旧价格 */
	private TextView tv_item_detail_price_ori;
	/** 购买人数 */
	private TextView tv_item_detail_buynum;
	/** 选择款式总布局 */
	private RelativeLayout layout_item_detail_choose_style;
	/** 选择款式 */
	private TextView tv_item_detail_choose_style;
	/** 简介 */
	private TextView tv_item_detail_summary;
	/** 文字详情图 */
	private RelativeLayout layout_item_detail_to_web;
	/** 店铺总布局 */
	private LinearLayout layout_item_detail_salon;
	/** 店铺名称 */
	private TextView tv_item_detail_salon_name;
	/** 店铺地址 */
	private TextView tv_item_detail_salon_addr;
	/** 店铺距离 */
	private TextView tv_item_detail_distance;
	/** 拨打电话按钮 */
	private LinearLayout layout_item_detail_call;
	/** 查看子店总布局 */
	private RelativeLayout layout_item_detail_sub;
	/** 店铺数量 */
	private TextView tv_item_detail_sub;
	/** 收藏按钮 */
	private ImageView iv_item_detail_collection;
	/** 立即购买按钮 */
	private Button btn_item_detail_buy;
	/** 评价总布局 */
	private LinearLayout layout_item_detail_comment;
	/** 评价总数 */
	private TextView tv_item_detail_comment;
	/** 评论显示总布局 */
	private LinearLayout layout_item_comment;

	/** 款式选择总布局 */
	private RelativeLayout layout_item_detail_style;
	/** 款式Logo */
	private MyImageView iv_item_style_img;
	/** 关闭按钮 */
	private ImageView iv_item_style_close;
	/** 款式价格 */
	private TextView tv_item_style_price;
	/** 款式原价 */
	private TextView tv_item_style_price_ori;
	/** 选择款式提示文字 */
	private TextView tv_item_style_hint;
	/** 款式列表 */
	private ListView list_item_style;
	/** 确定按钮 */
	private Button btn_item_style_ok;
	/** 数量布局 */
	private RelativeLayout layout_item_style_number;

	/**
	 * Minus button and count text in the number row of the style panel. This row is shown only
	 * when the item has no rule.
	 */
	private Button btn_style_number_sub;
	private TextView tv_style_number;
	/** 数量加 */
	private Button btn_style_number_add;

	/** 商品详情 */
	private JSONObject item;
	/** 全部评价 */
	private TextView tv_to_all_comment;
	/** 数量 */
	private TextView tv_number;
	/**
	 * Minus button in the footer under the style list. It is the only minus button whose
	 * background doSub changes.
	 */
	private Button btn_number_sub;
	/** 数量加 */
	private Button btn_number_add;
	/** 分享工具类 */
	private ShareMenuShowUtil menuShowUtil;
	/** 商品详情 - 美容院地址 */
	private String salonAdrr = null;

	/** 美容院纬度 */
	private double addrlati_d;
	/** 美容院经度 */
	private double addrlong_d;

	/** logo路径 */
	private String logoUrl;
	/**
	 * Set from the item's share_url and passed to the share menu as its callback URL.
	 */
	private String shareUrl;

	/**
	 * Built in getCenterView on the inherited request queue. It loads comment photo thumbnails.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Loads the item logo into both the detail image and the style panel image.
	 */
	private ImageBmpCache mBmpCache;

	/**
	 * Shown only when the detail request fails with error code "1", with the server's message in
	 * tv_data_error.
	 */
	private LinearLayout layout_data_error;

	private TextView tv_data_error;

	/**
	 * Inflates the title bar, sets its title and turns the right button into a visible share
	 * button.
	 */
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(view);
		return view;
	}

	/**
	 * init must bind the views before any reply arrives, and initData must set itemid before
	 * request and requestComment read it.
	 */
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_item_detail, null);
		init(view);
		initData();
		request();
		// Comment request for this item. Its reply comes back as commentlist and is drawn by
		// setCommentData.
		LocalBusiness.getInstance().requestComment(this, this, "", itemid, 5, 1, false);
		// Created with empty values. shareContent fills in the title, content, URL and image just
		// before it shows the menu.
		menuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", false, 1, "");
		mBmpCache = new ImageBmpCache();
		mImageLoader = new ImageLoader(mRequestQueue, mBmpCache);
		return view;
	}

	/** 商品编号 */
	private String itemid = "";

	/**
	 * itemid stays "" when there are no extras. When extras exist but lack the key,
	 * Bundle.getString returns null.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			itemid = bundle.getString("itemid");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back: // 返回上一页
			PageManage.goBack();
			break;
		// salonId comes from the detail reply's salon object and is still "" until that reply is
		// handled.
		case R.id.layout_item_detail_sub: // 查看子店
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-8");
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("salonId", salonId);
			intent.putExtras(b);
			PageManage.toPageKeepOldPageState(PageDataKey.salonSubList, intent);
			break;
		case R.id.layout_item_detail_call: // 打电话
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-7");
			CallUpUtils.callUpBySystem(this, tel);
			break;
		// The map-app intent is tried first. If the URI fails to parse, mapIntent stays an empty
		// Intent. When the app is missing, a web geocoder page is opened with the raw address
		// appended.
		case R.id.layout_item_detail_salon: // 地图导航到店铺
			Intent mapIntent = new Intent();
			try {
				// The destination address is encoded before it is concatenated into the intent
				// URI.
				mapIntent = Intent.getIntent("intent://map/direction?destination=" + Uri.encode(salonAdrr)
						+ "&mode=driving&region=\u6df1\u5733&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// Decides between the installed map app and the web page.
			if (Installation.isInstallByread("com.baidu.BaiduMap")) { // 已安装百度地图
				startActivity(mapIntent);
			} else { // 未安装则打开网页版
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/geocoder?address="
						+ salonAdrr + "&output=html&src=com.app.choumei.hairstyle"));
				startActivity(webIntent);
			}
			break;
		// Hands the whole item JSON and priceIndex to the photo-text page through its page data
		// bean before navigating.
		case R.id.layout_item_detail_to_web: // 查看更多详情
			MyBean eposaBean = DataManage.LookupPageData(PageDataKey.photoTextDetail);
			eposaBean.put("item", item);
			eposaBean.put("priceIndex", priceIndex);
			PageManage.toPage(PageDataKey.photoTextDetail);
			break;
		case R.id.tv_to_all_comment: // 全部评论
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-12");
			toAllComment();
			break;
		case R.id.iv_item_detail_collection: // 收藏
			if (LocalBusiness.getInstance().isLogin(this)) {
				// The state is flipped before the request so that requestCollect sends "add" for 1
				// and "del" for 0. Any value other than 1, including 2 from the server, counts as
				// not collected and flips to 1.
				if (isCollect != 1) {
					UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-9");
					isCollect = 1;
				} else {
					UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-10");
					isCollect = 0;
				}
				requestCollect();
			} else {
				// Not logged in: a login dialog opens and isCollect is left unchanged.
				Util.showLoginDialog(this, 19);
			}
			break;
		// With a rule, an empty chosen-style label opens the panel and clears firstIn, so the next
		// confirm checks the selection. A filled label goes straight to toOrder. Without a rule,
		// the order uses selectId, which setData never sets on that path, plus the quantity.
		case R.id.btn_item_detail_buy: // 购买
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-5");
			if (hasRule == 1) { // 有规则
				if (TextUtils.isEmpty(tv_item_detail_choose_style.getText().toString())) { // 未选择款式
					layout_item_detail_style.setVisibility(View.VISIBLE);
					firstIn = false;
				} else {
					toOrder();
				}
			} else { // 无规则
				MyBean bean = DataManage.LookupPageData(PageDataKey.submitOrder);
				bean.put("itemid", itemid); // 商品ID
				bean.put("styleId", selectId); // 款式编号
				bean.put("num", styleNumber); // 数量
				PageManage.toPageKeepOldPageState(PageDataKey.submitOrder);
			}
			break;
		// Copies the current combined style name into both the page label and the panel hint
		// before opening the panel.
		case R.id.layout_item_detail_choose_style: // 选择款式风格
			layout_item_detail_style.setVisibility(View.VISIBLE);
			tv_item_detail_choose_style.setText(currentName);
			tv_item_style_hint.setText(currentName);
			firstIn = false;
			break;
		// The panel's backdrop and its close icon both only hide the panel, and the selection is
		// kept.
		case R.id.layout_item_detail_style: // 点击空白处关闭
			layout_item_detail_style.setVisibility(View.GONE);
			break;
		case R.id.iv_item_style_close: // 关闭
			layout_item_detail_style.setVisibility(View.GONE);
			break;
		// The panel and footer count controls both call doSub and doAdd, so the two count labels
		// always show the same styleNumber.
		case R.id.btn_style_number_sub: // 款式减
			doSub();
			break;
		case R.id.btn_number_sub: // 商品减
			doSub();
			break;
		case R.id.btn_style_number_add: // 款式加
			doAdd();
			break;
		case R.id.btn_number_add: // 商品加
			doAdd();
			break;
		case R.id.btn_item_style_ok: // 款式选择确定

			toOrder();

			break;
		// Uses the item name as shown. Before the detail reply arrives, shareUrl and logoUrl are
		// still null.
		case R.id.btn_title_right: // 分享
			shareContent(tv_item_detail_name.getText().toString(), shareUrl, logoUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享
	 * 
	 * @param title
	 * @param shareUrl
	 * @param imgUrl
	 */
	private void shareContent(String title, String shareUrl, String imgUrl) {
		// The share content is replaced only when the item_share_content resource is non-empty.
		// The title is the item name followed by the item_share_title resource.
		menuShowUtil.setCallBackUrl(shareUrl);
		if (!TextUtils.isEmpty(getString(R.string.item_share_content))) {
			menuShowUtil.setShareContent(getString(R.string.item_share_content));
		}
		menuShowUtil.setShareTitle(title + getString(R.string.item_share_title));
		menuShowUtil.setShareImgUrl(imgUrl);
		menuShowUtil.showShareMenu();
	}

	/**
	 * The first call only opens the panel. Later calls submit when selectId is set. If it is not
	 * set, the first category with an empty slot is named in a toast. For example, slots {"12",
	 * ""} give a toast with pricecate[1].formats_name. If every slot is filled but the joined ids
	 * match no pricelist entry, selectId stays empty and nothing is shown.
	 */
	private void toOrder() {
		if (firstIn) { // 第一次进入
			layout_item_detail_style.setVisibility(View.VISIBLE);
			tv_item_detail_choose_style.setText(currentName);
			tv_item_style_hint.setText(currentName);
			firstIn = false;
		} else { // 点击确定
			if (TextUtils.isEmpty(selectId)) { // 款式ID为空
				if (selectIdList.length > 0) { // 有规格的情况下
					for (int i = 0; i < selectIdList.length; i++) {
						if (TextUtils.isEmpty(selectIdList[i])) {
							JSONArray arr = pricecateData;
							JSONObject obj = arr.optJSONObject(i);
							String text = obj.optString("formats_name");
							DialogUtils.showToast(ItemDetailActivity.this, getString(R.string.item_style_error, text));
							break;
						}
					}
				}
			} else {
				MyBean bean = DataManage.LookupPageData(PageDataKey.submitOrder);
				bean.put("itemid", itemid); // 商品ID
				bean.put("styleId", selectId); // 款式编号
				bean.put("num", styleNumber); // 商品数量
				PageManage.toPageKeepOldPageState(PageDataKey.submitOrder);
			}

		}
	}

	/**
	 * Opens the full evaluation list for this item and its salon, keeping this page in the back
	 * stack.
	 */
	private void toAllComment() {
		MyBean bean = DataManage.LookupPageData(PageDataKey.allEvaluation);
		bean.put("itemid", itemid);
		bean.put("salonid", salonId);
		PageManage.toPageKeepOldPageState(PageDataKey.allEvaluation);
	}

	/**
	 * Binds the shared title bar, sets the item-detail title and shows the right button as a share
	 * button.
	 */
	private void initTop(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.item_detail);
		btn_title_right = (Button) view.findViewById(R.id.btn_title_right);
		btn_title_right.setOnClickListener(this);
		btn_title_right.setText(R.string.zone_list_share);
		btn_title_right.setVisibility(View.VISIBLE);
	}

	/**
	 * Finds every view and wires click listeners. initStyleFooter runs only after list_item_style
	 * is bound, because it adds a footer to that list.
	 */
	private void init(View view) {
		iv_item_detail_logo = (MyImageView) view.findViewById(R.id.iv_item_detail_logo);
		tv_item_detail_name = (TextView) view.findViewById(R.id.tv_item_detail_name);
		tv_item_detail_price = (TextView) view.findViewById(R.id.tv_item_detail_price);
		tv_item_detail_price_ori = (TextView) view.findViewById(R.id.tv_item_detail_price_ori);
		tv_item_detail_buynum = (TextView) view.findViewById(R.id.tv_item_detail_buynum);
		layout_item_detail_choose_style = (RelativeLayout) view.findViewById(R.id.layout_item_detail_choose_style);
		layout_item_detail_choose_style.setOnClickListener(this);
		tv_item_detail_choose_style = (TextView) view.findViewById(R.id.tv_item_detail_choose_style);
		tv_item_detail_summary = (TextView) view.findViewById(R.id.tv_item_detail_summary);
		layout_item_detail_to_web = (RelativeLayout) view.findViewById(R.id.layout_item_detail_to_web);
		layout_item_detail_to_web.setOnClickListener(this);
		layout_item_detail_salon = (LinearLayout) view.findViewById(R.id.layout_item_detail_salon);
		layout_item_detail_salon.setOnClickListener(this);
		tv_item_detail_salon_name = (TextView) view.findViewById(R.id.tv_item_detail_salon_name);
		tv_item_detail_salon_addr = (TextView) view.findViewById(R.id.tv_item_detail_salon_addr);
		tv_item_detail_distance = (TextView) view.findViewById(R.id.tv_item_detail_distance);
		layout_item_detail_call = (LinearLayout) view.findViewById(R.id.layout_item_detail_call);
		layout_item_detail_call.setOnClickListener(this);
		layout_item_detail_sub = (RelativeLayout) view.findViewById(R.id.layout_item_detail_sub);
		layout_item_detail_sub.setOnClickListener(this);
		tv_item_detail_sub = (TextView) view.findViewById(R.id.tv_item_detail_sub);
		iv_item_detail_collection = (ImageView) view.findViewById(R.id.iv_item_detail_collection);
		iv_item_detail_collection.setOnClickListener(this);
		btn_item_detail_buy = (Button) view.findViewById(R.id.btn_item_detail_buy);
		btn_item_detail_buy.setOnClickListener(this);
		layout_item_detail_comment = (LinearLayout) view.findViewById(R.id.layout_item_detail_comment);
		tv_item_detail_comment = (TextView) view.findViewById(R.id.tv_item_detail_comment);
		layout_item_comment = (LinearLayout) view.findViewById(R.id.layout_item_comment);

		layout_item_detail_style = (RelativeLayout) view.findViewById(R.id.layout_item_detail_style);
		layout_item_detail_style.setOnClickListener(this);
		iv_item_style_img = (MyImageView) view.findViewById(R.id.iv_item_style_img);
		iv_item_style_close = (ImageView) view.findViewById(R.id.iv_item_style_close);
		iv_item_style_close.setOnClickListener(this);
		tv_item_style_price = (TextView) view.findViewById(R.id.tv_item_style_price);
		tv_item_style_price_ori = (TextView) view.findViewById(R.id.tv_item_style_price_ori);
		tv_item_style_hint = (TextView) view.findViewById(R.id.tv_item_style_hint);
		list_item_style = (ListView) view.findViewById(R.id.list_item_style);
		initStyleFooter();

		btn_item_style_ok = (Button) view.findViewById(R.id.btn_item_style_ok);
		btn_item_style_ok.setOnClickListener(this);
		layout_item_style_number = (RelativeLayout) view.findViewById(R.id.layout_item_style_number);
		btn_style_number_sub = (Button) view.findViewById(R.id.btn_style_number_sub);
		btn_style_number_sub.setOnClickListener(this);
		tv_style_number = (TextView) view.findViewById(R.id.tv_style_number);
		btn_style_number_add = (Button) view.findViewById(R.id.btn_style_number_add);
		btn_style_number_add.setOnClickListener(this);
		layout_data_error = (LinearLayout) view.findViewById(R.id.layout_data_error);
		tv_data_error = (TextView) view.findViewById(R.id.tv_data_error);

		// Shows the starting quantity of 1.
		tv_style_number.setText(styleNumber + "");
	}

	/**
	 * Appended after the comment rows so it sits last. setCommentData clears the layout before
	 * rebuilding, so repeated replies do not stack footers.
	 */
	private void initCommentFooter() {
		/** 初始化脚部评论 */
		View footer = getLayoutInflater().inflate(R.layout.view_comment_footer, null);
		tv_to_all_comment = (TextView) footer.findViewById(R.id.tv_to_all_comment);
		tv_to_all_comment.setOnClickListener(this);
		layout_item_comment.addView(footer);
	}

	/**
	 * The footer is attached here, before setData gives the list its adapter. It holds a second
	 * set of quantity controls.
	 */
	private void initStyleFooter() {
		/** 设置脚部 数量 */
		View footerStyle = getLayoutInflater().inflate(R.layout.view_style_list_footer, null);
		btn_number_sub = (Button) footerStyle.findViewById(R.id.btn_number_sub);
		btn_number_sub.setOnClickListener(this);
		tv_number = (TextView) footerStyle.findViewById(R.id.tv_number);
		btn_number_add = (Button) footerStyle.findViewById(R.id.btn_number_add);
		btn_number_add.setOnClickListener(this);
		tv_number.setText(styleNumber + "");
		list_item_style.addFooterView(footerStyle);
	}

	/**
	 * The detail request sends the user id, item id and the current latitude and longitude as
	 * strings. Its reply arrives as EBusinessType.detail.
	 */
	private void request() {
		RequestEntity entity = new RequestEntity(EBusinessType.detail, this);
		entity.setUrlCut("Salonitem/");
		MyBean bean = entity.getRequestParam();
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		bean.put("itemid", itemid);
		bean.put("addrlati", LocalBusiness.getInstance().latitude + "");
		bean.put("addrlong", LocalBusiness.getInstance().longitude + "");
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	/**
	 * Sends "add" or "del" from the already flipped isCollect. A value other than 0 or 1 would
	 * send no type, but onClick sets only 0 or 1 before calling here.
	 */
	private void requestCollect() {
		RequestEntity entity = new RequestEntity(EBusinessType.collect, this);
		entity.setUrlCut("Salonitem/");
		MyBean bean = entity.getRequestParam();
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		bean.put("itemid", itemid);
		if (isCollect == 1) {
			bean.put("type", "add");
		} else if (isCollect == 0) {
			bean.put("type", "del");
		}
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	/** 选中的款式ID */
	private String selectId = "";
	/** 购买数量 */
	private int styleNumber = 1;
	/** 选中的价格名 */
	private String currentName = "";
	/** 当前是否为第一次进入 */
	private boolean firstIn = true;

	/**
	 * The style panel shows the unit price times the quantity, while the main price and the
	 * struck-through original price stay per unit. For example 25.5 × 2 is shown as the money
	 * prefix followed by "51.00".
	 */
	private void setPrice() {
		// Panel total, for example 30.0 × 3 = 90.0, shown with two decimals as "90.00".
		double price = currentPrice * styleNumber;
		tv_item_style_price.setText(getString(R.string.money) + String.format(Locale.US, "%.2f", price));
		// The main price uses the double's default text, so 25.5 shows as "25.5", not "25.50".
		tv_item_detail_price.setText(getString(R.string.money) + currentPrice);
		// The original price is shown as the server sent it, with a strikethrough across the whole
		// text, money sign included.
		SpannableString string = new SpannableString(getString(R.string.money) + oldPrice);
		string.setSpan(new StrikethroughSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_item_detail_price_ori.setText(string);
		tv_item_style_price_ori.setText(string);
	}

	/**
	 * At 1 nothing changes except that the footer minus button gets its disabled look. Above 1 the
	 * count drops, the price is redrawn and that button gets its active look.
	 */
	private void doSub() {
		if (styleNumber > 1) {
			styleNumber--;
			setPrice();
			if (btn_number_sub != null) {
				btn_number_sub.setBackgroundResource(R.drawable.btn_submit_order_subtract);
			}
		} else {
			if (btn_number_sub != null) {
				btn_number_sub.setBackgroundResource(R.drawable.btn_minus_disabled);
			}
		}
		// 列表脚部可能未初始化
		if (tv_number != null) {
			tv_number.setText(styleNumber + "");
		}
		tv_style_number.setText(styleNumber + "");
	}

	/**
	 * Raises the count and redraws the price. The footer minus button keeps whatever background
	 * doSub last gave it.
	 */
	private void doAdd() {
		styleNumber++;
		setPrice();
		if (tv_number != null) {
			tv_number.setText(styleNumber + "");
		}
		tv_style_number.setText(styleNumber + "");
	}

	/** 是否有规则 1有 */
	private int hasRule;
	/** 价格列表 */
	private JSONObject priceListData;
	/** 价格分类 */
	private JSONArray pricecateData;
	/** 当前选择的底部款式 */
	private String currentSelect = "";
	public int[] selectPos;
	/** 选择的款式ID */
	public String[] selectIdList;
	/**
	 * Parallel to selectIdList, holding the chosen names.
	 */
	private String[] selectNameList;
	public String[] styleIds;

	/**
	 * One array for each category whose detail is non-empty, in category order. true marks a
	 * chosen format.
	 */
	public List<boolean[]> selections;

	/**
	 * Parallel to selections. true marks a format that forms no pricelist key with the last id
	 * passed to hideButton.
	 */
	public List<boolean[]> hideButton;

	/**
	 * Discounted unit price from price_dis, multiplied by styleNumber in the panel.
	 */
	private double currentPrice = 0;

	private String oldPrice = "0.00";

	/** 美容院id */
	private String salonId = "";

	/** 价格列表中的key */
	public List<String[]> priceKeyList;

	public List<List<TextView>> views;

	private StyleListAdapter styleAdapter;

	/**
	 * Handles the detail reply: item fields, collect icon, salon block, then either the rule-based
	 * style panel or the plain price with the number row, and finally the sub-shop row.
	 */
	private void setData(JSONObject response) {
		if (response != null) {
			item = response.optJSONObject("item"); // 商品数据
			if (item != null) { // 商品数据不为空
				logoUrl = item.optString("logo");
				// The same logo goes into the detail header and the style panel, with the
				// zhanweitu drawable as placeholder.
				mBmpCache.getBmpFromCache(iv_item_detail_logo, logoUrl, 200, 200, 0, 0, UrlConst.SALON_PATH,
						this.getResources().getDrawable(R.drawable.zhanweitu), false, AndroidUtils.getImgFormatByUrl(logoUrl),
						false, true);
				mBmpCache.getBmpFromCache(iv_item_style_img, logoUrl, 200, 200, 0, 0, UrlConst.SALON_PATH,
						this.getResources().getDrawable(R.drawable.zhanweitu), false, AndroidUtils.getImgFormatByUrl(logoUrl),
						false, true);
				shareUrl = item.optString("share_url"); // 分享地址
				tv_item_detail_name.setText(item.optString("itemname")); // 商品名
				tv_item_detail_buynum.setText(getString(R.string.salon_home_buynum, item.optInt("salenum"))); // 购买人数
				tv_item_detail_summary.setText(item.optString("desc")); // 商品描述
				// 0 and 2 both draw the not-collected icon, and 1 draws the collected one. onClick
				// treats any value except 1 as not collected.
				isCollect = item.optInt("is_collect"); // 是否收藏
				switch (isCollect) {
				case 0:
					iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_shoucang);
					break;
				case 1:
					iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_yishoucang);
					break;
				case 2:
					iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_shoucang);
					break;
				default:
					break;
				}

				JSONArray imgsrc = item.optJSONArray("imgsrc"); // 商品图片
				setSalonPhoto(imgsrc);
			}

			// Stays 0 when the reply has no salon object, which hides the sub-shop row.
			int ischain = 0; // 是否连锁
			JSONObject salonData = response.optJSONObject("salon"); // 有无美容院数据
			if (salonData != null) { // 有美容院数据
				// JSONObject.optDouble returns NaN when the key is missing.
				addrlati_d = salonData.optDouble("addrlati"); // 纬度
				addrlong_d = salonData.optDouble("addrlong"); // 经度
				salonAdrr = salonData.optString("addr"); // 美容院详细地址
				tv_item_detail_salon_name.setText(salonData.optString("salonname")); // 美容院名
				tv_item_detail_salon_addr.setText(salonAdrr); // 美容院地址
				tv_item_detail_distance.setText(salonData.optString("dist")); // 美容院距离
				salonId = salonData.optString("salonid"); // 美容院编号
				tel = salonData.optString("tel"); // 美容院电话
				ischain = salonData.optInt("ischain"); // 是否为连锁
			}

			hasRule = response.optInt("hasrule"); // 是否有规则 1有
			if (hasRule == 1) {
				// 选择款式 可点击
				layout_item_detail_choose_style.setVisibility(View.VISIBLE);
				// 隐藏数量加减
				layout_item_style_number.setVisibility(View.GONE);
				// 显示款式列表
				list_item_style.setVisibility(View.VISIBLE);
				priceListData = response.optJSONObject("pricelist"); // 款式价格列表
				/** 价格列表的key */
				JSONArray priceListKeyList = priceListData.names();

				// names() returns null for an empty object, so priceKeyList then stays null and
				// hideButton does nothing.
				if (priceListKeyList != null && priceListKeyList.length() > 0) {
					priceKeyList = new ArrayList<String[]>();
					for (int i = 0; i < priceListKeyList.length(); i++) {
						String key = priceListKeyList.optString(i);
						String[] keyS = key.split(",");
						priceKeyList.add(keyS);
					}
				}

				pricecateData = response.optJSONArray("pricecate"); // 款式分类
				if (pricecateData != null && pricecateData.length() > 0) {
					// Both arrays are sized to the category count, so setStylePrice can write to
					// any category index.
					selectIdList = new String[pricecateData.length()]; // 保存 款式
																		// Id
					selectNameList = new String[pricecateData.length()]; // 保存
																			// 款式名
					selections = new ArrayList<boolean[]>();
					hideButton = new ArrayList<boolean[]>();
					views = new ArrayList<List<TextView>>();
					for (int i = 0; i < pricecateData.length(); i++) {
						JSONArray styleData = pricecateData.optJSONObject(i).optJSONArray("detail"); // 保存子项
						if (styleData != null && styleData.length() > 0) {
							boolean[] selection = new boolean[styleData.length()];
							selections.add(selection);

							boolean[] hide = new boolean[styleData.length()];
							hideButton.add(hide);
						}
					}
					// The adapter receives this activity and the categories. It is only created
					// when pricecate is non-empty.
					styleAdapter = new StyleListAdapter(ItemDetailActivity.this, pricecateData);
					list_item_style.setAdapter(styleAdapter);

				}

				// 当前选中的款式
				JSONObject currentData = response.optJSONObject("current");

				// Ids and names are split in parallel and stored slot by slot. For example ids
				// "12,30" with names "Short,Red" put 12/Short in slot 0 and 30/Red in slot 1. The
				// whole id string is then looked up directly in pricelist.
				if (currentData != null) {
					currentSelect = currentData.optString("salon_item_format_id"); // 选中的价格规则ID
					currentName = currentData.optString("format_name"); // 选中的价格规则名
					String[] idS = currentSelect.split(",");
					String[] nameS = currentName.split(",");
					if (idS != null && idS.length > 0) {
						for (int i = 0; i < idS.length; i++) {
							setStylePrice(idS[i], nameS[i], i, true); // 设置选中价格
						}

					}
					JSONObject styleData = priceListData.optJSONObject(currentSelect);
					if (styleData != null) {
						selectId = styleData.optString("salon_norms_id"); // 款式ID
						currentPrice = Double.parseDouble(styleData.optString("price_dis"));
						oldPrice = styleData.optString("price");
						setPrice();
					}
				}

				// Marks the server's chosen formats as selected and applies hiding for each of
				// them.
				setStyle(pricecateData);

			} else {
				// No rule: the style row and list are hidden, the number row is shown, and the
				// price comes from the item itself.
				layout_item_detail_choose_style.setVisibility(View.GONE);
				layout_item_style_number.setVisibility(View.VISIBLE); // 无规则 数量加减设置为可见
				list_item_style.setVisibility(View.GONE);
				currentPrice = Double.parseDouble(item.optString("price_dis"));
				oldPrice = item.optString("price");
				setPrice();
			}

			// The sub-shop row appears only for a chain whose sub_c is above 0, with that count in
			// the text.
			if (ischain == 1) {
				int subNum = response.optInt("sub_c");
				if (subNum > 0) {
					tv_item_detail_sub.setText(getString(R.string.salon_sub_all, subNum));
					layout_item_detail_sub.setVisibility(View.VISIBLE);
				} else {
					layout_item_detail_sub.setVisibility(View.GONE);
				}
			} else {
				layout_item_detail_sub.setVisibility(View.GONE);
			}
		}
	}

	private ArrayList<TopicImage> salonPhotoList;

	/**
	 * 商品照片
	 * 
	 * @param salonPhotoLis
	 */
	private void setSalonPhoto(JSONArray salonPhotoLis) {
		// Each image URL is used as both the full image and the thumbnail. An absent or empty
		// array leaves an empty list.
		salonPhotoList = new ArrayList<TopicImage>();
		if (salonPhotoLis != null && salonPhotoLis.length() > 0) {
			for (int i = 0; i < salonPhotoLis.length(); i++) {
				String item = salonPhotoLis.optString(i);
				TopicImage tImage = new TopicImage();
				tImage.setImg(item);
				tImage.setThumbimg(item);
				salonPhotoList.add(tImage);
			}
		}
	}

	/**
	 * 收藏
	 */
	private void setCollectionData() {
		// Runs after a successful collect request. isCollect already holds the new state, because
		// onClick flipped it before sending. The toast, the icon and the item's is_collect are
		// updated, so a later photo-text page gets the current value.
		if (item != null) {
			if (isCollect == 1) {
				DialogUtils.showToast(this, R.string.msg_collection_success);
				iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_yishoucang);
				try {
					item.put("is_collect", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				DialogUtils.showToast(this, R.string.msg_collection_cancel_success);
				iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_shoucang);
				try {
					item.put("is_collect", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 评论列表
	 * 
	 * @param response
	 */
	private void setCommentData(JSONObject response) {

		// Comments are shown only when data is non-empty. The count text and the footer text both
		// use the reply's count, not the number of rows.
		if (response != null) {
			JSONArray data = response.optJSONArray("data");
			if (data != null && data.length() > 0) {
				layout_item_detail_comment.setVisibility(View.VISIBLE);
				int commentCount = response.optInt("count");
				commentCount = commentCount == 0 ? 0 : commentCount;
				tv_item_detail_comment.setText(getString(R.string.salon_detail_comment_num, commentCount));
				/** 清空评论 */
				layout_item_comment.removeAllViews();
				for (int i = 0; i < data.length(); i++) {
					setCommentView(data.optJSONObject(i));
				}
				// The footer is added after all rows so that it ends the list.
				initCommentFooter();
				tv_to_all_comment.setText(getString(R.string.click_to_all_comment, commentCount));
			} else {
				layout_item_detail_comment.setVisibility(View.GONE);
			}
		} else {
			layout_item_detail_comment.setVisibility(View.GONE);
		}
	}

	/**
	 * 评论view
	 * 
	 * @param data
	 */
	private void setCommentView(JSONObject data) {
		// Inflates one evaluation row, fills it from the comment JSON and appends it to
		// layout_item_comment. Rows with no photos hide the photo strip.
		View view = getLayoutInflater().inflate(R.layout.item_all_evaluation, null);
		/** 头像 */
		RoundedImageView iv_user_head_icon = (RoundedImageView) view.findViewById(R.id.iv_user_head_icon);
		/** 昵称 */
		TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		/** 成长值 */
		TextView tv_costgrade = (TextView) view.findViewById(R.id.tv_costgrade);
		/** 项目名称 */
		TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
		/** 评价时间 */
		TextView tv_evaluation_time = (TextView) view.findViewById(R.id.tv_evaluation_time);
		/** 评价内容 */
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		/** 几颗星 */
		ImageView iv_start1 = (ImageView) view.findViewById(R.id.iv_start1);
		ImageView iv_start2 = (ImageView) view.findViewById(R.id.iv_start2);
		ImageView iv_start3 = (ImageView) view.findViewById(R.id.iv_start3);
		ImageView iv_start4 = (ImageView) view.findViewById(R.id.iv_start4);
		ImageView iv_start5 = (ImageView) view.findViewById(R.id.iv_start5);
		/** 评论图片 */
		HorizontalScrollView hsv_evaluation_pic = (HorizontalScrollView) view.findViewById(R.id.hsv_evaluation_pic);
		LinearLayout layout_salon_photo = (LinearLayout) view.findViewById(R.id.layout_salon_photo);
		/** 评论回复 */
		TextView tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		if (data != null) {
			JSONArray imgsrc = data.optJSONArray("imgsrc");
			if (imgsrc != null && imgsrc.length() != 0) {
				hsv_evaluation_pic.setVisibility(View.VISIBLE);
				setSalonPhoto(layout_salon_photo, imgsrc);
			} else {
				hsv_evaluation_pic.setVisibility(View.GONE);
			}
			JSONObject user = data.optJSONObject("user");
			tv_nickname.setText(user.optString("nickname"));
			tv_costgrade.setText("LV" + user.optInt("growth"));

			String profile = user.optString("img");
			if (TextUtils.isEmpty(profile)) {
				iv_user_head_icon.setImageResource(R.drawable.morentouxiang);
			} else {
				String pathDir = UrlConst.HeadPortraitDir + "topic/";
				// Each row with an avatar makes its own cache for the head image, with
				// morentouxiang as the default.
				ImageBmpCache mBmpCache = new ImageBmpCache();
				mBmpCache.getBmpFromCache(iv_user_head_icon, profile, 200, 200, 0, 0, pathDir, this.getResources()
						.getDrawable(R.drawable.morentouxiang), true, AndroidUtils.getImgFormatByUrl(profile), false, true);
			}

			// The five star views are passed in order to setStar together with the stars string.
			ImageView[] startView3 = new ImageView[5];
			startView3[0] = iv_start1;
			startView3[1] = iv_start2;
			startView3[2] = iv_start3;
			startView3[3] = iv_start4;
			startView3[4] = iv_start5;
			LocalBusiness.getInstance().setStar(data.optString("stars"), startView3);

			tv_evaluation_time.setText(data.optString("add_time"));
			tv_item_name.setText(data.optString("itemname"));
			tv_content.setText(data.optString("content"));
			// The reply line is hidden when the reply is empty or missing.
			String reply = data.optString("reply");
			if (TextUtils.isEmpty(reply)) {
				tv_reply.setVisibility(View.GONE);
			} else {
				tv_reply.setVisibility(View.VISIBLE);
				tv_reply.setText(reply);
			}

		}
		layout_item_comment.addView(view);
	}

	/**
	 * 评论照片
	 * 
	 * @param layout_salon_photo
	 * @param data
	 */
	private void setSalonPhoto(LinearLayout layout_salon_photo, JSONArray data) {
		// The list is rebuilt for every comment row that has photos. commentImgClick reads
		// the list stored on the row's photo layout.
		commentPhotoList = new ArrayList<TopicImage>();
		layout_salon_photo.removeAllViews();
		layout_salon_photo.setTag(commentPhotoList);
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			MyImageView image = new MyImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 60 dp squares with 4.5 dp side margins, converted by density. At density 2 that is
			// 120 px with 9 px margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (cn.com.dorlavo.anaf.util.AndroidUtils.getDensity(this) * 60),
					(int) (cn.com.dorlavo.anaf.util.AndroidUtils.getDensity(this) * 60));
			params.leftMargin = (int) (cn.com.dorlavo.anaf.util.AndroidUtils.getDensity(this) * 4.5);
			params.rightMargin = (int) (cn.com.dorlavo.anaf.util.AndroidUtils.getDensity(this) * 4.5);
			image.setLayoutParams(params);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(image, R.drawable.zhanweitu,
					R.drawable.zhanweitu);
			// Only the thumbnail is loaded, capped at 200×200, with zhanweitu for both loading and
			// error.
			mImageLoader.get(item.optString("thumbimg"), listener, 200, 200);
			// The index is stored as a string and parsed back by commentImgClick.
			image.setTag(i + "");
			image.setOnClickListener(commentImgClick);

			// Full image and size data for the big-image viewer, at the same index as the
			// thumbnail.
			TopicImage tImage = new TopicImage();
			tImage.setImg(item.optString("img"));
			tImage.setThumbimg(item.optString("thumbimg"));
			tImage.setWidth(item.optInt("width"));
			tImage.setHeight(item.optInt("height"));
			tImage.setThumbwidht(item.optInt("thumbwidth"));
			tImage.setThumbheight(item.optInt("thumbheight"));
			commentPhotoList.add(tImage);
			layout_salon_photo.addView(image);
		}
	}

	/**
	 * 评论图片
	 */
	private ArrayList<TopicImage> commentPhotoList;
	/**
	 * The tapped image's parent is the row's photo layout, whose tag holds that row's photo list.
	 * The image's own tag gives the start index. The viewer page opens while this page is kept.
	 */
	private View.OnClickListener commentImgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("filePath", UrlConst.SALON_PATH);
			mBundle.putParcelableArrayList("userImg", (ArrayList<TopicImage>) ((View) v.getParent()).getTag());
			mBundle.putInt("imgIndex", Integer.parseInt((String) v.getTag()));
			mIntent.putExtras(mBundle);
			PageManage.toPageKeepOldPageState(PageDataKey.zoneBigImage, mIntent);
		}
	};

	/**
	 * If no pricelist key has id at position index, every format in the other categories is
	 * unhidden. Otherwise each format of another category j is hidden unless some key pairs id
	 * with it. Example: keys 12,30 / 12,31 / 13,30. Tapping 12 in category 0 leaves 30 and 31
	 * visible and hides a format 32, while tapping 13 hides 31 and 32. Every matching key repeats
	 * the same computation.
	 */
	public void hideButton(String id, int index) {
		if (priceKeyList != null && priceKeyList.size() > 0) {
			boolean matched = hasPriceKey(id, index, -1, null);
			for (int i = 0; i < priceKeyList.size(); i++) {
				String[] key = priceKeyList.get(i);
				// 如果价格ID集合中的某一项的值 与点击的ID相同
				if (TextUtils.equals(id, key[index])) {
					// 遍历该数组
					for (int j = 0; j < key.length; j++) {
						if (j != index) {

							// Assumes hideButton and pricecate share indexes and that keys have no
							// more parts than there are categories.
							boolean[] hide = hideButton.get(j);
							JSONArray data = pricecateData.optJSONObject(j).optJSONArray("detail");
							for (int k = 0; k < hide.length; k++) {
								JSONObject obj = data.optJSONObject(k);
								if (obj != null) {

									if (hasPriceKey(id, index, j, obj.optString("salon_item_format_id"))) {
										hide[k] = false; // 不隐藏
									} else {
										hide[k] = true; // 隐藏
									}
								}
							}
						}
					}

				} else if (!matched) {
					for (int j = 0; j < key.length; j++) {
						if (j != index) {
							boolean[] hide = hideButton.get(j);
							for (int k = 0; k < hide.length; k++) {
								hide[k] = false; // 不隐藏
							}
						}
					}
				}
			}
			// Redraws the list so that the adapter picks up the new hide flags.
			styleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Whether some pricelist key has id at index and, when formatId is not null, formatId at j.
	 */
	private boolean hasPriceKey(String id, int index, int j, String formatId) {
		// With formatId null, only key[index] is compared. Otherwise key[j] must also equal
		// formatId, and keys shorter than j+1 are skipped.
		for (int i = 0; i < priceKeyList.size(); i++) {
			String[] key = priceKeyList.get(i);
			if (TextUtils.equals(id, key[index])
					&& (formatId == null || (j < key.length && TextUtils.equals(formatId, key[j])))) {
				return true;
			}
		}
		return false;
	}

	/** 保存修改的选中状态 */

	public void setStyle(JSONArray data) {
		// 如果当前选择不为空
		String[] idS = currentSelect.split(",");
		// For each id in currentSelect, every format of every category is scanned. A match is
		// marked selected and hideButton runs with that category. String.split never returns null,
		// and an empty currentSelect gives one empty id.
		if (idS != null && idS.length > 0) {
			for (int i = 0; i < idS.length; i++) { // 设置选中的第几项
				if (data != null && data.length() > 0) {
					// 遍历数组集合 每次遍历一次集合 会遍历每个集合的子项
					for (int j = 0; j < data.length(); j++) {
						// 获取当前数组
						JSONArray detail = data.optJSONObject(j).optJSONArray("detail");
						// 选中项
						boolean[] selection = selections.get(j);
						// 遍历detail 获取ID
						for (int k = 0; k < detail.length(); k++) {
							JSONObject detailDetail = detail.optJSONObject(k);
							String id = detailDetail.optString("salon_item_format_id");
							// 如果当前ID 与点击的ID 一致
							if (id.equals(idS[i])) {
								// 设置选中
								selection[k] = true;
								// 设置隐藏
								hideButton(idS[i], j);
							}
						}
					}
				}
			}
			styleAdapter.notifyDataSetChanged();
		}
	}

	/** 选中价格 */
	public void setStylePrice(String selectId, String styleName, int position, boolean isSelect) {
		// Cleared first, so selectId is non-empty only when the rebuilt key matches a pricelist
		// entry below.
		this.selectId = ""; // 清空ID选择

		if (isSelect) { // 选中状态
			selectIdList[position] = selectId; // 赋值选择的ID
			selectNameList[position] = styleName; // 赋值选择的名字
		} else {
			selectIdList[position] = ""; // 赋值选择的ID
			selectNameList[position] = ""; // 赋值选择的名字
		}

		// Slot 0 is always taken as it is, and later slots only when non-empty. For example, slots
		// {"12","","30"} give keys "12,30", while {"","30"} give ",30".
		String keys = "";
		String styleNames = "";
		for (int i = 0; i < selectIdList.length; i++) {
			if (i == 0) {
				keys = selectIdList[i];
				styleNames = selectNameList[i];
			} else {
				// 款式ID
				if (!TextUtils.isEmpty(selectIdList[i])) {
					keys = keys + "," + selectIdList[i];
					styleNames = styleNames + "," + selectNameList[i];
				}

			}
		}
		if (!TextUtils.isEmpty(styleNames)) {
			// True only when the first character is a comma, so a leading comma left by an empty
			// slot 0 is removed from the names, but not from keys.
			if (",".endsWith(styleNames.substring(0, 1))) {
				styleNames = styleNames.subSequence(1, styleNames.length()).toString();
			}
		}
		currentName = styleNames; // 给价格名称赋值

		tv_item_detail_choose_style.setText(currentName);
		tv_item_style_hint.setText(currentName);

		// A missing entry leaves the previous prices on screen and selectId empty.
		JSONObject price = priceListData.optJSONObject(keys); // 判断该数据ID 是否正确

		if (price != null) { // 数据不为空
			this.selectId = price.optString("salon_norms_id");
			currentPrice = Double.parseDouble(price.optString("price_dis"));
			oldPrice = price.optString("price");
			setPrice();
		}
	}

	/**
	 * Routes each successful reply to its handler by business type, after the base class has
	 * handled it.
	 */
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		switch (businessType) {
		case detail: // 商品详情
			setData(response);
			break;
		case collect: // 收藏
			setCollectionData();
			break;
		case commentlist: // 评论列表
			setCommentData(response);
			break;
		default:
			break;

		}
	}

	/**
	 * A detail failure with code "1" shows the error layout, and any other failure zeroes the
	 * counters. A collect failure undoes the flip made in onClick, so isCollect again matches the
	 * unchanged icon.
	 */
	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		switch (businessType) {
		case detail: // 商品详情
			if ("1".equals(errorCode)) {
				layout_data_error.setVisibility(View.VISIBLE);
				tv_data_error.setText(errorInfo);
			} else {
				showDataNum();
			}
			DialogUtils.showToast(this, errorInfo);
			break;
		case collect: // 收藏
			DialogUtils.showToast(this, errorInfo);
			isCollect = isCollect == 1 ? 0 : 1;
			break;
		case commentlist: // 评论列表
			showDataNum();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示个数
	 */
	public void showDataNum() {
		/** 设置商品评论个数 */
		tv_item_detail_comment.setText(getString(R.string.salon_detail_comment_num, 0));
		/** 设置子店个数 */
		tv_item_detail_sub.setText(getString(R.string.salon_sub_all, 0));
		/** 设置商品购买个数 */
		tv_item_detail_buynum.setText(getString(R.string.salon_home_buynum, 0));
		/** 全部评价 */
		if (tv_to_all_comment != null) {
			// This label exists only after a comment footer has been built.
			tv_to_all_comment.setText(getString(R.string.click_to_all_comment, 0));
		}
	}
}
