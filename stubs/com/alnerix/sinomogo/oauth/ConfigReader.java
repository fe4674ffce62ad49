package com.alnerix.sinomogo.oauth;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's config reader: keeps the parsers it is given. This build ships no SDK config file,
 * so ready() reads nothing and the app config stays empty (no app id) unless set.
 */
public final class ConfigReader {

	/** A parser of one part of the SDK config. */
	public interface ParseDo {
	}

	private static final ConfigReader INSTANCE = new ConfigReader();

	/** Received parsers, in order. */
	public final List<ParseDo> parsers = new ArrayList<ParseDo>();
	public Context readyContext;

	public static ConfigReader getInstance() {
		return INSTANCE;
	}

	public void setParseDo(ParseDo parser) {
		parsers.add(parser);
	}

	public void ready(Context context) {
		readyContext = context;
	}
}
