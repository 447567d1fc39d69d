/*
 * Builds the folder tree. The virtual root's children are the music folders stored in the folder
 * DB, and every deeper level is read from the disk each time the viewer asks. Selecting a node
 * sets the e4 selection to a one-element list and posts the same list on the selected-entity topic
 * that AMPart subclasses receive; a MyFolder first takes the state of the sub-folder check box at
 * that moment.
 */
package com.brametix.core.parts;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.model.type.MediaType;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The music folders named by the settings, as a tree of MyFileFolder under a virtual root node.
 * The clicked entry is published as the selection and to the other parts.
 */
public class FoldersPart {

	@Inject
	private ESelectionService selectionService;

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private EMenuService menuService;

	/**
	 * Its identity marks the virtual top node; the providers compare against it with ==.
	 */
	private final MyTreeNodeEntity root = new MyTreeNodeEntity();

	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		Button subOpen = new Button(parent, SWT.CHECK);
		subOpen.setText("하위 폴더 포함");

		TreeViewer viewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return new Object[] { root };
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement == root) {
					// The top level comes from the folder DB's list for the Music media type.
					return AMDB.getFolderDB().getMyFolderList(MediaType.Music.name()).toArray();
				}
				// Every element below the root is a MyFolder, since the DB list and the
				// MyFileFolder children built here are the only ones returned.
				MyFolder folder = (MyFolder) parentElement;
				List<MyFolder> subFolders = new ArrayList<>();
				// listFiles gives null for an unreadable or vanished path, which is then treated
				// as no children.
				File[] files = new File(folder.getPath()).listFiles(File::isDirectory);
				for (File dir : files == null ? new File[0] : files) {
					try {
						MyFileFolder sub = new MyFileFolder(dir.getCanonicalPath());
						// Each sub folder carries the root folder of its parent, so a node at any
						// depth keeps its top-level music folder.
						sub.setRootFolder(folder.getRootFolder());
						subFolders.add(sub);
					} catch (IOException e) {
						// an unreadable folder is left out
					}
				}
				// Case-insensitive name order, so "abc" comes before "Beta".
				subFolders.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
				return subFolders.toArray();
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// For any node but the root this lists the disk and builds every child just to
				// answer yes or no.
				return element == root || getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(LabelProvider.createTextProvider(e -> e == root ? "음악 폴더" : e.toString()));
		// Any input object works, since getElements ignores it and returns the root.
		viewer.setInput(new Object());
		// Level 2 opens the root so the stored folders show at once.
		viewer.expandToLevel(2);

		viewer.addSelectionChangedListener(e -> {
			Object entry = e.getStructuredSelection().getFirstElement();
			if (entry == null) {
				return;
			}
			if (entry instanceof MyFolder) {
				((MyFolder) entry).setSubOpen(subOpen.getSelection());
			}
			List<Object> list = List.of(entry);
			selectionService.setSelection(list);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
		});
		menuService.registerContextMenu(viewer.getControl(), "com.brametix.core.popupmenu.folders");
	}
}
