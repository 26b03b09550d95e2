package com.rentevo.lom3.global;

import com.rentevo.lib.utils.GvUtils;

import java.util.Locale;

public class DRMLicensing {
	// OS language kind from the default locale: 0 Korean, 1 any other
	static int language_kind1 = GvUtils.getLanguageCode().equals(Locale.KOREA.toString()) ? 0 : 1;
}
