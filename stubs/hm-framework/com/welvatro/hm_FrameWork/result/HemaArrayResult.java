// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.result;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/** A reply whose infor is a list (format: see HemaBaseResult); read only when success is true. */
public abstract class HemaArrayResult<T> extends HemaBaseResult {
	private final ArrayList<T> objects = new ArrayList<T>();

	@SuppressWarnings("unchecked")
	public HemaArrayResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		Object infor = jsonObject.opt("infor");
		if (infor instanceof JSONObject) // the page form {"totalCount", "listItems"}
			infor = ((JSONObject) infor).opt("listItems");
		if (!isSuccess() || !(infor instanceof JSONArray))
			return;
		JSONArray array = (JSONArray) infor;
		for (int i = 0; i < array.length(); i++) {
			Object item = array.opt(i);
			if (item instanceof JSONObject)
				objects.add(parse((JSONObject) item));
			else if (item != null && item != JSONObject.NULL)
				objects.add((T) String.valueOf(item));
		}
	}

	/** Turns one infor element into a T. */
	public abstract T parse(JSONObject jsonObject) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}
}
