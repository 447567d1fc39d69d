package com.brametix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.jsoup.Jsoup;

public class ImageUtil {

	private static final int SMALL_THUMB_SIZE = 128;
	private static final int THUMB_SIZE = 300;

	private ImageUtil() {
	}

	/**
	 * Downloads the image and returns it as a thumbnail of at most 128 pixels a side (JPEG), or
	 * the downloaded bytes if the image is that small already. Null for an empty URL.
	 */
	public static byte[] getSmallThumbImage(String url) throws Exception {
		return thumbnail(download(url), SMALL_THUMB_SIZE);
	}

	/**
	 * As {@link #getSmallThumbImage(String)}, at most 300 pixels a side.
	 */
	public static byte[] getThumbImage(String url) throws Exception {
		return thumbnail(download(url), THUMB_SIZE);
	}

	/**
	 * Shows the image on the label, scaled down to fit the label. The label takes the image over:
	 * it is disposed with the label or when the next image is loaded.
	 */
	public static void loadingImage(Label label, Image image) {
		if (label == null || label.isDisposed() || image == null || image.isDisposed()) {
			return;
		}
		// Only the first image adds the dispose listener; it disposes whatever image the label
		// shows at that time.
		Image old = label.getImage();
		if (old == null) {
			label.addListener(SWT.Dispose, e -> disposeImage(label.getImage()));
		}
		Rectangle src = image.getBounds();
		int areaW = label.getSize().x - 2 * label.getBorderWidth();
		int areaH = label.getSize().y - 2 * label.getBorderWidth();
		double ratio = 1.0;
		if (areaW > 0 && areaH > 0) {
			// Never scales up, because the ratio is capped at 1. A label not yet laid out, of size
			// 0, shows the image at full size.
			ratio = Math.min(1.0, Math.min((double) areaW / src.width, (double) areaH / src.height));
		}
		Image shown = image;
		if (ratio < 1.0) {
			shown = new Image(label.getDisplay(), image.getImageData().scaledTo(Math.max(1, (int) Math.round(src.width * ratio)),
					Math.max(1, (int) Math.round(src.height * ratio))));
			// The caller's image is disposed once scaled, so callers must not use it afterwards.
			image.dispose();
		}
		label.setImage(shown);
		// Setting the same image again must not dispose it.
		if (old != shown) {
			disposeImage(old);
		}
	}

	private static void disposeImage(Image image) {
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
	}

	private static byte[] download(String url) throws Exception {
		if (Utils.isEmpty(url)) {
			return null;
		}
		// maxBodySize(0) lifts Jsoup's body size limit, and ignoreContentType lets image bodies
		// through.
		return Jsoup.connect(url).ignoreContentType(true).userAgent(NetworkUtil.USER_AGENT).maxBodySize(0)
				.execute().bodyAsBytes();
	}

	private static byte[] thumbnail(byte[] bytes, int max) {
		if (bytes == null) {
			return null;
		}
		// Only the first frame of a multi-frame image is used.
		ImageData src = new ImageLoader().load(new ByteArrayInputStream(bytes))[0];
		if (src.width <= max && src.height <= max) {
			return bytes;
		}
		double ratio = Math.min((double) max / src.width, (double) max / src.height);
		// Sizes are truncated, e.g. 1000 by 600 at most 300 gives 300 by 180.
		int w = Math.max(1, (int) (src.width * ratio));
		int h = Math.max(1, (int) (src.height * ratio));

		// JPEG is written from direct 24-bit colours
		ImageData scaled = src.scaledTo(w, h);
		ImageData rgb = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Each pixel goes through its palette's RGB, so indexed and direct sources both
				// become direct colour.
				rgb.setPixel(x, y, rgb.palette.getPixel(scaled.palette.getRGB(scaled.getPixel(x, y))));
			}
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { rgb };
		loader.compression = 90;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_JPEG);
		return out.toByteArray();
	}
}
