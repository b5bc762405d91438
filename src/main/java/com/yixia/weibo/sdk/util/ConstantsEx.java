/*
 * Static lookup tables for themes and filters: display order of filter and theme names, version
 * numbers, names excluded from MV and filter lists, store and no-music labels, and integer
 * authority codes.
 */
package com.yixia.weibo.sdk.util;

public class ConstantsEx {
	public static final String[] THEME_FILTER_ORDER = {
		"Filter",
		"MeiYan",
		"LOMO",
		"BaiYe",
		"BiKong",
		"BingChuan",
		"FuGu",
		"GanLanShu",
		"KeLeiSiTe",
		"LiZi",
		"NuanYang",
		"QingTou",
		"RiXi",
		"SenLin",
		"WenYi"};

	public static final String[] THEME_ORDER = {
		"Empty",
		"Meiyan",
		"Bling",
	};

	public static final int[] THEME_VERSION = {
		2,
		2,
		2,
		2
	};
	
	public static final String[] FORBIDDEN_MV_ORDER = {
		"Sakura",
		"Honey"		
	};
	
	/**
	 * Both names here also appear in THEME_FILTER_ORDER.
	 */
	public static final String[] FORBIDDEN_FILTER_ORDER = {
		"BiKong",
		"BaiYe"
	};
	
	public static final String THEME_STORE_EFFECTNAME = "商店";
	
	public static final String NONE_MUSIC_EFFECTNAME_CHINESE = "无音乐";

	public static final int SINA_AUTHORITY = 10001;

	public static final String OID = "miaopai";
	
	public static final int THIRDPLATFORM_AUTHORITY = 10000;
}
