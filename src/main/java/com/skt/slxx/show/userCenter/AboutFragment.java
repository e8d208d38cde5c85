/*
 * Builds the About screen from the user_about layout. It shows the installed version name, runs an
 * update check when the version row is tapped, and reveals an update icon when a stored
 * new-version string differs from the installed one. Three extra rows are made visible only when
 * the app-wide IsShowAllTabs flag is set.
 */
package com.skt.slxx.show.userCenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galleno.phoneshow.config.ShowPref;
import com.skt.slxx.MyAppData;
import com.skt.slxx.R;
import com.skt.slxx.tools.Tool;
import com.skt.slxx.tools.versionUpdate.VersionUpdate;

public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.user_about, container, false);

		View versionRL = view.findViewById(R.id.versionRL);

		// 获取当前版本号
		String versionName = Tool.getVersionName(getActivity());
		// 设置版本号
		((TextView) (versionRL.findViewById(R.id.version)))
				.setText(versionName);

		// 点击自动检查更新
		versionRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VersionUpdate up = new VersionUpdate(getActivity());
				// The update check is started afresh on every tap, with a new VersionUpdate bound
				// to the hosting activity.
				up.checkAndUpdate(false);
			}
		});

		// 判断是否有新版本，如果有就图标显示出来
		View versionUpdateIcon = versionRL
				.findViewById(R.id.version_update_icon);

		String localSaveNewVersion = ShowPref.getMainInstance(getActivity())
				.loadString("appNewVersion");

		// The icon is only ever set to VISIBLE here, so otherwise it keeps the layout's
		// visibility. For example, a stored "" or a stored value equal to versionName leaves it
		// unchanged, while a stored value different from versionName shows it.
		if (!localSaveNewVersion.equals("")
				&& !localSaveNewVersion.equals(versionName)) {
			versionUpdateIcon.setVisibility(View.VISIBLE);
		}

		View serviceAgreementRL = view.findViewById(R.id.serviceAgreementRL);
		View weixinNameRL = view.findViewById(R.id.weixinNameRL);
		View qqGroupRL = view.findViewById(R.id.qqGroupRL);
		// These rows are only switched on, never hidden, so with the flag off they keep whatever
		// visibility the layout declares.
		if (MyAppData.getInst().IsShowAllTabs) {
			serviceAgreementRL.setVisibility(View.VISIBLE);
			weixinNameRL.setVisibility(View.VISIBLE);
			qqGroupRL.setVisibility(View.VISIBLE);
		}

		return view;
	}
}
