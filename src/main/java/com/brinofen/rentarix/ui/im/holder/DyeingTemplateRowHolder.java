package com.brinofen.rentarix.ui.im.holder;

public class DyeingTemplateRowHolder extends DyeingTemplateRowBaseHolder {

	/**
	 * Takes no argument, so every instance shares one fixed row type.
	 */
	public DyeingTemplateRowHolder() {
		// row type of the dyeing template chatting row
		super(10);
	}

}
