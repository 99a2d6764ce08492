/*
 * Lets a caller pick a message template and get its text through a listener. selectModel keeps a
 * new controller in a static field and opens the template list, and setContent delivers the text
 * and clears that field.
 */
package com.jh.freesms.message.controller;

import android.content.Context;

import com.jh.freesms.message.activity.ModelTemplateListActivity;

public class ModelController {
	private SelectModelListener listener;
	private static ModelController controller;
	private Context context;
	private String content;
	
	
	/**
	 * After this call, getInstance returns null until selectModel runs again.
	 */
	public void setContent(String content) {
		this.content = content;
		listener.selectText(content);
		finish();
	}

	private ModelController(Context context,SelectModelListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	public static ModelController getInstance(){
		return controller;
	}

	public static void selectModel(Context context,SelectModelListener listener) {
		controller = new ModelController(context,listener);
		ModelTemplateListActivity.selectModel(context);

	}

	private static void finish() {
		controller = null;
	}
	
	public interface SelectModelListener {

		public void selectText(String text);

	}
}
