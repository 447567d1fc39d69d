/*
 * Opens the music tag editing part for a music selection and broadcasts the selected entities to
 * it on the SELECTED_ENTITY_ITEM topic. The selection passes through the static
 * convertListSelectionObj, which turns a list of media entities into a typed list. Enablement
 * comes from the static canTagModify, which accepts a list that starts with a movie or a music
 * entity.
 */
package com.brametix.music.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MusicFileEntity;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class TagModifyHandler {

	@Inject
	IEventBroker eventBroker;
	@Inject
	IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		
		List<MediaFileEntity> list = convertListSelectionObj(selection);
		// The part opens only when the first element is a music entity; any other selection
		// returns without action.
		if (list.isEmpty()==false && list.get(0) instanceof MusicFileEntity) {
			amPartService.showPart("com.brametix.music.partdescriptor.MusicTagModifyPart", false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
		}
	}

	/**
	 * Only the first element's type is checked and then every element is cast, so a mixed list
	 * fails with a cast error. A null selection, a non-list, an empty list or an unknown first
	 * type each gives a new empty list.
	 */
	public static List<MediaFileEntity> convertListSelectionObj(Object selection) {
		List<MediaFileEntity> list = new ArrayList<MediaFileEntity>();
		
		if (null == selection) return list;
		if (selection instanceof List<?> selectList) {
			if (selectList.isEmpty()) return list;
			
			Object obj = selectList.get(0);
			if (obj instanceof MovieFileEntity || obj instanceof ImageFileEntity || obj instanceof MusicFileEntity) {
				for (Object object : selectList) {
					list.add((MediaFileEntity) object);
				}
				return list;
			}			
		}

		return list;
	}
	
	@CanExecute
	public	boolean	canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		return canTagModify(selection);
	}

	public static boolean canTagModify(Object selection) {
		// Only the first element is inspected; a list starting with an image entity returns false.
		if(selection instanceof List<?> selectList) {
			if (selectList.isEmpty() == false) {
				if (selectList.get(0) instanceof MovieFileEntity) {
					return true;
				}
				if (selectList.get(0) instanceof MusicFileEntity) {
					return true;
				}
			}
		}

		return false;
	}
}
