/*
 * Test screen whose button starts a registration through ContactService, and whose onUpdateUI
 * reacts only to documents with one request key.
 */
package com.brinofen.rentarix.ui;

import android.os.Bundle;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;

import java.util.ArrayList;

public class MainActivity extends CASActivity{
	
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Handles only documents whose request key equals this constant, casting their data list
		// to a list of documents.
		if("101018".equals(doc.getRequestKey())){
			ArrayList<? extends Document> suggestDocuments = (ArrayList) doc.getDataList();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.test_layout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.regist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes this activity, a fixed number string and 0 to doRegister.
				ContactService.getInstance().doRegister(MainActivity.this,"13900000000",0);
			}
		});
	}
	

}
