/*
 * Shows a hot-games list whose supplier and list id come from the launching intent's "GameType"
 * and "GameTypeId" extras, with rank type 5.
 */
package com.bellerix.q13052203;

import android.os.Bundle;

import com.bellerix.q13052203.activity.BaseHotGamesActivity;

public class MainTab2Activity extends BaseHotGamesActivity {
	
	String gameType = null;
	int gameTypeId = -1 ;
	int rankType=5;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The extras are read before super.onCreate, so the getters already return them while the
    	// base class creates itself. Missing extras give null and -1.
    	gameType = getIntent().getStringExtra("GameType");
    	gameTypeId = getIntent().getIntExtra("GameTypeId", -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getListId() {
		return gameTypeId;
	}

	@Override
	public String getSupplierId() {
		return gameType;
	}

	/**
	 * Rank type 5 lists the hottest apps.
	 */
	@Override
	public int getRankType() {
		return rankType;
	}

	

}
