/*
 * Shows an artist gallery split into tabs inside a tab folder, with one ArtistGalleryTabItem
 * viewer per tab kept in that tab's data slot. postConstruct builds the folder with the Fav and
 * All tabs, and every selection change refreshes the viewer of the chosen tab. When this part is
 * brought to the top, it reads the media type from ConfigManager. If the type has changed, it
 * stores the new value, rebuilds tabs that were created and later disposed, and refreshes the
 * selected tab. Event handlers refresh the selected tab or remove a deleted gallery item from its
 * gallery.
 */
package com.brametix.music.parts.artist.gallery;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.entity.ArtistEntity;
import com.brametix.entity.EntEntity;
import com.brametix.model.type.MediaType;
import com.brametix.music.MusicImages;
import com.brametix.resource.AMImages;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.osgi.service.event.Event;

/**
 * 음악 가수 파트<br>
 * - UI <br>
 */
public class ArtistGalleryTabPart extends AMPart<ArtistEntity> {

	/**
	 * Context used to inject each new tab viewer in createTabItem, so the viewer's injected
	 * members come from this part's context.
	 */
	@Inject
	IEclipseContext context;

	@Inject
	private EMenuService menuService;

	private CTabFolder tabFolder;
	/**
	 * Tab handles kept so that handleBringToTop can tell whether a tab was created and has since
	 * been disposed; a handle that is still null means that tab was never built.
	 */
	CTabItem favTabItem;
	CTabItem allTabItem;
	CTabItem maleTabItem;
	CTabItem femaleTabItem;

	/**
	 * Passed to every viewer at creation; this class assigns it only in handleBringToTop, so the
	 * first tabs get whatever it holds when postConstruct runs.
	 */
	MediaType mediaType;

	/**
	 * Chooses a tab's icon and label in createTabItem and is passed to the viewer so it knows
	 * which tab it serves.
	 */
	public enum ArtistTabType {
		Fav, All, Male, Female
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());
		tabFolder = new CTabFolder(parent, SWT.TOP | SWT.BORDER);

		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(tabFolder);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tabFolder);
		tabFolder.setSelectionForeground(GUIHelper.getColor(0, 0, 255));
		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem item = (CTabItem) e.item;
				showTabItem(item);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// setSelection called from code does not fire the selection listener above, so the Fav
		// viewer is not refreshed by this line.
		favTabItem = createTabItem(ArtistTabType.Fav);
		allTabItem = createTabItem(ArtistTabType.All);
		tabFolder.setSelection(favTabItem);

		mPart.setLabel("가수");
	}

	/**
	 * 선택된 탭을 보여준다.
	 */
	private void showTabItem(CTabItem tabItem) {
		// The data slot holds the viewer stored by createTabItem; a tab without one is skipped.
		ArtistGalleryTabItem viewer = (ArtistGalleryTabItem) tabItem.getData();
		if (viewer != null) {
			viewer.refresh();
		}
	}

	/**
	 * 탭 생성
	 */
	private CTabItem createTabItem(ArtistTabType tabType) {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		if (tabType == ArtistTabType.Fav) {
			tabItem.setImage(AMImages.StarYellow_High.getImage());
			tabItem.setText("관심 가수");
		} else if (tabType == ArtistTabType.All) {
			tabItem.setImage(MusicImages.SINGER.getImage());
			tabItem.setText("모든 가수");
		} else if (tabType == ArtistTabType.Male) {
			tabItem.setImage(MusicImages.SINGER.getImage());
			tabItem.setText("남자");
		} else if (tabType == ArtistTabType.Female) {
			tabItem.setImage(MusicImages.SINGER_WOMAN.getImage());
			tabItem.setText("여자");
		}

		ArtistGalleryTabItem artistTabItem = new ArtistGalleryTabItem(tabFolder, tabType);
		// Injection runs after the constructor, so setMediaType comes afterwards and can rely on
		// injected members.
		ContextInjectionFactory.inject(artistTabItem, context);
		artistTabItem.setMediaType(mediaType);

		Gallery gallery = artistTabItem.getGallery();
		// menu
		Menu contextMenu = new Menu(gallery);
		gallery.setMenu(contextMenu);
		menuService.registerContextMenu(gallery, "com.brametix.movie.popupmenu.actor");

		tabItem.setControl(artistTabItem.getComposite());
		// showTabItem and removeGalleryItem read this data back to reach the viewer.
		tabItem.setData(artistTabItem);

		return tabItem;
	}

	public void refresh() {
		CTabItem item = tabFolder.getSelection();
		if (item == null) {
			// Falls back to the first tab when nothing is selected.
			item = tabFolder.getItem(0);
		}
		showTabItem(item);
	}

	@Inject
	@Optional
	protected void handleBringToTop(
			@UIEventTopic(UIEvents.UILifeCycle.BRINGTOTOP) Event event) {
		// BRINGTOTOP is posted for any element, so only events whose element is this part's model
		// element are handled.
		if (mPart == event.getProperty(UIEvents.EventTags.ELEMENT)) {
			MediaType newMediaType = ConfigManager.instance().getMediaType();
			if (mediaType != newMediaType) {
				// Set before any tabs are rebuilt, so those tabs take the new value in
				// createTabItem.
				mediaType = newMediaType;
				// A tab is rebuilt only if it was created and later disposed; a null handle is
				// left alone.
				if (favTabItem != null && favTabItem.isDisposed()) {
					favTabItem = createTabItem(ArtistTabType.Fav);
				}
				if (maleTabItem != null && maleTabItem.isDisposed()) {
					maleTabItem = createTabItem(ArtistTabType.Male);
				}
				if (femaleTabItem != null && femaleTabItem.isDisposed()) {
					femaleTabItem = createTabItem(ArtistTabType.Female);
				}
				refresh();
			}
		}
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaType") MediaType newMediaType) {
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") EntEntity entity) {
		refresh();
	}

	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") GalleryItem item) {
		// Only the gallery of the currently selected tab is searched for the deleted item.
		CTabItem tabItem = tabFolder.getSelection();
		ArtistGalleryTabItem viewer = (ArtistGalleryTabItem) tabItem.getData();
		if (viewer == null)
			return;

		Gallery gallery = viewer.getGallery();
		GalleryItem parent = item.getParentItem();
		// A grouped item is removed from its parent group, a top-level item from the gallery
		// itself; an index of -1 means the item is not there, and nothing happens.
		if (parent != null) {
			int index = parent.indexOf(item);
			if (index != -1) {
				parent.remove(index);
			}
		} else {
			int index = gallery.indexOf(item);
			if (index != -1) {
				gallery.remove(index);
			}
		}
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
	}
}
