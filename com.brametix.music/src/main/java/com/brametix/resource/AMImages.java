package com.brametix.resource;

import com.brametix.entity.ArtistEntity;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Shared images of the program. Each constant is an icon under {@code icons/am/} of the
 * {@code com.brametix.music} bundle (found through the bundle in OSGi, else on the class path or
 * in the working folder); an icon that cannot be found is a blank image of its size. Images from
 * {@link #getImage()} and the static getters are cached and must not be disposed by callers.
 */
public enum AMImages {

	/**
	 * Width and height are used only for the blank image drawn when the icon file is missing.
	 */
	Actor_None("actor_none.png", 128, 128), //$NON-NLS-1$
	Artist_Unknown_128("artist_unknown_128.png", 128, 128), //$NON-NLS-1$
	Image_Blank("image_blank.png", 16, 16), //$NON-NLS-1$
	Image_Has("image_has.png", 16, 16), //$NON-NLS-1$
	Music_Pause("music_pause.png", 16, 16), //$NON-NLS-1$
	Music_Play("music_play.png", 16, 16), //$NON-NLS-1$
	Music_Stop("music_stop.png", 16, 16), //$NON-NLS-1$
	Music_Vol_Large("music_vol_large.png", 16, 16), //$NON-NLS-1$
	Nation("nation.png", 16, 16), //$NON-NLS-1$
	StarBlue_High("starblue_high.png", 16, 16), //$NON-NLS-1$
	StarBlue_Low("starblue_low.png", 16, 16), //$NON-NLS-1$
	StarYellow_High("staryellow_high.png", 16, 16), //$NON-NLS-1$
	TableHeader_Bg("tableheader_bg.png", 16, 20), //$NON-NLS-1$
	TableHeader_Bg_Selected("tableheader_bg_selected.png", 16, 20), //$NON-NLS-1$
	Woman("woman.png", 16, 16); //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.brametix.music"; //$NON-NLS-1$

	private static final String ICONS_DIR = "icons/am/"; //$NON-NLS-1$

	/** Colour of the drawn images' background, made transparent afterwards. */
	private static final RGB KEY = new RGB(255, 0, 255);

	/**
	 * Caps getMyStarImg, so a higher rate still draws ten stars.
	 */
	private static final int MAX_STARS = 10;

	/**
	 * Drawn images are cached per kind, count and star number. One found disposed is drawn again.
	 */
	private static final Map<String, Image> genderImages = new HashMap<>();
	private static final Map<Integer, Image> workCntImages = new HashMap<>();
	private static final Map<Integer, Image> starImages = new HashMap<>();

	private final String file;
	private final int width;
	private final int height;
	/**
	 * Created on the first getImage call and kept for later calls.
	 */
	private Image image;

	AMImages(String file, int width, int height) {
		this.file = file;
		this.width = width;
		this.height = height;
	}

	public ImageDescriptor getDescriptor() {
		URL url = findIcon(ICONS_DIR + file);
		if (url != null) {
			return ImageDescriptor.createFromURL(url);
		}
		// Only the 100% zoom has data; other zooms get null, leaving SWT to scale the 100% data.
		return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? blankData(width, height) : null);
	}

	public Image getImage() {
		if (image == null || image.isDisposed()) {
			// createImage(false) returns null instead of a default image when the icon cannot be
			// read, hence the blank fallback.
			image = getDescriptor().createImage(false);
			if (image == null) {
				image = new Image(Display.getDefault(), blankData(width, height));
			}
		}
		return image;
	}

	/**
	 * Image for a gender text: female, male or group (mixed). Null for an empty or unknown text.
	 */
	public static Image getGender(String gender) {
		String kind;
		// Only the codes MF, F and M have images; any other code gives null.
		switch (ArtistEntity.toGenderCode(gender)) {
		case "MF": //$NON-NLS-1$
			kind = "group"; //$NON-NLS-1$
			break;
		case "F": //$NON-NLS-1$
			kind = "female"; //$NON-NLS-1$
			break;
		case "M": //$NON-NLS-1$
			kind = "male"; //$NON-NLS-1$
			break;
		default:
			return null;
		}
		Image result = genderImages.get(kind);
		if (result == null || result.isDisposed()) {
			switch (kind) {
			case "group": //$NON-NLS-1$
				result = draw(16, 16, gc -> {
					// Two overlapping 10-pixel figures, the second shifted 6 pixels right.
					drawPerson(gc, 0, 2, 10, new RGB(39, 174, 96));
					drawPerson(gc, 6, 2, 10, new RGB(22, 120, 60));
				});
				break;
			case "female": //$NON-NLS-1$
				result = draw(16, 16, gc -> drawPerson(gc, 2, 0, 12, new RGB(214, 69, 101)));
				break;
			default:
				result = draw(16, 16, gc -> drawPerson(gc, 2, 0, 12, new RGB(41, 128, 185)));
			}
			genderImages.put(kind, result);
		}
		return result;
	}

	/**
	 * A badge with the number of works, e.g. a blue rounded box showing "12".
	 */
	public static Image getWorkCntImage(int workCnt) throws Exception {
		// Negative counts are shown as 0 and share its cached badge.
		int cnt = Math.max(0, workCnt);
		Image result = workCntImages.get(cnt);
		if (result == null || result.isDisposed()) {
			String text = String.valueOf(cnt);
			Point extent = textExtent(text);
			// Four pixels of padding on each side and one above and below, matching drawText at
			// (4, 1).
			int w = extent.x + 8;
			int h = extent.y + 2;
			result = draw(w, h, gc -> {
				gc.setBackground(new Color(41, 128, 185));
				gc.fillRoundRectangle(0, 0, w, h, 6, 6);
				gc.setForeground(new Color(255, 255, 255));
				gc.drawText(text, 4, 1, true);
			});
			workCntImages.put(cnt, result);
		}
		return result;
	}

	/**
	 * A row of {@code rate} yellow stars (at most ten); null for no rate.
	 */
	public static Image getMyStarImg(int rate) throws Exception {
		// A zero or negative rate gives null, and rates over ten share the ten-star image.
		int n = Math.min(rate, MAX_STARS);
		if (n <= 0) {
			return null;
		}
		Image result = starImages.get(n);
		if (result == null || result.isDisposed()) {
			int size = 9;
			// Each star is 9 pixels square, e.g. rate 3 gives a 27 by 9 image.
			result = draw(size * n, size, gc -> {
				for (int i = 0; i < n; i++) {
					drawStar(gc, i * size, 0, size);
				}
			});
			starImages.put(n, result);
		}
		return result;
	}

	private static URL findIcon(String path) {
		try {
			Bundle bundle = Platform.getBundle(PLUGIN_ID);
			if (bundle != null) {
				URL url = FileLocator.find(bundle, new Path(path), null);
				if (url != null) {
					return url;
				}
			}
		} catch (RuntimeException | LinkageError e) {
			// not running in OSGi: look on the class path and in the working folder
		}
		// The leading slash makes the lookup start at the class path root, not at this package.
		URL url = AMImages.class.getResource("/" + path); //$NON-NLS-1$
		if (url != null) {
			return url;
		}
		// Last, the path is looked up relative to the working folder, e.g. icons/am/woman.png.
		File iconFile = new File(path);
		try {
			return iconFile.isFile() ? iconFile.toURI().toURL() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static ImageData blankData(int w, int h) {
		ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// All-zero alpha makes every pixel fully transparent.
		data.alphaData = new byte[w * h];
		return data;
	}

	private static Point textExtent(String text) {
		// A 1 by 1 image gives a GC to measure the text with before the badge size is known.
		Image tmp = new Image(Display.getDefault(), 1, 1);
		GC gc = new GC(tmp);
		try {
			return gc.textExtent(text);
		} finally {
			gc.dispose();
			tmp.dispose();
		}
	}

	/**
	 * Paints on a key-coloured canvas, then makes the key colour transparent.
	 */
	private static Image draw(int w, int h, Consumer<GC> painter) {
		Display display = Display.getDefault();
		Image canvas = new Image(display, w, h);
		GC gc = new GC(canvas);
		try {
			// The key colour fills the canvas first, so every pixel left unpainted turns
			// transparent below.
			gc.setBackground(new Color(KEY));
			gc.fillRectangle(0, 0, w, h);
			// Antialiasing is off so edges are not blended with the key colour, which would leave
			// magenta fringes around the shapes.
			gc.setAntialias(SWT.OFF);
			painter.accept(gc);
		} finally {
			gc.dispose();
		}
		ImageData data = canvas.getImageData();
		// getImageData copies the pixels, so the canvas can be disposed before the final image is
		// built.
		canvas.dispose();
		// Only pixels of exactly the key colour become transparent.
		data.transparentPixel = data.palette.getPixel(KEY);
		return new Image(display, data);
	}

	/** A head and shoulders of the given height. */
	private static void drawPerson(GC gc, int x, int y, int h, RGB rgb) {
		gc.setBackground(new Color(rgb));
		// The head is 5/12 of the height, e.g. 5 pixels for 12. The shoulders are the top half of
		// an h-wide circle just below it.
		int head = h * 5 / 12;
		gc.fillOval(x + (h - head) / 2, y, head, head);
		gc.fillArc(x, y + head + 1, h, h, 0, 180);
	}

	private static void drawStar(GC gc, int x, int y, int size) {
		int[] points = new int[20];
		double cx = x + size / 2.0;
		double cy = y + size / 2.0;
		double outer = size / 2.0;
		for (int i = 0; i < 10; i++) {
			// Ten points alternate between outer tips and inner corners at 45% of the radius. They
			// start straight up and run 36 degrees apart.
			double r = (i % 2 == 0) ? outer : outer * 0.45;
			double angle = -Math.PI / 2 + i * Math.PI / 5;
			points[i * 2] = (int) Math.round(cx + r * Math.cos(angle));
			points[i * 2 + 1] = (int) Math.round(cy + r * Math.sin(angle));
		}
		gc.setBackground(new Color(255, 200, 0));
		gc.fillPolygon(points);
		gc.setForeground(new Color(200, 140, 0));
		gc.drawPolygon(points);
	}
}
