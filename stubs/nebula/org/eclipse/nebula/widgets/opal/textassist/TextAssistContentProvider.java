// Stand-in for Nebula Opal TextAssistContentProvider (not served by any registry here): supplies TextAssist proposals.
package org.eclipse.nebula.widgets.opal.textassist;

import java.util.List;

public abstract class TextAssistContentProvider {

	public TextAssistContentProvider() {
	}

	/** The proposals for the text typed so far. */
	public abstract List<String> getContent(String entry);
}
