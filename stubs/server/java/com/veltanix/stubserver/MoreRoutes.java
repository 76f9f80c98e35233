/* Stand-in for the app's backend (stubs/server): the reader's More tab — an application to open a library
 * where there is none (RecommendCityActivity). Feedback is ManagerRoutes' /InLibraryExtra/Feedback. */
package com.veltanix.stubserver;

import com.alibaba.fastjson.JSONObject;

final class MoreRoutes {
	private MoreRoutes() {}

	static void register(Router r, Store s) {
		// form InLibraryName, InLibraryLocation (city), AreaId (the picked city's), InLibraryAddress, InLibraryContacter,
		// InLibraryPhone, Email, InLibrary_apply_relation (1-4), UserId (CardId or "游客申请"), kept in "applies"
		r.on("/InLibraryExtra/ApplyInLibrary", q -> {
			JSONObject a = new JSONObject(true);
			a.putAll(q.params);
			s.add("applies", a);
			return Reply.of(201, "申请已提交");
		});
	}
}
