package com.brametix.dbs;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered folders: the music folders of the settings.
 */
public class FolderDB {

	/** The music folders (for MediaType.Music.name()); the first is the music root folder. */
	public List<MyFileFolder> getMyFolderList(String mediaTypeName) {
		List<MyFileFolder> list = new ArrayList<>();
		// Other media types have no registered folders.
		if (!MediaType.Music.name().equals(mediaTypeName)) {
			return list;
		}
		// The order of the settings is kept, so the root folder stays first.
		for (String path : ConfigManager.instance().getMusicFolders()) {
			MyFileFolder folder = new MyFileFolder(path);
			folder.setMediaType(MediaType.Music);
			list.add(folder);
		}
		return list;
	}
}
