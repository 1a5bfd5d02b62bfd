package com.prirovio.refactor.core.refactoring;

import com.prirovio.refactor.core.js.refactoring.JSRefactorRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one rename of an HTML id or class: what is renamed and the places found.
 */
public class RefactorContextInfo {
	private final boolean isID;
	private final String oldName;
	private final String newName;
	private final List<JSRefactorRegion> results = new ArrayList<JSRefactorRegion>();

	public RefactorContextInfo(boolean isID, String oldName, String newName) {
		this.isID = isID;
		this.oldName = oldName;
		this.newName = newName;
	}

	public boolean isID() {
		return isID;
	}

	public String getOldName() {
		return oldName;
	}

	public String getNewName() {
		return newName;
	}

	public void addResult(JSRefactorRegion region) {
		results.add(region);
	}

	public List<JSRefactorRegion> getResults() {
		return results;
	}
}
