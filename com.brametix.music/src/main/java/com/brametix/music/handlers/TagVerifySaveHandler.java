/*
 * Saves the results of tag verification in bulk. Once confirmed, a background Job walks the active
 * music table's full list, not only the selection. For updatable entities it copies the verified V
 * fields into the current tags and saves them. For the others it clears the V fields. The part's
 * saveOk and a message dialog then run on the UI thread. The command is enabled only while the
 * active part is a music table in verify mode.
 */
package com.brametix.music.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MusicFileEntity;
import com.brametix.logger.Log;
import com.brametix.music.parts.musicfile.MusicTablePart;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class TagVerifySaveHandler {
	
	@Inject
	IEventBroker eventBroker;
	@Inject
	UISynchronize sync;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		
		// An empty entity is posted before the part check and the confirmation, so it is sent even
		// when the dialog is cancelled.
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", new MusicFileEntity());
		if (aPart.getObject() instanceof MusicTablePart) {
			MusicTablePart part = (MusicTablePart) aPart.getObject();
			if(!MessageDialog.openConfirm(shell, "확인", "선택된 Tag 정보를 일괄 저장하시겠습니까?")) return;
			
			List<MusicFileEntity> list = part.getList();	
			// The job runs off the UI thread and reads the same list object the part returned.
			Job job = Job.create("Tag verify save", monitor -> {
				// The total work equals the list size and each entity reports one unit, so 50
				// entities make 50 steps.
				monitor.beginTask("Tag 저장중..", list.size());
				
				for (int i = 0; i < list.size(); i++) {
					MusicFileEntity entity = list.get(i);
					
					if (entity.getUpdatable()) {
						// Tag검증이 완료된 Vxxx 정보들을 현재 Tag정보로 저장합니다.
						entity.copyVTagForSave();
						try {
							AMDB.getMusicDB().updateMusicFile(entity);
						} catch (Exception e) {
							// A failed save leaves the entity in the list with an error title and
							// cleared id and name fields; the loop continues.
							entity.setTitle("저장 실패:" + e.getMessage());
							entity.setEntId("");
							entity.setAlbumId("");
							entity.setTrackId("");
							entity.setEntName("");
							entity.setAlbumName("");
							entity.setCategory("");
							entity.setReleasedDate("");
							Log.sendError("태그 저장에 실패했습니다.: " + entity.getFilePath());					
						}
					}
					else {
						// 저장 대상이 아니면 Verify Data를 지운다.
						entity.setvAlbumName("");
						entity.setvCategory("");
						entity.setvDiskNo("");
						entity.setvEntName("");
						entity.setvReleasedDate("");
						entity.setvTitle("");
						entity.setvTrackNo("");
					}
					monitor.worked(1);
				}
				
				// syncExec blocks the job until the UI runnable finishes, so monitor.done runs
				// only after the modal dialog closes.
				sync.syncExec(new Runnable() {
					
					@Override
					public void run() {
						part.saveOk();
						MessageDialog.openInformation(shell, "확인", "저장 되었습니다.");
					}
				});
				
				monitor.done();
			});		
			
			job.schedule();
		}		
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart part) {
		if (part == null) return false;
		
		if (part.getObject() instanceof MusicTablePart) {
			MusicTablePart mPart = (MusicTablePart) part.getObject();
			if (mPart.isVerifyMode()) return true;
		}

		return false;
	}
}
