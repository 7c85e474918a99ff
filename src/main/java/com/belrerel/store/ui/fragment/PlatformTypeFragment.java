/*
 * Shows one child fragment picked at run time from a server response. onCreate restores uid and
 * groupid from the arguments, and onCreateView inflates the container and calls getColumnList with
 * uid. On success the request's callback reads "mid" from the returned map, builds the matching
 * fragment type with the serialized map and groupid, and puts it into id_fragment_platform through
 * the child fragment manager. The remaining lifecycle overrides pass visibility, resume, pause and
 * hidden events to VdsAgent.
 */
package com.belrerel.store.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台模板
 *
 */
@SuppressLint("InflateParams")
@Instrumented
public class PlatformTypeFragment extends Fragment {
	private Context context;
	private View view;
	/**
	 * Map from the last successful response; cleared in onCreateView so a recreated view does not
	 * keep the previous result.
	 */
	private LinkedHashTreeMap<String, Object> newTypeList = null;
	private String uid = "";
	private String groupid = "";

	/**
	 * Stores uid and groupid in the arguments bundle so onCreate can restore them when the system
	 * recreates the fragment.
	 */
	public static PlatformTypeFragment newInstance(String uid, String groupid) {
		PlatformTypeFragment platformtypeFragment = new PlatformTypeFragment();
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putString("groupid", groupid);
		platformtypeFragment.setArguments(args);
		return platformtypeFragment;
	}

	// 获取模板列表
	public void getColumnList(String suid, ViewGroup rela_content_view) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("suid", suid);
		// The shared request parameters are merged after suid, so a "suid" key among them would
		// replace the value put above.
		map.putAll(HttpRequest.getRequestParameters());
		map.put("interface", HttpURL.Interface111);
		String jsondata = JsonHelper.toJson(map);
		final PublicGetMapTask task = new PublicGetMapTask("", context,
				rela_content_view, jsondata);
		task.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only response code 1000 with a non-null map goes on; any other result, like
				// onFailed, leaves the child container empty.
				if (task.code == 1000 && task.mapLIST != null && !task.mapLIST.equals("")) {
					newTypeList = task.mapLIST;
					String type = "";
					// A missing or empty "mid" leaves type as "", which matches no case below and
					// so selects FragmentHome.
					if (newTypeList.get("mid") != null
							&& !newTypeList.get("mid").equals("")) {
						type = newTypeList.get("mid").toString();
					}

					// The whole response map is serialized back to JSON and handed to the chosen
					// fragment together with groupid.
					String a = JsonHelper.toJson(newTypeList);
					// Worked case: mid "55" gives FragmentNews and "73" gives FragmentVideo; any
					// other value, including "", gives FragmentHome.
					BaseFragment frag = type.equals("2") ? FragmentCategory
							.newInstancePlatform(a, true, groupid)
							: type.equals("55") ? FragmentNews
									.newInstancePlatform(a, true, groupid)
									: type.equals("65") ? FragmentSugoo
											.newInstancePlatform(a, true,
													groupid)
											: type.equals("73") ? FragmentVideo
													.newInstancePlatform(a,
															true, groupid)
													: FragmentHome
															.newInstancePlatform(
																	a, true,
																	groupid);
					FragmentTransaction transaction = getChildFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.id_fragment_platform, frag);
					// commitAllowingStateLoss lets the replace go through even when the callback
					// arrives after the fragment's state was saved, at the cost of the change not
					// being restored.
					transaction.commitAllowingStateLoss();
				} else {
					return;
				}
			}

			@Override
			public void onFailed() {
			}
		} });
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getColumnList passes this context to the request task, so it relies on onAttach having
		// run first.
		this.context = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			groupid = bundle.getString("groupid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		newTypeList = null;
		view = inflater.inflate(R.layout.fragment_platform_type, null);
		// The request runs on every view creation, so coming back from the back stack fetches
		// again and replaces the child fragment.
		getColumnList(uid, (ViewGroup) view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	/**
	 * Only updates the fields and the bundle; nothing is fetched here, so the new uid is used at
	 * the next onCreateView. Without a bundle (not created through newInstance) only the fields
	 * change.
	 */
	public void updateArguments(String uid, String cid) {
		this.uid = uid;
		this.groupid = cid;
		Bundle args = getArguments();
		if (args != null) {
			args.putString("uid", uid);
			args.putString("groupid", cid);
		}
	}
}
