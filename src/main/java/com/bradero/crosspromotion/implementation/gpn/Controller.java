/*
 * Base for controllers tied to one HtmlAdView: a null view is rejected up front, and subclasses
 * reach the view and its Context through protected getters.
 */
package com.bradero.crosspromotion.implementation.gpn;

import android.content.Context;

import com.bradero.crosspromotion.implementation.Destroyable;

public class Controller implements Destroyable {

	private HtmlAdView view;

	protected Controller(HtmlAdView view) {
		if(view == null) {
			throw new NullPointerException("view is null");
		}
		this.view = view;
	}
	
	protected HtmlAdView getView() {
		return view;
	}
	
	protected Context getContext() {
		return view.getContext();
	}

	@Override
	public void destroy() {}

}
