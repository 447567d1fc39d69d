/*
 * Turns raw artist image bytes into an SWT Image whose disposal is tied to a widget.
 */
package com.brametix.music.util;

import com.brametix.resource.AMImages;
import com.brametix.ui.GUIHelper;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class MusicUtil {
	/**
	 * Both null bytes and bytes SWT cannot decode produce the Actor_None placeholder; in every
	 * case a new Image is created on each call and handed to GUIHelper.addDisposer with
	 * disposeTarget.
	 */
	public static Image getArtistImage(byte[] entImage, Widget disposeTarget) {
		Image image = null;
		if(entImage == null){
			image = AMImages.Actor_None.getDescriptor().createImage();
		}else{
			try {
				image = new Image(Display.getDefault(), new ByteArrayInputStream(entImage));
			} catch (Exception e) {
				e.printStackTrace();
				image = AMImages.Actor_None.getDescriptor().createImage();
			}
		}
		
		GUIHelper.addDisposer(disposeTarget, new Resource[]{image});
		
		return image;
	}
}
