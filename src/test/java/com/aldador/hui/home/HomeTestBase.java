package com.aldador.hui.home;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aldador.hui.AldaDorApplication;
import com.aldador.hui.AppTestBase;
import com.aldador.hui.model.AndroidUpDate;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** What the tests of the start, tab and about screens share: the installed version, a newer release, the filter groups. */
public abstract class HomeTestBase extends AppTestBase {

	protected static int installedVersion() throws Exception {
		AldaDorApplication app = AldaDorApplication.mJuJiaoMallApplication;
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	/** Runs r while the server's newest release has the given Code, CodeName "9.9" and a package URL. */
	protected static void withNewest(int code, Runnable r) {
		AndroidUpDate old = server.store.newest;
		AndroidUpDate v = Store.copy(old);
		v.Code = code;
		v.CodeName = "9.9";
		v.URL = server.base + "/hui-9.9.apk";
		server.store.newest = v;
		try {
			r.run();
		} finally {
			server.store.newest = old;
		}
	}

	protected static List<String> texts(RadioGroup g) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < g.getChildCount(); i++)
			r.add(((RadioButton) g.getChildAt(i)).getText().toString());
		return r;
	}

	/** Taps the button with this text in a filter group. */
	protected static void choose(RadioGroup g, String text) {
		g.getChildAt(texts(g).indexOf(text)).performClick();
	}
}
