package com.brametix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.jsoup.Jsoup;

public class ImageUtil {

	private static final int ACTOR_THUMB_SIZE = 128;
	private static final int THUMB_SIZE = 300;

	/** Label data key of the image given to {@link #loadingImage(Label, Image)}. */
	private static final String SOURCE_KEY = "com.brametix.util.ImageUtil.source"; //$NON-NLS-1$

	private ImageUtil() {
	}

	/**
	 * Downloads the image and returns it as a thumbnail of at most 128 pixels a side (JPEG), or
	 * the downloaded bytes if the image is that small already. Null for an empty URL.
	 */
	public static byte[] getActorThumbImage(String url) throws Exception {
		return thumbnail(download(url), ACTOR_THUMB_SIZE);
	}

	/**
	 * As {@link #getActorThumbImage(String)}, at most 300 pixels a side.
	 */
	public static byte[] getThumbImage(String url) throws Exception {
		return thumbnail(download(url), THUMB_SIZE);
	}

	/**
	 * Shows the image on the label, scaled down to fit the label and scaled again when the label
	 * is resized. The label takes the image over: it is disposed with the label or when the next
	 * image is loaded.
	 */
	public static void loadingImage(Label label, Image image) {
		if (label == null || label.isDisposed() || image == null || image.isDisposed()) {
			return;
		}
		Image oldSource = (Image) label.getData(SOURCE_KEY);
		if (oldSource == null) {
			// first image on this label
			label.addListener(SWT.Resize, e -> showScaled(label, false));
			label.addListener(SWT.Dispose, e -> {
				disposeImage((Image) label.getData(SOURCE_KEY));
				disposeImage(label.getImage());
			});
		} else if (oldSource != image) {
			disposeImage(oldSource);
		}
		label.setData(SOURCE_KEY, image);
		showScaled(label, true);
	}

	/**
	 * Draws the label's source image scaled to fit; unless forced, only when the fitting size
	 * differs from the shown image.
	 */
	private static void showScaled(Label label, boolean force) {
		Image source = (Image) label.getData(SOURCE_KEY);
		if (source == null || source.isDisposed()) {
			return;
		}
		Rectangle src = source.getBounds();
		Point size = label.getSize();
		int areaW = size.x - 2 * label.getBorderWidth();
		int areaH = size.y - 2 * label.getBorderWidth();
		double ratio = 1.0;
		if (areaW > 0 && areaH > 0) {
			ratio = Math.min(1.0, Math.min((double) areaW / src.width, (double) areaH / src.height));
		}
		int w = Math.max(1, (int) Math.round(src.width * ratio));
		int h = Math.max(1, (int) Math.round(src.height * ratio));
		Image old = label.getImage();
		if (!force && old != null && !old.isDisposed() && old.getBounds().width == w && old.getBounds().height == h) {
			return;
		}
		Image scaled = new Image(label.getDisplay(), w, h);
		GC gc = new GC(scaled);
		try {
			gc.setBackground(label.getBackground());
			gc.fillRectangle(0, 0, w, h);
			gc.setAntialias(SWT.ON);
			gc.setInterpolation(SWT.HIGH);
			gc.drawImage(source, 0, 0, src.width, src.height, 0, 0, w, h);
		} finally {
			gc.dispose();
		}
		label.setImage(scaled);
		if (old != source) {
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
		return Jsoup.connect(url).ignoreContentType(true).userAgent(NetworkUtil.USER_AGENT).maxBodySize(0)
				.execute().bodyAsBytes();
	}

	private static byte[] thumbnail(byte[] bytes, int max) {
		if (bytes == null) {
			return null;
		}
		ImageData src = new ImageLoader().load(new ByteArrayInputStream(bytes))[0];
		if (src.width <= max && src.height <= max) {
			return bytes;
		}
		double ratio = Math.min((double) max / src.width, (double) max / src.height);
		int w = Math.max(1, (int) (src.width * ratio));
		int h = Math.max(1, (int) (src.height * ratio));

		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { scale(src, w, h) };
		loader.compression = 90;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_JPEG);
		return out.toByteArray();
	}

	/**
	 * Box-filter downscale: every destination pixel is the average of the source pixels that fall
	 * in it.
	 */
	private static ImageData scale(ImageData src, int w, int h) {
		long[] red = new long[w * h];
		long[] green = new long[w * h];
		long[] blue = new long[w * h];
		int[] count = new int[w * h];
		int[] row = new int[src.width];
		for (int y = 0; y < src.height; y++) {
			src.getPixels(0, y, src.width, row, 0);
			int dy = (int) ((long) y * h / src.height);
			for (int x = 0; x < src.width; x++) {
				int i = dy * w + (int) ((long) x * w / src.width);
				RGB rgb = src.palette.getRGB(row[x]);
				red[i] += rgb.red;
				green[i] += rgb.green;
				blue[i] += rgb.blue;
				count[i]++;
			}
		}
		ImageData dst = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int i = 0; i < w * h; i++) {
			int n = Math.max(1, count[i]);
			dst.setPixel(i % w, i / w, (int) (red[i] / n) << 16 | (int) (green[i] / n) << 8 | (int) (blue[i] / n));
		}
		return dst;
	}
}
