/*
 * Wraps a CreateAppStorage as the start page editor's input and takes its name and tooltip from
 * the storage. It always reports that it exists, has no image, and returns no persistable element,
 * so it is not restored with the workbench state.
 */
package com.prirovio.core.wizard;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * The input of the start page editor.
 */
public class CreateAppEditorInput implements IStorageEditorInput {
	private final CreateAppStorage storage;

	public CreateAppEditorInput(CreateAppStorage storage) {
		this.storage = storage;
	}

	public IStorage getStorage() {
		return storage;
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return storage.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return storage.getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
