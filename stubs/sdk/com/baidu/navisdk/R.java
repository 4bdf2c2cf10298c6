// Stand-in for the Baidu navigation SDK's R: the resource names the app's files use, as plain ids that JarUtils resolves.
package com.baidu.navisdk;

public final class R {
	public static final class layout {
		public static final int nsdk_layout_rg_selectpt_view = 0x7d030001;
	}

	public static final class id {
		public static final int pickpoint_title_layout = 0x7d070001;
		public static final int pickpoint_title_tv = 0x7d070002;
		public static final int btn_pickpoint_back = 0x7d070003;
		public static final int btn_confirm_pickpoint = 0x7d070004;
	}

	public static final class drawable {
		public static final int nsdk_drawable_common_bg_prj_card_selector = 0x7d020001;
		public static final int nsdk_drawable_common_bg_prj_card_night = 0x7d020002;
		public static final int nsdk_drawable_common_ic_map_back = 0x7d020003;
		public static final int nsdk_drawable_common_ic_map_back_night = 0x7d020004;
	}

	public static final class string {
		public static final int nsdk_string_rg_pick_point = 0x7d0a0001;
		public static final int nsdk_string_rg_pick_via_point = 0x7d0a0002;
		public static final int nsdk_string_rg_pick_end_point = 0x7d0a0003;
	}
}
