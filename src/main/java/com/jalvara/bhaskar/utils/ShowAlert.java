/*
 * Holds a Context given at construction; no other behavior is defined here.
 */
package com.jalvara.bhaskar.utils;

import android.content.Context;

public class ShowAlert {
	private Context context;

	public ShowAlert(Context context) {
		this.context = context;        
	}
}
