/*
 * An activity that only hands the search_contact layout to its base class and does nothing when a
 * document update arrives or when it is created.
 */
package com.brinofen.rentarix.ui.contact;

import android.os.Bundle;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;

public class ContactSearchUI extends CASActivity {
	  
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		 
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.search_contact;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	}
}
