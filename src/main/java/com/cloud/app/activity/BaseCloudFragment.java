/*
 * Gives fragments a shared start-up sequence. onCreateView inflates the layout the subclass names.
 * preliminary then fetches the application object, binds annotated fields against the inflated
 * root, and calls setupViews followed by initialized. The root must already exist for the binding,
 * which is why preliminary runs only after inflation. The toast, activity-launch and close helpers
 * all work through getActivity().
 */
package com.cloud.app.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cloud.app.control.CloudApplication;

import leaf.mo.extend.view.assist.ViewInjector;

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
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		rootView = inflater.inflate(getLayoutID(), container, false);
		preliminary();
		return rootView;
	}

	/**
	 * 初始化：全局参数、注入View、setupViews()、initialized()
	 */
	protected void preliminary() {
		// The cast assumes the application class is CloudApplication; any other application class
		// throws a ClassCastException here.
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
		ViewInjector.inject(this, BaseCloudFragment.class, rootView);
	}

	/**
	 * 释放并关闭所在窗口
	 */
	public void defaultFinish() {
		rootView = null;
		// The host activity is only finished while the fragment is still attached; the root view
		// reference is dropped either way.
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
