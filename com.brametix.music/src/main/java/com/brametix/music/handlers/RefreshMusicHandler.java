/*
 * Brings the database's music file records for a selected folder in line with the disk, in a
 * background job. refreshFolder deletes records whose files no longer exist. It then walks the
 * folder, recursing into subfolders and inserting a record for each new music file, with tags
 * parsed from the file. canExecute leaves the command enabled in every case.
 */
package com.brametix.music.handlers;

import com.brametix.conf.ConfigManager;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MusicFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.MyFolder;
import com.brametix.entity.MyTreeNodeEntity;
import com.brametix.model.type.MediaType;
import com.brametix.music.parser.MusicParser;
import com.brametix.ui.AMDialog;
import com.brametix.util.file.FileUtil;

import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshMusicHandler {

	private static final Logger logger = LoggerFactory.getLogger(RefreshMusicHandler.class);
	
	/**
	 * 파일의 유무를 PC상의 파일을 확인하여 동기화 한다. 
	 */
	@Execute
	public void execute(
			Shell shell, 
			@Named(IServiceConstants.ACTIVE_SELECTION) List<?> selection 
			) {
		// Nothing happens on a missing or empty selection; virtual tree nodes are refused, and only
		// MyFolder selections are refreshed.
		if (selection == null || selection.isEmpty()) {
			return;
		}
		if (selection.get(0) instanceof MyTreeNodeEntity) {
			AMDialog.inform("가상 폴더에서의 작업은 지원하지 않습니다. 폴더 모드 전환후 이용하시기 바랍니다.");
			return;
		}
		
		if (selection.get(0) instanceof MyFolder) {
			MyFolder folder = (MyFolder)selection.get(0);
			if (MessageDialog.openConfirm(shell, "확인", "음악 파일을 갱신하시겠습니까?")) {
				// refreshFolder does file and database work, so it runs in a job rather than on
				// the UI thread.
				Job job = Job.create("Music file refresh..", monitor -> {
					refreshFolder(folder);
				});
				job.schedule();
			}
		}		
	}

	@CanExecute
	public boolean canExecute(
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection
			) {
		// Every branch returns true, so the command is always enabled.
		MediaType mediaType = ConfigManager.instance().getMediaType();
		if (mediaType == MediaType.Music) {
			if (selection == null || selection.isEmpty())
				return true;
			if (selection.get(0) instanceof MyFileFolder) {
				return true;
			}
		}
		return true;
	}
	

	
	/**
	 * Recursive; each level loads its own records keyed by file path, and because lookups use the
	 * canonical path, a match needs the stored key in that form.
	 */
	public void refreshFolder(MyFolder folder) {
		try {
			Hashtable<String, MusicFileEntity> dbList = AMDB.getMusicDB().getDBSubFilesToHash(folder.getPath());
			List<String> delList = new ArrayList<>();

			// Deleted paths are collected and removed from the Hashtable after the loop, since
			// removing entries while iterating its values would break the fail-fast iterator.
			for (MusicFileEntity checkFile:dbList.values()) {
				if (!checkFile.isExist()) { //DB상의 파일이 존재하지 않으면, 목록에서  삭제
					delList.add(checkFile.getFilePath());
					AMDB.getMusicDB().deleteMusicFile(checkFile.getFilePath());
				}
			}
			for (String delFilePath:delList) {
				dbList.remove(delFilePath);
			}
			
			// listFiles returns null when the path is not a readable directory; the null then
			// fails at length and lands in the outer catch, which ends this folder.
			File[] subFiles = new File(folder.getPath()).listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				if (subFiles[i].isDirectory()) {
					// The subfolder object carries only its canonical path, which is all the
					// recursive call reads.
					MyFolder subFolder = new MyFileFolder();
					subFolder.setPath(subFiles[i].getCanonicalPath());
					logger.debug("Sub folder...processing:"+subFolder.getPath());
					refreshFolder(subFolder);
				}
				else {
					MusicFileEntity myFile = new MusicFileEntity();
					myFile.setFilePath(subFiles[i].getCanonicalPath());
					MusicFileEntity dbFile = dbList.get(myFile.getFilePath());
					// Only files without a record that FileUtil accepts as music are parsed and
					// inserted; existing records are not updated.
					if (dbFile == null && FileUtil.isMusicFile(myFile.getFilePath())) {
						MusicParser.tagParsing(myFile);
						try {
							AMDB.getMediaFileDB().insertMediaFile(myFile);
						} catch (IOException e) {
							e.printStackTrace();
							// A failed insert skips the file, so it is not added to the map.
							continue;
						}
						dbList.put(myFile.getFilePath(), myFile);
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
