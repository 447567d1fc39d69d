package com.brametix.music;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

public enum MusicImages {

	SINGER("etc/singer_icon.png"), //$NON-NLS-0$

	SINGER_WOMAN("etc/woman_singer_icon.png"), //$NON-NLS-0$

	SINGER128("etc/singer128_icon.png"), //$NON-NLS-0$

	LIGHT_BULB("etc/lightbulb.png"); //$NON-NLS-0$

	private static final String PLUGIN_ID = "com.brametix.music"; //$NON-NLS-1$

	private static final String ICONS_DIR = "icons/"; //$NON-NLS-1$

	private final String name;

	MusicImages(String name) {

		this.name = name;
	}

	public String getImageURI() {
		return "platform:/plugin/" //$NON-NLS-1$
				+ PLUGIN_ID + "/" //$NON-NLS-1$
				+ ICONS_DIR + name;
	}

	public ImageDescriptor getDescriptor() {
		final URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID),
				new Path(ICONS_DIR + name), null);
		return ImageDescriptor.createFromURL(url);
	}

	/**
	 * Images are cached in the shared JFace registry under the relative icon path, so each icon is
	 * created once and must not be disposed by callers.
	 */
	public Image getImage() {
		try {

			final ImageRegistry lRegistry = JFaceResources.getImageRegistry();
			Image outImage = lRegistry.get(name);
			if (outImage == null) {
				outImage = createImage(name);
				lRegistry.put(name, outImage);
			}
			return outImage;
		} catch (NullPointerException e) {
			e.printStackTrace();
			// returning a dummy image
			return new Image(null, 1, 1);
		}

	}

	/**
	 * Returns a fresh image outside the registry; the caller owns it and must dispose it.
	 */
	public Image createImage() {
		return createImage(name);
	}

	/**
	 * Creates the image of the given icon path, or the missing image if it cannot be located.
	 * @param inName icon path below the icons directory
	 * @return the created image
	 */
	private static Image createImage(String inName) {
		ImageDescriptor lDescriptor = null;

		try {
			final URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID),
					new Path(ICONS_DIR + inName), null);
			lDescriptor = ImageDescriptor.createFromURL(url);
		} catch (Exception e) {

			lDescriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		return lDescriptor.createImage();

	}

}
