/*
 * Supplies song suggestions for a text-assist field by querying MelonMusicAutoComplete in the SONG
 * section.
 */
package com.brametix.music.webservice;

import com.brametix.music.webservice.melon.MelonMusicAutoComplete;
import com.brametix.music.webservice.melon.SectionType;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.opal.textassist.TextAssistContentProvider;

public class MusicAutoCompleteProvider extends TextAssistContentProvider{

	@Override
	public List<String> getContent(String entry) {
		// Input that Utils.isEmpty rejects returns an empty list without any remote call.
		if(Utils.isEmpty(entry)){
			return new ArrayList<String>();
		}
		entry = entry.trim();
		
		List<String> retList = new ArrayList<String>();
		
		// An entry that passes the isEmpty check but trims to length 0 gets the empty list; a
		// single character is enough to query.
		if(entry.length()>=1){
			retList = MelonMusicAutoComplete.autocomplete(SectionType.SONG, entry);
		}
		
		return retList;
	}


}
