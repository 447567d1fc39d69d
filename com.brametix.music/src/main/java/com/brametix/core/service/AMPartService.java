package com.brametix.core.service;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.AMEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MusicFileEntity;

import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

/**
 * IAMPartService on the e4 part and model services of the application context (its EPartService
 * works on the active window). Parts made from descriptors have the descriptor id as element id.
 */
public class AMPartService implements IAMPartService {
	/**
	 * Element ids of parts and stacks in the application model. A descriptor id also becomes the
	 * id of the part made from it.
	 */
	public static final String MUSIC_TABLE_PART = "com.brametix.music.part.MusicTablePart";
	public static final String INFO_ARTIST_PART = "com.brametix.music.part.InfoArtistPart";
	public static final String SONG_PART = "com.brametix.music.partdescriptor.SongPart";
	public static final String ARTIST_SYNC_GALLERY = "com.brametix.music.partdescriptor.ArtistSyncGallery";
	public static final String SECOND_STACK = "com.brametix.app.partstack.mainsecond";
	public static final String BOTTOM_STACK = "com.brametix.app.partstack.mainbottompartstack";
	/**
	 * A stack's container data when show() reopens it, as percent text.
	 */
	private static final int DEFAULT_PERCENT = 40;

	private final IEclipseContext context;

	@Inject
	public AMPartService(IEclipseContext context) {
		this.context = context;
	}

	@Override
	public void showPart(String descriptorId, String partStackId, int percent) {
		// The descriptor id finds an existing part too, since created parts carry it as their
		// element id.
		show(null, descriptorId, partStackId, percent, false);
	}

	@Override
	public void showPart(String partId, boolean activate) {
		show(null, partId, null, DEFAULT_PERCENT, activate);
	}

	@Override
	public void hidePart(String partId, boolean remove) {
		EPartService partService = context.get(EPartService.class);
		MPart part = partService.findPart(partId);
		// An unknown id has nothing to hide.
		if (part == null) return;
		// The parent is read before hiding, since removing takes the part out of its stack.
		MUIElement parent = part.getParent();
		partService.hidePart(part, remove);
		// A stack left with nothing to show gives its room back.
		if (parent instanceof MPartStack stack && !showsAnything(stack)) {
			parent.setVisible(false);
		}
	}

	@Override
	public void showPart(AMEntity entity, boolean activate) {
		// Any non-null entity shows the music table; null shows nothing.
		if (entity == null) return;
		show(null, MUSIC_TABLE_PART, null, DEFAULT_PERCENT, activate);
	}

	@Override
	public void showPart(MPart source, AMEntity entity) {
		showPart(source, entity, false);
	}

	@Override
	public void showPart(MPart source, AMEntity entity, boolean activate) {
		if (entity instanceof MusicFileEntity) {
			// The sync parts follow the music table's selection while their switches are on.
			if (ConfigManager.instance().appConfig().linkSongSyncPart) {
				show(source, SONG_PART, BOTTOM_STACK, DEFAULT_PERCENT, activate);
			}
			if (ConfigManager.instance().appConfig().linkArtistSyncPart) {
				// The gallery takes a smaller share than the default.
				show(source, ARTIST_SYNC_GALLERY, SECOND_STACK, 35, activate);
			}
		} else if (entity instanceof EntEntity) {
			// The artist's detail part (a model part: it is never created here).
			show(source, INFO_ARTIST_PART, null, DEFAULT_PERCENT, activate);
		}
	}

	/**
	 * Finds the part (or creates it from its descriptor into the stack: the given one, else the
	 * bottom stack), makes its stack visible
	 * (taking percent of the room if it showed nothing) and shows it. A part in the source part's
	 * own stack is not brought up, so the source stays in view.
	 */
	private void show(MPart source, String partId, String stackId, int percent, boolean activate) {
		EPartService partService = context.get(EPartService.class);
		MPart part = partService.findPart(partId);
		// Only a created part needs a stack chosen and must be added to it.
		boolean created = part == null;
		MPartStack stack = null;
		if (created) {
			part = partService.createPart(partId);
			// No descriptor with this id: nothing is shown.
			if (part == null) return;
			stack = findStack(stackId);
			if (stack == null) {
				stack = findStack(BOTTOM_STACK);
			}
		} else {
			MUIElement parent = part.getParent();
			if (parent instanceof MPartStack partStack) {
				stack = partStack;
			}
		}
		MUIElement sourceStack = source == null ? null : source.getParent();
		// Another part of the source's stack is not brought up, so the source stays on top. A part
		// already selected there is still shown.
		if (stack != null && stack == sourceStack && stack.getSelectedElement() != part) {
			return;
		}
		// Size and visibility are set only for a hidden or empty stack, so a stack already in view
		// keeps its size.
		if (stack != null && (!stack.isToBeRendered() || !stack.isVisible() || !showsAnything(stack))) {
			stack.setContainerData(String.valueOf(percent));
			stack.setToBeRendered(true);
			stack.setVisible(true);
		}
		// The part must be in the model before showPart. Without a stack, it is passed to showPart
		// as it is.
		if (created && stack != null) {
			stack.getChildren().add(part);
		}
		// VISIBLE brings the part to the top without giving it the focus.
		partService.showPart(part, activate ? PartState.ACTIVATE : PartState.VISIBLE);
	}

	/**
	 * An empty stack, or one whose children are all hidden, shows nothing.
	 */
	private boolean showsAnything(MPartStack stack) {
		for (MUIElement child : stack.getChildren()) {
			if (child.isToBeRendered() && child.isVisible()) return true;
		}
		return false;
	}

	/** The stack with this element id. */
	private MPartStack findStack(String stackId) {
		if (stackId == null) return null;
		// Searched from the application, so stacks of every window count.
		MUIElement element = context.get(EModelService.class).find(stackId, context.get(MApplication.class));
		return element instanceof MPartStack stack ? stack : null;
	}
}
