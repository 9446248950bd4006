/*
 * Shows the signed-in user's own topics in a paged pull-to-refresh list and lets a long press
 * delete one. getCenterView wires the list through init and then loads page 1 with a loading
 * indicator. Refresh and load-more change page and call request, and this class handles the reply
 * in onSucceed and onErrorResult. A long press records the row's adapter index in delPosition and
 * asks for confirmation. The confirm button runs DeleteMsgTask, and that row is removed only after
 * the server returns result "1".
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.TopicParselImpl;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.adapter.MyTopicListAdapter;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.dorlavo.refresh_list.RefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的话题
 * 
 */
public class MyTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private RefreshListView list_zone_topic;

	private MyTopicListAdapter adapter;
	
	/**
	 * Page number sent with the next request; refresh resets it to 1 and load-more increments it
	 * before requesting.
	 */
	private int page = 1;
	private String deleteUrl = com.app.choumei.hairstyle.UrlConst.getPortUrl() + "Mcmperson/topicdel";
	
	/**
	 * Adapter index of the row awaiting deletion, with -1 meaning none; it is read when
	 * DeleteMsgTask finishes, after the dialog has closed.
	 */
	private int delPosition = -1;
	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			page = 1;
			request(false);
		}
	};

	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			page++;
			request(false);
		}
	};
	
	private TopBarView topView;

	private View.OnClickListener backClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            MyTopicActivity.this.finish();
        }
    };
	
    private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one ahead of adapter indexes, so a long press on position 3
            // targets adapter item 2.
            delPosition = position - 1;
            final Topic mEntity = (Topic) adapter.getItem(delPosition);
    		// 弹出删除对话框
    		final AlertDialog dlg = new AlertDialog.Builder(MyTopicActivity.this).create();
    		// The dialog is shown first and its window content is then replaced with the custom
    		// confirm layout. The confirm, title and cancel views are looked up in that layout.
    		dlg.setCanceledOnTouchOutside(false);
    		dlg.show();
    		Window window = dlg.getWindow();
    		window.setContentView(R.layout.login_alert_dialog);
    		TextView ok = (TextView) window.findViewById(R.id.confirm);
    		ok.setText("确定");
    		TextView title = (TextView) window.findViewById(R.id.dlg_title);
    		title.setText("确认删除？");
    		TextView cancle = (TextView) window.findViewById(R.id.cancle);
    		ok.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The captured topic supplies the post id. delPosition set above tells the
    				// task which row to remove.
    				deleteMsg(mEntity);
    				dlg.dismiss();
    			}
    		});
    		cancle.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				dlg.dismiss();
    			}
    		});
            return true;
        }
    };

	private void init(View view) {
		topView = (TopBarView) view.findViewById(R.id.topbar);
		topView.setBackClickListener(backClick);
		list_zone_topic = (RefreshListView) view.findViewById(R.id.list_zone_topic);
		list_zone_topic.setDividerHeight(0);
		list_zone_topic.setOnItemClickListener(this);
		list_zone_topic.setOnItemLongClickListener(itemLongClick);
		list_zone_topic.setPageCount(20);
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);		
		list_zone_topic.setVisibility(View.GONE);
		topView.setTitle(getString(R.string.choumei_zone_my_topic));
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a data row; position 3 opens adapter item 2.
		if (position >= 1){
			Topic item = (Topic) adapter.getItem(position - 1);
			Intent intent = new Intent(this, PostInfoActivity.class);
			intent.putExtra("postId", item.getPost_id());
			this.startActivity(intent);
		}
	}
	
	/**
	 * 删除帖子
	 * 
	 * @param mEntity
	 */
	private void deleteMsg(Topic mEntity) {
		// Without a user id, only the login dialog (code 19) appears, and no request is sent.
		if (TextUtils.isEmpty(LocalBusiness.getInstance().getUserId(MyTopicActivity.this))) {
			Util.showLoginDialog(MyTopicActivity.this, 19);
		} else {
			// Builds deleteUrl?user_id=<uid>&post_id=<id>, e.g. ".../Mcmperson/topicdel?user_id=7&post_id=42".
			StringBuffer deleteSb = new StringBuffer(deleteUrl);
			deleteSb.append("?user_id=").append(LocalBusiness.getInstance().getUserId(MyTopicActivity.this));
			deleteSb.append("&post_id=").append(mEntity.getPost_id());
			// When offline only a toast is shown, and delPosition stays set until the next
			// successful delete or page-1 load.
			if (NetUtil.checkNetAvailable(MyTopicActivity.this)) {
				DeleteMsgTask task = new DeleteMsgTask();
				task.execute(new String[] { deleteSb.toString() });
			} else {
				Toast.makeText(MyTopicActivity.this, R.string.msg_network_out, 1000).show();
			}
		}
	}

	/**
	 * Sends the delete URL off the UI thread, then reports the outcome and updates the list on the
	 * UI thread.
	 */
	class DeleteMsgTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty body, any "result" other than the string "1", or unparseable JSON all
				// show the failure toast and leave the list unchanged.
				if (!TextUtils.isEmpty(result)) {
					JSONObject tempData = new JSONObject(result);
					if (tempData.optString("result").equals("1")) {
						Toast.makeText(MyTopicActivity.this, "删除成功", 1000).show();
						if (delPosition > -1) {
							adapter.removeItem(delPosition);
							adapter.notifyDataSetChanged();
							// Cleared so that a later response cannot remove a second row at the
							// same index.
							delPosition = -1;
						}
					} else {
						Toast.makeText(MyTopicActivity.this, "删除失败!", 1000).show();
					}
				} else {
					Toast.makeText(MyTopicActivity.this, "删除失败!", 1000).show();
				}
			} catch (Exception e) {
				Log.e("MyTopicActivity", e.toString());
				Toast.makeText(MyTopicActivity.this, "删除失败!", 1000).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// A failed request returns "" instead of throwing, which onPostExecute treats as a
			// failed delete.
			String result = "";
			try {
				result = HttpUtils_2.getServerMessage(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	
	@Override
	protected View getTopView() {
		// No separate top view is supplied; the title bar is the topbar view inside the center
		// layout.
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.activity_tag_topic, null);
		// init must run before request, because the response handlers use list_zone_topic.
		init(centerView);
		
		request(true);
		return centerView;
	}
	/**
	 * 删除话题请求
	 */
	private void deleteTopic(){
		RequestEntity request = new RequestEntity(EBusinessType.topicdel, MyTopicActivity.this);
		request.setUrlCut("Mcmperson/");
	}
	
	

	/**
	 * 发送请求
	 * @param isShowLoading
	 */
	private void request(boolean isShowLoading) {
		// Puts user_id, page, the method flag "_@method" and the loading flag "_@isShowLoading"
		// into the request parameters, then starts the mytopic business.
		RequestEntity request = new RequestEntity(EBusinessType.mytopic, MyTopicActivity.this);
		request.setUrlCut("Mcmnewtopic/");
		MyBean params = request.getRequestParam();
		params.put("user_id", LocalBusiness.getInstance().getUserId(MyTopicActivity.this));
		params.put("page", page);
		params.put("_@method", "GET");
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response, Object session) {	
		super.onSucceed(businessType, isCache, response, session);
		// The business type is not checked, so any successful response is parsed as a topic list.
		// The list stays hidden until the first non-null response.
		if (response != null) {
			if (list_zone_topic.getVisibility() == View.GONE) {
				list_zone_topic.setVisibility(View.VISIBLE);
			}
			try {
				TopicParselImpl impl = new TopicParselImpl();
				List<Topic> list = (List<Topic>) impl.getList(response.toString());
				if (list != null && list.size() > 0) {
				    // Page 1 replaces the adapter with a new one holding only these rows; later
				    // pages append to the current adapter.
				    if (page == 1) {
		                delPosition = -1;// a pending delete's index does not point into the new rows
		                adapter = new MyTopicListAdapter(MyTopicActivity.this);
		                adapter.addItemTop(list);
		                list_zone_topic.setAdapter(adapter);
		                adapter.notifyDataSetChanged();
		                list_zone_topic.onRefreshComplete(page);
		            } else {
		                list_zone_topic.onLoadComplete(page);
		                adapter.addItemLast(list);
		                adapter.notifyDataSetChanged();
		            }					
				} else if (page == 1) {
					list_zone_topic.onRefreshComplete(page);
				} else {
					list_zone_topic.onLoadComplete(page);
				}
			} catch (Exception e) {
				Toast.makeText(this, "请稍候再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo, Object session) {
	    super.onErrorResult(businessType, errorCode, errorInfo, session);
	    // Both the refresh state and the load state are ended, since the failed request could have
	    // come from either.
	    list_zone_topic.onRefreshComplete(page);
	    list_zone_topic.onLoadComplete(page);
	    // An errorInfo of "2" shows the no-topics message; any other value is shown as the toast
	    // text itself.
	    if ("2".equals(errorInfo)) {
	        DialogUtils.showToast(this, R.string.msg_my_topic_none);
	    } else {
	        DialogUtils.showToast(this, errorInfo);
	    }
	}

}
