package com.torriza.mobile.utils.json.parse;

import org.json.JSONObject;

/**
 * A reply parsed by JsonHelper; subclasses need a public no-argument constructor.
 */
public abstract class JsonBean {

	/**
	 * Fills this object and returns it. A missing required field throws out of the whole parse.
	 */
	public abstract JsonBean parse(JSONObject jb) throws Exception;
}
