package com.prirovio.refactor.core.js.refactoring;

import org.eclipse.core.resources.IFile;

/**
 * One place to rename: the offsets of the name in its file, both inclusive.
 */
public class JSRefactorRegion {
	private int startOffset;
	private int endOffset;
	private String oldName;
	private String newName;
	private IFile targetFile;
	private boolean makeSure;

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public IFile getTargetFile() {
		return targetFile;
	}

	public void setTargetFile(IFile targetFile) {
		this.targetFile = targetFile;
	}

	/** Whether the rename is certain (the editor's own file) or needs the user's confirmation. */
	public boolean isMakeSure() {
		return makeSure;
	}

	public void setMakeSure(boolean makeSure) {
		this.makeSure = makeSure;
	}
}
