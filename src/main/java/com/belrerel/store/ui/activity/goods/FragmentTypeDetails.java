/*
 * Shows the detail page of one product in a ColumnViewGoodsDetailsWebview. Each onCreateView
 * replaces the view and requests the product's details by gid and pid. A successful reply with a
 * non-empty "getdir" entry is stored in strUrl and passed to the view through setPosition.
 * onResume passes strUrl to the view again, and onPause and onDestroy pass those lifecycle steps
 * on to it.
 */
package com.belrerel.store.ui.activity.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品详情Fragment
 * 
 */
@Instrumented
public class FragmentTypeDetails extends Fragment {
	private Context context;
	/**
	 * Empty until a reply supplies "getdir". onResume passes it to the view even while it is still
	 * empty.
	 */
	private String strUrl = "";
	private ColumnViewGoodsDetailsWebview gdWeb;

	private String gid = "";
	private String pid = "";

	public static FragmentTypeDetails newInstance(String position, String pid) {
		FragmentTypeDetails f = new FragmentTypeDetails();
		Bundle args = new Bundle();
		args.putString("gid", position);
		args.putString("pid", pid);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			gid = args.getString("gid");
			pid = args.getString("pid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view left from an earlier onCreateView is shut down before being replaced.
		if (gdWeb != null) {
			gdWeb.setOnDestroy();
		}
		gdWeb = new ColumnViewGoodsDetailsWebview(context);
		// An empty intro and a null container are passed to the task.
		getGoodsDetail(gid, pid, "", null);
		return gdWeb;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void getGoodsDetail(final String gid, final String pid, String intro,
			ViewGroup v) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("gid", gid);
		map.put("pid", pid);
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface6);
		String json = JsonHelper.toJson(map);
		final PublicGetMapTask task = new PublicGetMapTask(intro, context, v,
				json);
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 with a non-empty "getdir" updates strUrl. Other codes and
				// onFailed leave the previous URL in place.
				if (task.code == 1000) {
					if (task.mapLIST != null && !task.mapLIST.equals("")
							&& task.mapLIST.size() != 0
							&& task.mapLIST.get("getdir") != null
							&& !task.mapLIST.get("getdir").equals("")) {
						strUrl = task.mapLIST.get("getdir").toString();
						// The reply goes to whichever view is current, which can be a newer one
						// than the view that made the request.
						if (gdWeb != null) {
							gdWeb.setPosition(strUrl, true);
						}
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gdWeb != null) {
			gdWeb.setOnDestroy();
		}
	}

	/**
	 * Updates the ids used by the next onCreateView only. No request is made here.
	 */
	public void updateArguments(String position, String pid) {
		this.gid = position;
		this.pid = pid;
		Bundle args = getArguments();
		if (args != null) {
			args.putString("gid", position);
			args.putString("pid", pid);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	@Override
	public void onResume() {
		VdsAgent.onFragmentResume(this);
		super.onResume();
		// Passes the stored URL to the view again each time the fragment resumes.
		if (gdWeb != null) {
			gdWeb.setPosition(strUrl, true);
		}

	}

	@Override
	public void onPause() {
		VdsAgent.onFragmentPause(this);
		super.onPause();
		if (gdWeb != null) {
			gdWeb.setOnPause();
		}
	}

}
