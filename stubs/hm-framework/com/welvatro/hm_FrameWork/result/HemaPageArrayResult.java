// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.result;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/** One page of a list: infor is {"totalCount": N, "listItems": [...]} (format: see HemaBaseResult). */
public abstract class HemaPageArrayResult<T> extends HemaArrayResult<T> {
	private final int totalCount;

	public HemaPageArrayResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		JSONObject infor = jsonObject.optJSONObject("infor");
		totalCount = infor == null ? 0 : infor.optInt("totalCount");
	}

	/** Number of items over all pages. */
	public int getTotalCount() {
		return totalCount;
	}
}
