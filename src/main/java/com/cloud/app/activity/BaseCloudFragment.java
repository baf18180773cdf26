package com.cloud.app.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cloud.app.control.CloudApplication;

import java.lang.reflect.Field;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.extend.view.assist.ViewEventListener;
import leaf.mo.utils.ERR;

/**
 * 
 * @work 基础Fragment：布局、@ViewInject注入、setupViews → initialized
 *
 */
public abstract class BaseCloudFragment extends Fragment {

	protected CloudApplication appContext;		// 全局参数对象

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutID(), container, false);
		preliminary();
		return rootView;
	}

	/**
	 * 初始化：全局参数、注入View、setupViews()、initialized()
	 */
	protected void preliminary() {
		appContext = (CloudApplication) getActivity().getApplicationContext();
		initInjectedView();
		setupViews();
		initialized();
	}

	protected abstract int getLayoutID();

	protected abstract void setupViews();

	protected abstract void initialized();

	/**
	 * Binds the @ViewInject fields of this class and its superclasses from the root view; the
	 * fragment is the event handler.
	 */
	private void initInjectedView() {
		Class<?> cls = getClass();
		while (cls != null && cls != BaseCloudFragment.class) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				try {
					View view = rootView.findViewById(viewInject.id());
					field.setAccessible(true);
					field.set(this, view);
					if (view != null) {
						if (viewInject.click().length() > 0) {
							view.setOnClickListener(new ViewEventListener(this).click(viewInject.click()));
						}
						if (viewInject.itemClick().length() > 0) {
							((AdapterView<?>) view).setOnItemClickListener(new ViewEventListener(this)
									.itemClick(viewInject.itemClick()));
						}
						if (viewInject.focusChange().length() > 0) {
							view.setOnFocusChangeListener(new ViewEventListener(this)
									.focusChange(viewInject.focusChange()));
						}
					}
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}
			}
			cls = cls.getSuperclass();
		}
	}

	/**
	 * 释放并关闭所在窗口
	 */
	public void defaultFinish() {
		rootView = null;
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	public void showShortToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
