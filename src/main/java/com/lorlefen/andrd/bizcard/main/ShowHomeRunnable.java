package com.lorlefen.andrd.bizcard.main;

//Used to run a Runnable to show the detail placeholder and the sliding menu after the container is created
class ShowHomeRunnable implements Runnable {
	
	//will need to call activity methods so get a reference
	final ActivityMain activity;
	
	/**
	 * Holds a strong reference to the activity until the posted run has executed.
	 */
	ShowHomeRunnable(ActivityMain main) {
		this.activity = main;
	}
	
	@Override
	public void run() {
		this.activity.showDetailPlaceholder();
		//show slidingmenu
		this.activity.getSlidingMenu().showMenu(true);
	}
}
