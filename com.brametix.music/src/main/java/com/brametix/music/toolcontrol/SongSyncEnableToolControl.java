/*
 * Adds a switch that links the SongPart to the current table selection: switching on shows
 * SongPart and posts the selected entities, and switching off hides it. The position is written to
 * linkSongSyncPart in the application config on each toggle and read back once when the control is
 * built. The injected MPart is read at toggle time, so the selection reflects the part's current
 * object. Unlike the artist switch, showPart here names no part stack and passes only the id and
 * false.
 */
package com.brametix.music.toolcontrol;

import com.brametix.conf.ConfigManager;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MusicFileEntity;
import com.brametix.music.parts.musicfile.MusicTablePart;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class SongSyncEnableToolControl {
	
	@Inject
	private IEventBroker eventBroker;
    
    @Inject
    private IAMPartService amPartService;
	
	private Composite toolContainer;
	
	@PostConstruct
	public void createGui(MPart mPart, Composite parent) {
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);
		
		this.toolContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(this.toolContainer);
		// The width hint matches the switch's 100-pixel hint, and vertical fill centres the switch
		// within the toolbar's height.
		this.toolContainer.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(100, SWT.DEFAULT).create());
		
    	final SwitchButton switchBtn = new SwitchButton(toolContainer, SWT.NONE);
    	switchBtn.setInsideMargin(3, 1);
    	switchBtn.setText("곡싱크");
		switchBtn.setLayoutData(GridDataFactory.fillDefaults().grab(false, false)
				.align(SWT.CENTER, SWT.CENTER)
				.hint(100, 20).create());
		switchBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same value picks the branch and is then stored in the config, whichever
				// branch ran.
				boolean use = switchBtn.getSelection();
				if(!use) {
					amPartService.hidePart("com.brametix.music.partdescriptor.SongPart", false);
				}else {
					// Stays empty unless the part holds a MusicTablePart, and an empty list skips
					// both showing and posting.
					List<MusicFileEntity> fileList = new ArrayList<MusicFileEntity>();
					if(mPart.getObject() instanceof MusicTablePart) {
						MusicTablePart part = (MusicTablePart)mPart.getObject();
						fileList = part.getSelectedEntity();
					}
					if(!fileList.isEmpty()) {
						// SongPart is shown before the post, so the selected entities are
						// published on SELECTED_ENTITY_ITEM after it opens.
						amPartService.showPart("com.brametix.music.partdescriptor.SongPart", false);
						eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", fileList);
					}
					
				}
				// Stored on every toggle, so the flag follows the switch even when switching on
				// found no selection.
				ConfigManager.instance().appConfig().linkSongSyncPart = use;
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
    	
    	// Sets the initial position from the stored flag; building the control neither shows nor
    	// hides SongPart.
    	boolean use = ConfigManager.instance().appConfig().linkSongSyncPart;
    	switchBtn.setSelection(use);
	}
}
