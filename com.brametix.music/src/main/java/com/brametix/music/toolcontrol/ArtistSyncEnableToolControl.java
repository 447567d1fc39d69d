/*
 * Adds a switch that links the ArtistSyncGallery part to the current table selection: turning it
 * on shows that part and posts the selected entities to it, and turning it off hides the part.
 * Each toggle writes the switch position to linkArtistSyncPart in the application config, and
 * createGui reads that flag back once to set the starting position. The listener reads the
 * injected MPart's object at the moment of the toggle, so the selection always comes from whatever
 * object the part holds then.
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

public class ArtistSyncEnableToolControl {
	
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
		// The 100-pixel width hint matches the switch's own hint below, and vertical fill lets the
		// container take the toolbar's height while the switch stays centred in it.
		this.toolContainer.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(100, SWT.DEFAULT).create());

    	final SwitchButton switchBtn = new SwitchButton(toolContainer, SWT.NONE);
    	switchBtn.setInsideMargin(3, 1);
    	switchBtn.setText("가수싱크");
		switchBtn.setLayoutData(GridDataFactory.fillDefaults().grab(false, false)
				.align(SWT.CENTER, SWT.CENTER)
				.hint(100, 20).create());
		switchBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// use drives both branches and is stored in the config after them, whichever
				// branch ran.
				boolean use = switchBtn.getSelection();
				if(!use) {
					amPartService.hidePart("com.brametix.music.partdescriptor.ArtistSyncGallery", false);
				}else {
					// Starts empty, so when the part does not hold a MusicTablePart the isEmpty
					// check skips the gallery and the post.
					List<MusicFileEntity> fileList = new ArrayList<MusicFileEntity>();
					if(mPart.getObject() instanceof MusicTablePart) {
						MusicTablePart part = (MusicTablePart)mPart.getObject();
						fileList = part.getSelectedEntity();
					}
					// With nothing selected, the gallery is neither shown nor sent anything, yet
					// the config flag below is still set to true.
					if(!fileList.isEmpty()) {
						System.out.println("dddd");
						// The gallery opens in the mainsecond part stack before the post, and the
						// selection is then published on the SELECTED_ENTITY_ITEM topic for its
						// subscribers.
						amPartService.showPart("com.brametix.music.partdescriptor.ArtistSyncGallery", "com.brametix.app.partstack.mainsecond", 35);
						
						eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", fileList);
					}
					
				}
				// Writing on every toggle keeps the stored flag equal to the switch position, even
				// when switching on did nothing because the selection was empty.
				ConfigManager.instance().appConfig().linkArtistSyncPart = use;
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
    	
    	// Restores the last stored position when the control is built; createGui itself never
    	// shows or hides the gallery, only a later toggle does.
    	boolean use = ConfigManager.instance().appConfig().linkArtistSyncPart;
    	switchBtn.setSelection(use);
	}
}
