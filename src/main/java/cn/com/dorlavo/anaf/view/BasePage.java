package cn.com.dorlavo.anaf.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

/**
 * Base of the pages. It sets no content view, so a subclass may still request window features
 * after super.onCreate.
 */
public class BasePage extends Activity implements View.OnClickListener {

	protected LayoutInflater inflater;

	/**
	 * The data other pages left for this page (DataManage.LookupPageData of its class name).
	 */
	protected MyBean selfData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		selfData = DataManage.LookupPageData(getClass().getName());
		PageManage.register(this);
	}

	/**
	 * Pages handle their own views' clicks.
	 */
	@Override
	public void onClick(View v) {
	}
}
