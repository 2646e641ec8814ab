package com.st.microxplorer.mxsystem;

import com.st.microxplorer.db.DbConfProperties;

/**
 * The board of a project: its name as the project file gives it ("board"; "custom" for a board
 * of the user's own), and whether a board of the database is loaded.
 */
public class Board {

	/** Key of the project file written while a board is loaded. */
	public static final String boardIocPropertyName = "boardIOC";

	private String mBoardName = "";
	private boolean mBoardLoaded = false;

	public Board() {
	}

	public void loadConfProperties(DbConfProperties properties) {
		mBoardName = properties.getProperty("board", "");
		mBoardLoaded = Boolean.parseBoolean(properties.getProperty(boardIocPropertyName, "false"));
	}

	public String getBoardName() {
		return mBoardName;
	}

	/** True for a board the user made ("custom") or none. */
	public boolean isCustom() {
		return mBoardName.isEmpty() || mBoardName.equals("custom");
	}

	public boolean isBoardLoaded() {
		return mBoardLoaded;
	}

	public void setBoardLoaded(boolean loaded) {
		mBoardLoaded = loaded;
	}
}
